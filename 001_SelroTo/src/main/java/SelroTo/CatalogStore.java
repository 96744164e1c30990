package SelroTo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The databases INFORMATION_SCHEMA lists, each with the connection that gives its tables and columns. */
public class CatalogStore
{
  private final Map<DatabaseInfo, DataConnection> databases = new LinkedHashMap<>();

  public void register(DatabaseInfo db, DataConnection conn) { databases.put(db, conn); }

  /** Rows of INFORMATION_SCHEMA.TABLES: TABLE_CATALOG, TABLE_SCHEMA, TABLE_NAME, TABLE_TYPE (the databases have no views). */
  public List<Object[]> tables() throws Exception
  {
    List<Object[]> rows = new ArrayList<>();
    for (Map.Entry<DatabaseInfo, DataConnection> db : databases.entrySet())
    {
      for (CatalogEntry t : db.getValue().getTables(null, null)) {
        rows.add(new Object[] { db.getKey().name, t.schema, t.name, "BASE TABLE" });
      }
    }
    return rows;
  }

  /**
   * Rows of INFORMATION_SCHEMA.COLUMNS: TABLE_CATALOG, TABLE_SCHEMA, TABLE_NAME, COLUMN_NAME,
   * ORDINAL_POSITION, IS_NULLABLE (every column takes NULL), DATA_TYPE (named by the dialect).
   */
  public List<Object[]> columns(DialectSupport dialect) throws Exception
  {
    List<Object[]> rows = new ArrayList<>();
    for (Map.Entry<DatabaseInfo, DataConnection> db : databases.entrySet())
    {
      for (CatalogEntry t : db.getValue().getTables(null, null))
      {
        ColumnDescriptor[] columns = db.getValue().getColumns(null, t.name, null);
        for (int i = 0; i < columns.length; i++) {
          rows.add(new Object[] { db.getKey().name, t.schema, t.name, columns[i].name, i + 1,
            "YES", dialect.typeName(columns[i]) });
        }
      }
    }
    return rows;
  }

}
