/*
 * Answers the metadata calls a JDBC tool needs for the Bing tables. getTables and getColumns
 * filter on catalog and schema, ask the engine's BingDataConnection, and pass the rows to
 * BingConnection.resultSet under the standard JDBC column names. The remaining calls return fixed
 * values or read the driver and URL stored on the connection.
 */
package cdata.jdbc.bing;

import SelroTo.BingDataConnection;
import SelroTo.CatalogEntry;
import SelroTo.ColumnDescriptor;
import SelroTo.Expression;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the driver's DatabaseMetaData does (it is a proxy, see BingConnection.proxy): it names the
 * product and lists the Bing tables and their columns from the scripts; its other calls throw
 * SQLFeatureNotSupportedException.
 */
public class BingMetaData {

  private final BingConnection connection;

  BingMetaData(BingConnection connection) {
    this.connection = connection;
  }

  /**
   * For example, "#DATA_TYPE" makes an INTEGER column named DATA_TYPE. None of these columns gets
   * a table name.
   */
  private static ColumnDescriptor[] columns(String... spec) {
    // "NAME" is a VARCHAR column, "#NAME" an INTEGER one.
    ColumnDescriptor[] list = new ColumnDescriptor[spec.length];
    for (int i = 0; i < spec.length; i++) {
      boolean number = spec[i].startsWith("#");
      list[i] = new ColumnDescriptor(null, spec[i].substring(number ? 1 : 0), number ? Types.INTEGER : Types.VARCHAR, null);
    }
    return list;
  }

  private static boolean inSchema(String catalog, String schemaPattern) {
    // The catalog must be null or equal CATALOG ignoring case, and the schema pattern must be null
    // or a LIKE pattern matching CATALOG, because catalog and schema share one name. Otherwise the
    // result is empty.
    return (catalog == null || catalog.equalsIgnoreCase(BingDataConnection.CATALOG))
        && (schemaPattern == null || Expression.like(BingDataConnection.CATALOG, schemaPattern));
  }

  public ResultSet getTables(String catalog, String schemaPattern, String tablePattern, String[] types) throws SQLException {
    List<Object[]> rows = new ArrayList<Object[]>();
    try {
      // types must be null or contain exactly "TABLE". The check is case-sensitive, so an array
      // holding only "table" gives no rows.
      if (inSchema(catalog, schemaPattern) && (types == null || Arrays.asList(types).contains("TABLE"))) {
        for (CatalogEntry t : connection.data.getTables(catalog, tablePattern)) {
          rows.add(new Object[] { t.catalog, t.schema, t.name, t.type, t.description, null, null, null, null, null });
        }
      }
    } catch (Exception ex) {
      throw BingConnection.error(ex);
    }
    return BingConnection.resultSet(columns("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS",
        "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION"), rows);
  }

  public ResultSet getColumns(String catalog, String schemaPattern, String tablePattern, String columnPattern) throws SQLException {
    List<Object[]> rows = new ArrayList<Object[]>();
    try {
      if (inSchema(catalog, schemaPattern)) {
        String table = null;
        int position = 0;
        for (ColumnDescriptor c : connection.data.getColumns(catalog, tablePattern, columnPattern)) {
          // Ordinal positions restart at 1 whenever the table changes, so columns A.x, A.y, B.z
          // get 1, 2, 1. This relies on the engine returning each table's columns together, and
          // c.table must not be null.
          position = c.table.equals(table) ? position + 1 : 1;
          table = c.table;
          // DECIMAL_DIGITS is 0 and NUM_PREC_RADIX is 10 for every column. The size fills both
          // COLUMN_SIZE and CHAR_OCTET_LENGTH.
          rows.add(new Object[] { BingDataConnection.CATALOG, BingDataConnection.CATALOG, c.table, c.name, c.sqlType,
              c.getTypeName(), c.getSize(), null, 0, 10, DatabaseMetaData.columnNullable, c.description, null, null, null,
              c.getSize(), position, "YES", "NO", "NO" });
        }
      }
    } catch (Exception ex) {
      throw BingConnection.error(ex);
    }
    return BingConnection.resultSet(columns("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "#DATA_TYPE",
        "TYPE_NAME", "#COLUMN_SIZE", "#BUFFER_LENGTH", "#DECIMAL_DIGITS", "#NUM_PREC_RADIX", "#NULLABLE", "REMARKS",
        "COLUMN_DEF", "#SQL_DATA_TYPE", "#SQL_DATETIME_SUB", "#CHAR_OCTET_LENGTH", "#ORDINAL_POSITION", "IS_NULLABLE",
        "IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN"), rows);
  }

  public Connection getConnection() {
    return connection;
  }

  public String getURL() {
    return connection.getUrl();
  }

  public String getDatabaseProductName() {
    return "Bing";
  }

  public String getDatabaseProductVersion() {
    return "v7.0";
  }

  public String getDriverName() {
    // Needs setDriver to have run on the connection. The result is the driver's class name.
    return connection.getDriver().getClass().getName();
  }

  public String getDriverVersion() {
    return connection.getDriver().getMajorVersion() + "." + connection.getDriver().getMinorVersion();
  }

  public String getIdentifierQuoteString() {
    return "\"";
  }

  public int getDefaultTransactionIsolation() {
    return Connection.TRANSACTION_NONE;
  }

  public String getExtraNameCharacters() {
    return "";
  }
}
