package SelroTo;

/** A database as the TDS session finds it by name: its kind, SQL dialect and the connection behind it. */
public class DataSource
{
  private final String name;
  private DataConnection connection;

  public DataSource(String name) { this.name = name; }

  public DataSource(String name, DataConnection connection)
  {
    this(name);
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
