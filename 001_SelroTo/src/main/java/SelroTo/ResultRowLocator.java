package SelroTo;

/** Locates the row a result stands on by every column's value (no column of the service is a key). */
public class ResultRowLocator extends RowLocator
{
  public ResultRowLocator(QueryResult result, ColumnInfo[] columns)
  {
    for (int i = 0; i < columns.length; i++) {
      match(columns[i].name, result.getValue(i));
    }
  }
}
