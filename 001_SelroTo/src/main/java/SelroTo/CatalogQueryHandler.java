/*
 * Answers a query on INFORMATION_SCHEMA by building the whole table it names from the catalog
 * store's rows. TABLES and COLUMNS are the only names taken, matched without case. Any other name
 * is an error.
 */
package SelroTo;

import java.sql.Types;
import java.util.List;

/** Gives the whole INFORMATION_SCHEMA table a query names (TABLES or COLUMNS) from the catalog store. */
public class CatalogQueryHandler extends QueryHandler
{
  private final CatalogStore store;

  public CatalogQueryHandler(CatalogStore store) { this.store = store; }

  @Override
  public ExecutionResult execute(QueryRequest request, List<NamedParameter> params, int maxRows) throws Exception
  {
    String table = request.getStatement().getTable().getTable();
    if ("TABLES".equalsIgnoreCase(table)) {
      return result(store.tables(), "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "TABLE_TYPE");
    }
    if ("COLUMNS".equalsIgnoreCase(table)) {
      // DATA_TYPE is named through the data source's dialect, so the same column can read
      // differently per dialect.
      return result(store.columns(dataSource.getDialectSupport()), "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "COLUMN_NAME", "ORDINAL_POSITION", "IS_NULLABLE", "DATA_TYPE");
    }
    throw new Exception("Invalid object name 'INFORMATION_SCHEMA." + table + "'.");
  }

  private static ExecutionResult result(List<Object[]> rows, String... names)
  {
    ColumnDescriptor[] columns = new ColumnDescriptor[names.length];
    for (int i = 0; i < names.length; i++) {
      // The names must follow the order of the row arrays CatalogStore builds. ORDINAL_POSITION is
      // typed INTEGER because its values are Integers (1 for a table's first column); every other
      // column is VARCHAR.
      columns[i] = new ColumnDescriptor(null, names[i], names[i].equals("ORDINAL_POSITION") ? Types.INTEGER : Types.VARCHAR, null);
    }
    return new ExecutionResult(columns, rows);
  }
}
