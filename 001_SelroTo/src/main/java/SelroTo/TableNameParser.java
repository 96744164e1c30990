package SelroTo;

/** Reads a table name such as [db].[schema].[table], schema.table or table. */
public class TableNameParser
{
  public static TableName parse(String text)
  {
    String[] parts = text.split("\\.");
    int n = parts.length;
    return new TableName(n > 2 ? Expression.unquote(parts[n - 3]) : null, n > 1 ? Expression.unquote(parts[n - 2]) : null, Expression.unquote(parts[n - 1]));
  }
}
