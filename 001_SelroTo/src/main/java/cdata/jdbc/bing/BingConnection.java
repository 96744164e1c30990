/*
 * Implements java.sql.Connection for reading Bing data. The constructor builds a
 * BingDataConnection from the provider properties. Statements and metadata are BingStatement and
 * BingMetaData objects wrapped in dynamic proxies of the JDBC interfaces. Query rows become a
 * CachedRowSet, which is proxied behind ClosableRows. getURL, getDriverName and getDriverVersion
 * in the metadata read back what setUrl and setDriver stored here.
 */
package cdata.jdbc.bing;

import SelroTo.BingDataConnection;
import SelroTo.ColumnDescriptor;
import SelroTo.DriverSQLException;
import SelroTo.ExceptionText;
import SelroTo.ProviderConfig;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.*;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

/**
 * A connection of the Bing JDBC driver: it runs SELECT statements on the Bing tables through the
 * engine's BingDataConnection and answers metadata. With ConnectOnOpen (the default) it tests the
 * key when it opens. Calls no job needs throw SQLFeatureNotSupportedException.
 */
public class BingConnection implements Connection {

  /**
   * Package-visible so BingStatement and BingMetaData can run queries and catalog lookups on it
   * directly.
   */
  final BingDataConnection data;
  private Driver driver;
  private String url;
  private boolean closed;

  public BingConnection(ProviderConfig props) throws Exception {
    data = new BingDataConnection(props);
    // Only the text false, in any case, skips the connect. A missing property or any other value
    // connects now, so connection problems show up when the object is built.
    if (!"false".equalsIgnoreCase(props.getProperty("ConnectOnOpen"))) {
      data.connect();
    }
  }

  /**
   * The properties are accepted but not stored.
   */
  void setDriver(Driver driver, Properties info) {
    this.driver = driver;
  }

  void setUrl(String url) {
    this.url = url;
  }

  String getUrl() {
    return url;
  }

  Driver getDriver() {
    return driver;
  }

  /** A failure of the engine as the driver's SQLException. */
  static SQLException error(Throwable ex) {
    // An SQLException passes through unchanged. Anything else becomes a DriverSQLException
    // carrying the text from ExceptionText.
    return ex instanceof SQLException ? (SQLException) ex : new DriverSQLException(ExceptionText.of(ex));
  }

  static SQLFeatureNotSupportedException unsupported(String what) {
    return new SQLFeatureNotSupportedException(what + " is not supported.");
  }

  /**
   * A JDBC object made of a handler: the handler's public method of the same name and parameter
   * types answers a call; there is none for the calls no job uses, and those throw
   * SQLFeatureNotSupportedException.
   */
  static <T> T proxy(Class<T> type, Object handler) {
    return proxy(type, handler, null);
  }

