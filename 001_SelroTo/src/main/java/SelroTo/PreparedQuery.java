package SelroTo;

import java.util.List;

/**
 * A statement text ready to run on a database: a SELECT gives its rows (at most the limit, 0: all),
 * any other statement its update count.
 */
public class PreparedQuery
{
  private final DataSource source;
  private final String sql;
  private int limit;

  public PreparedQuery(DataSource source, String sql)
  {
    this.source = source;
    this.sql = sql;
  }

  public void setLimit(int limit) { this.limit = limit; }

  /** Seconds the caller allows (0: no limit); the data connections take no timeout, so it is ignored. */
  public void setTimeout(int timeout) {}

  public ExecutionResult execute(List<NamedParameter> params) throws Exception
  {
    SqlStatement statement = SqlStatement.parseDefault(sql);
    DataConnection connection = source.getConnection();
    if (statement instanceof SelectStatement) {
      return connection.executeQuery(statement, params, limit);
    }
    return new ExecutionResult(connection.executeUpdate(statement, params));
  }
}
