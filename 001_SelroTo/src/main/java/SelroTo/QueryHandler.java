package SelroTo;

import java.util.List;

/** Answers the queries of a connection that has no driver behind it, for the data source it serves. */
public abstract class QueryHandler
{
  protected DataSource dataSource;

  public void setDataSource(DataSource dataSource) { this.dataSource = dataSource; }

  public abstract ExecutionResult execute(QueryRequest request, List<NamedParameter> params, int maxRows) throws Exception;
}
