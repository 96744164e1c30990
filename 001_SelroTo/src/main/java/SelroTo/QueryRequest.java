package SelroTo;

/** A statement handed to a QueryHandler, with its options (none are defined yet). */
public class QueryRequest
{
  private final SqlStatement statement;

  public QueryRequest(SqlStatement statement, int options)
  {
    this.statement = statement;
  }

  public SqlStatement getStatement() { return statement; }
}
