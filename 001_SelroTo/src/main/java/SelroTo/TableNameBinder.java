package SelroTo;

/** Points a SELECT at its table by the bare name the database knows it by (no database or schema). */
public class TableNameBinder
{
  private final String tableName;

  public TableNameBinder(String tableName) { this.tableName = tableName; }

  /** Leaves the statement as it is when the name is empty or it reads no table. */
  public void bind(SqlStatement request)
  {
    if (StringUtils.isEmpty(tableName) || !(request.getStatement() instanceof SelectStatement)) {
      return;
    }
    SelectStatement select = (SelectStatement)request.getStatement();
    if (select.getFrom() != null) {
      select.setFrom(new TableSource(new TableName(null, null, tableName), select.getFrom().getAlias()));
    }
  }
}