  /** The same, where the calls the handler lacks go to the fallback (null: they are not supported). */
  static <T> T proxy(Class<T> type, Object handler, T fallback) {
    // The lookup uses the handler's runtime class and the interface method's exact parameter
    // types. getMethod also finds public methods inherited from Object, so toString, equals and
    // hashCode on the proxy are answered by the handler.
    InvocationHandler h = (self, method, args) -> {
      Object target = handler;
      Method own;
      try {
        own = handler.getClass().getMethod(method.getName(), method.getParameterTypes());
      } catch (NoSuchMethodException ex) {
        // With no fallback, a missing call fails with a message such as "Statement.executeUpdate
        // is not supported.".
        if (fallback == null) throw unsupported(type.getSimpleName() + "." + method.getName());
        // With a fallback, the interface method itself is invoked on the fallback object.
        own = method;
        target = fallback;
      }
      try {
        return own.invoke(target, args);
      } catch (InvocationTargetException ex) {
        // Unwrapping the reflective wrapper lets callers catch the handler's own SQLException or
        // other exception directly.
        throw ex.getCause();
      }
    };
    // The proxy implements only the one interface, defined through that interface's class loader.
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, h));
  }

  /** What a result changes in its CachedRowSet: closing, and next after the end. */
  public static class ClosableRows {
    /**
     * Any ResultSet call that ClosableRows does not define goes straight to this set through the
     * proxy fallback.
     */
    private final CachedRowSet rows;
    private boolean closed;

    ClosableRows(CachedRowSet rows) {
      this.rows = rows;
    }

    public void close() throws SQLException {
      // The flag is set before rows.close, so isClosed reports true even if closing the set
      // throws.
      closed = true;
      rows.close();
    }

    public boolean isClosed() {
      return closed;
    }

    /** Rows read from Bing are no inserts (CachedRowSet marks the rows it was filled with). */
    public boolean rowInserted() {
      return false;
    }

    /** After the last row, or with no rows, next stays false (CachedRowSet would throw). */
    public boolean next() throws SQLException {
      // size is checked first because it does not move the cursor. The chain stops before
      // rows.next once the cursor is after the last row.
      return rows.size() > 0 && !rows.isAfterLast() && rows.next();
    }
  }

  /** Rows of the given columns as a ResultSet (a filled CachedRowSet). */
  static ResultSet resultSet(ColumnDescriptor[] columns, List<Object[]> rows) throws SQLException {
    CachedRowSet set = RowSetProvider.newFactory().createCachedRowSet();
    RowSetMetaDataImpl meta = new RowSetMetaDataImpl();
    // Every column is declared nullable, labelled with its own name, and given its size as both
    // display size and precision. The table name is set only when the descriptor has one.
    meta.setColumnCount(columns.length);
    for (int i = 1; i <= columns.length; i++) {
      ColumnDescriptor c = columns[i - 1];
      meta.setColumnName(i, c.name);
      meta.setColumnLabel(i, c.name);
      meta.setColumnType(i, c.sqlType);
      meta.setColumnTypeName(i, c.getTypeName());
      meta.setColumnDisplaySize(i, c.getSize());
      meta.setPrecision(i, c.getSize());
      meta.setNullable(i, ResultSetMetaData.columnNullable);
      if (c.table != null) meta.setTableName(i, c.table);
    }
    set.setMetaData(meta);
    for (Object[] row : rows) {
      // Each row goes after the last so the rows keep their order.
      set.last();
      set.moveToInsertRow();
      // updateObject is 1-based, so row[0] fills column 1.
      for (int i = 0; i < row.length; i++) set.updateObject(i + 1, row[i]);
      set.insertRow();
      set.moveToCurrentRow();
    }
    // The cursor goes back before the first row, so the caller's first next lands on row one.
    set.beforeFirst();
    // ClosableRows answers close, isClosed, rowInserted and next. Every other call goes to the
    // CachedRowSet.
    return proxy(ResultSet.class, new ClosableRows(set), set);
  }

  private void checkOpen() throws SQLException {
    // Only createStatement and getMetaData check this flag. Statements and metadata made earlier
    // do not.
    if (closed) throw new DriverSQLException("The connection is closed.");
  }

  @Override
  public Statement createStatement() throws SQLException {
    checkOpen();
    return proxy(Statement.class, new BingStatement(this));
  }

  @Override
  public DatabaseMetaData getMetaData() throws SQLException {
    checkOpen();
    return proxy(DatabaseMetaData.class, new BingMetaData(this));
  }

  @Override
  public void close() {
    // Only the flag changes; nothing is called on data.
    closed = true;
  }

  @Override
  public boolean isClosed() {
    return closed;
  }

  @Override
  public boolean getAutoCommit() {
    return true;
  }

  /** Reads need no transaction: auto-commit stays on. */
  @Override
  public void setAutoCommit(boolean autoCommit) throws SQLException {
    if (!autoCommit) throw unsupported("Transactions");
  }

  @Override
  public boolean isReadOnly() {
    // Read-only is always reported, since setReadOnly stores nothing.
    return true;
  }

  @Override
  public void setReadOnly(boolean readOnly) {
  }

  @Override
  public String getCatalog() {
    // Catalog and schema are the same single CATALOG name, the value BingMetaData puts in both
    // TABLE_CAT and TABLE_SCHEM.
    return BingDataConnection.CATALOG;
  }

  @Override
  public String getSchema() {
    return BingDataConnection.CATALOG;
  }

  @Override
  public SQLWarning getWarnings() {
    return null;
  }

  /** The connection itself, or the engine's DataConnection behind it (the TDS service serves that). */
  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    // The engine's connection is tried first, so an interface that both it and this class
    // implement returns data, not this.
    if (iface.isInstance(data)) return iface.cast(data);
    if (iface.isInstance(this)) return iface.cast(this);
    throw new DriverSQLException("Not a wrapper for " + iface.getName() + ".");
  }

  @Override public Statement createStatement(int a, int b) throws SQLException { throw unsupported("createStatement with a result type"); }
  @Override public boolean isValid(int timeout) throws SQLException { throw unsupported("isValid"); }
  @Override public int getTransactionIsolation() throws SQLException { throw unsupported("Transactions"); }
  @Override public void setCatalog(String catalog) throws SQLException { throw unsupported("setCatalog"); }
  @Override public void setSchema(String schema) throws SQLException { throw unsupported("setSchema"); }
  @Override public void clearWarnings() throws SQLException { throw unsupported("clearWarnings"); }
  @Override public int getHoldability() throws SQLException { throw unsupported("getHoldability"); }
  @Override public boolean isWrapperFor(Class<?> iface) throws SQLException { throw unsupported("isWrapperFor"); }
  @Override public Statement createStatement(int a, int b, int c) throws SQLException { throw unsupported("createStatement with holdability"); }
  @Override public PreparedStatement prepareStatement(String sql) throws SQLException { throw unsupported("prepareStatement"); }
  @Override public PreparedStatement prepareStatement(String sql, int a, int b) throws SQLException { throw unsupported("prepareStatement"); }
  @Override public PreparedStatement prepareStatement(String sql, int a, int b, int c) throws SQLException { throw unsupported("prepareStatement"); }
  @Override public PreparedStatement prepareStatement(String sql, int a) throws SQLException { throw unsupported("prepareStatement"); }
  @Override public PreparedStatement prepareStatement(String sql, int[] a) throws SQLException { throw unsupported("prepareStatement"); }
  @Override public PreparedStatement prepareStatement(String sql, String[] a) throws SQLException { throw unsupported("prepareStatement"); }
  @Override public CallableStatement prepareCall(String sql) throws SQLException { throw unsupported("prepareCall"); }
  @Override public CallableStatement prepareCall(String sql, int a, int b) throws SQLException { throw unsupported("prepareCall"); }
  @Override public CallableStatement prepareCall(String sql, int a, int b, int c) throws SQLException { throw unsupported("prepareCall"); }
  @Override public String nativeSQL(String sql) throws SQLException { throw unsupported("nativeSQL"); }
  @Override public void commit() throws SQLException { throw unsupported("Transactions"); }
  @Override public void rollback() throws SQLException { throw unsupported("Transactions"); }
  @Override public void rollback(Savepoint s) throws SQLException { throw unsupported("Transactions"); }
  @Override public Savepoint setSavepoint() throws SQLException { throw unsupported("Transactions"); }
  @Override public Savepoint setSavepoint(String name) throws SQLException { throw unsupported("Transactions"); }
  @Override public void releaseSavepoint(Savepoint s) throws SQLException { throw unsupported("Transactions"); }
  @Override public void setTransactionIsolation(int level) throws SQLException { throw unsupported("Transactions"); }
  @Override public void setHoldability(int h) throws SQLException { throw unsupported("setHoldability"); }
  @Override public Map<String, Class<?>> getTypeMap() throws SQLException { throw unsupported("Type maps"); }
  @Override public void setTypeMap(Map<String, Class<?>> map) throws SQLException { throw unsupported("Type maps"); }
  @Override public Clob createClob() throws SQLException { throw unsupported("createClob"); }
  @Override public Blob createBlob() throws SQLException { throw unsupported("createBlob"); }
  @Override public NClob createNClob() throws SQLException { throw unsupported("createNClob"); }
  @Override public SQLXML createSQLXML() throws SQLException { throw unsupported("createSQLXML"); }
  @Override public Array createArrayOf(String t, Object[] e) throws SQLException { throw unsupported("createArrayOf"); }
  @Override public Struct createStruct(String t, Object[] a) throws SQLException { throw unsupported("createStruct"); }
  /**
   * Client-info setters throw SQLClientInfoException, the exception these interface methods
   * declare, instead of using the unsupported helper.
   */
  @Override public void setClientInfo(String n, String v) throws SQLClientInfoException { throw new SQLClientInfoException(); }
  @Override public void setClientInfo(Properties p) throws SQLClientInfoException { throw new SQLClientInfoException(); }
  @Override public String getClientInfo(String name) throws SQLException { throw unsupported("Client info"); }
  @Override public Properties getClientInfo() throws SQLException { throw unsupported("Client info"); }
  @Override public void abort(Executor e) throws SQLException { throw unsupported("abort"); }
  @Override public void setNetworkTimeout(Executor e, int ms) throws SQLException { throw unsupported("setNetworkTimeout"); }
  @Override public int getNetworkTimeout() throws SQLException { throw unsupported("getNetworkTimeout"); }
}
