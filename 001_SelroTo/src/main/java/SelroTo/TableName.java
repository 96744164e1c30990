package SelroTo;

/**
 * A table's name with its database and schema (each null when not given).
 */
public class TableName {

  private final String database;
  private final String schema;
  private final String table;

  public TableName(String database, String schema, String table) {
    this.database = database;
    this.schema = schema;
    this.table = table;
  }

  public String getDatabase() {
    return database;
  }

  public String getSchema() {
    return schema;
  }

  public String getTable() {
    return table;
  }

  @Override
  public String toString() {
    return (database == null ? "" : "[" + database + "].") + (schema == null ? "" : "[" + schema + "].") + "[" + table + "]";
  }
}
