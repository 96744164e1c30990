package SelroTo;

import java.util.List;

/**
 * Runs a SELECT over the whole table another handler gives: its WHERE, ORDER BY, OFFSET/LIMIT and
 * select list, and at most maxRows rows (0: all).
 */
public class DelegatingQueryHandler extends QueryHandler
{
  private final QueryHandler inner;

  public DelegatingQueryHandler(QueryHandler inner) { this.inner = inner; }

  @Override
  public void setDataSource(DataSource dataSource)
  {
    super.setDataSource(dataSource);
    inner.setDataSource(dataSource);
  }

  @Override
  public ExecutionResult execute(QueryRequest request, List<NamedParameter> params, int maxRows) throws Exception
  {
    SelectStatement select = (SelectStatement)request.getStatement().getStatement();
    ExecutionResult table = inner.execute(request, params, 0);
    ExecutionResult result = select.select(table.getColumns(), table.getRows(), select.getWhere());
    List<Object[]> rows = result.getRows();
    return maxRows == 0 || rows.size() <= maxRows ? result : new ExecutionResult(result.getColumns(), rows.subList(0, maxRows));
  }
}
