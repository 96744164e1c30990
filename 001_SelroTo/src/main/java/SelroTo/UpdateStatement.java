package SelroTo;

/** An UPDATE read from text: its table; what it sets stays in the text. */
public class UpdateStatement extends SqlStatement
{
  private final TableName table;

  public UpdateStatement(String sql, TableName table)
  {
    super(sql);
    this.table = table;
  }

  @Override
  public NodeList<TableName> getSources()
  {
    NodeList<TableName> list = new NodeList<TableName>();
    list.add(table);
    return list;
  }

  @Override
  public NodeList<Expression> getColumns() { return new NodeList<Expression>(); }
}
