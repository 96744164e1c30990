package SelroTo;

/** Locates the row a result stands on by its key columns' values, or every column's when none is a key. */
public class ResultRowLocator extends RowLocator
{
  public ResultRowLocator(QueryResult result, ColumnInfo[] columns)
  {
    boolean keys = false;
    for (ColumnInfo c : columns) {
      keys |= c.keyColumn;
    }
    for (int i = 0; i < columns.length; i++) {
      if (!keys || columns[i].keyColumn) {
        match(columns[i].name, result.getValue(i));
      }
    }
  }
}
