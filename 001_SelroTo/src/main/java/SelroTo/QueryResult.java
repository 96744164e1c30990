package SelroTo;

import java.sql.Types;

/**
 * A statement's result as the TDS writers stream it: the columns as TDS types (INTN, FLTN,
 * DATETIMN, else NVARCHAR of up to 4000 characters), the table, and a cursor over the rows.
 */
public class QueryResult
{
  private final TableName table;
  private final ColumnInfo[] columns;
  private final ExecutionResult data;
  private int row = -1;

  public QueryResult(SqlStatement statement, ExecutionResult data, long tdsVersion)
  {
    this.table = statement.getTable();
    this.data = data;
    ColumnDescriptor[] source = data.getColumns();
    columns = new ColumnInfo[source.length];
    for (int i = 0; i < source.length; i++)
    {
      ColumnInfo c = columns[i] = new ColumnInfo();
      c.name = source[i].name;
      switch (source[i].sqlType)
      {
        case Types.INTEGER: c.type = NullLengths.typeIntN; c.length = 4; break;
        case Types.BIGINT: c.type = NullLengths.typeIntN; c.length = 8; break;
        case Types.DOUBLE: c.type = NullLengths.typeFloatN; c.length = 8; break;
        case Types.TIMESTAMP: c.type = NullLengths.typeDateTimeN; c.length = 8; break;
        default: c.type = NullLengths.typeNVarChar; c.length = 8000;
      }
    }
  }

  public TableName getTable() { return table; }

  public ColumnInfo[] getColumns() { return columns; }

  public boolean next() { return ++row < data.getRowCount(); }

  public Object getValue(int column) { return data.getRows().get(row)[column]; }
}
