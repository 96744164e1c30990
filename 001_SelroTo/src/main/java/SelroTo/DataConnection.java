package SelroTo;

import java.util.List;

/**
 * A connection of the engine to one data source: it lists the tables and columns it serves and
 * runs statements on them.
 */
public abstract class DataConnection {

  /** The provider name and connection string only label the connection; nothing reads them. */
  public DataConnection(String providerName, String connectionString) {
  }

  public abstract void connect() throws Exception;

  public abstract void disconnect() throws Exception;

  public abstract void refresh() throws Exception;

  /** The tables whose names match the pattern (SQL LIKE; null for all). */
  public abstract CatalogEntry[] getTables(String catalog, String pattern) throws Exception;

  public abstract CatalogEntry[] getViews(String catalog, String pattern) throws Exception;

  /** The columns, matching the pattern, of the tables whose names match the table pattern. */
  public abstract ColumnDescriptor[] getColumns(String catalog, String table, String pattern) throws Exception;

  public abstract ExecutionResult executeQuery(SqlStatement sql, List<NamedParameter> params, int flags) throws Exception;

  public abstract int executeUpdate(SqlStatement sql, List<NamedParameter> params) throws Exception;

  public abstract ExecutionResult executeStatement(SqlStatement sql, List<NamedParameter> params) throws Exception;
}
