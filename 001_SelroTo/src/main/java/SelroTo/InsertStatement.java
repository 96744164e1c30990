package SelroTo;

/** An INSERT of one row: its table and the values by column (none when read from text). */
public class InsertStatement extends SqlStatement
{
  private TableName table;
  private NodeList<ColumnAssignment> values = new NodeList<ColumnAssignment>();

  public InsertStatement(String sql) { super(sql); }

  public void setTable(TableName table) { this.table = table; }

  public void setValues(NodeList<ColumnAssignment> values) { this.values = values; }

  public NodeList<ColumnAssignment> getValues() { return values; }

  @Override
  public NodeList<TableName> getSources()
  {
    NodeList<TableName> list = new NodeList<TableName>();
    list.add(table);
    return list;
  }

  @Override
  public NodeList<Expression> getColumns()
  {
    NodeList<Expression> list = new NodeList<Expression>();
    for (ColumnAssignment value : values) {
      list.add(value.value);
    }
    return list;
  }
}
