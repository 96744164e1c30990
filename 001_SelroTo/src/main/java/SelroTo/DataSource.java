package SelroTo;

/** A database as the TDS session finds it by name: its SQL dialect and the connection behind it. The name only labels it. */
public class DataSource
{
  private DataConnection connection;

  public DataSource(String name) {}

  public DataSource(String name, DataConnection connection)
  {
    this.connection = connection;
  }

  public DataConnection getConnection() { return connection; }

  public DialectSupport getDialectSupport() { return new DialectSupport(); }

  public CatalogEntry[] getTables(String catalog) throws Exception { return connection.getTables(catalog, null); }

  /** The table of a database that has only one, else null. */
  public String getTableName() throws Exception
  {
    CatalogEntry[] tables = getTables(null);
    return tables.length == 1 ? tables[0].name : null;
  }
}
