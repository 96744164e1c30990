package SelroTo;

/** The rest of a result whose sending paused: the executor, its rows and how many went out. */
public class PendingRows
{
  private final AbstractQueryExecutor executor;
  private final QueryResult rows;
  private int rowCount;

  public PendingRows(AbstractQueryExecutor executor, QueryResult rows, int rowCount)
  {
    this.executor = executor;
    this.rows = rows;
    this.rowCount = rowCount;
  }

  public void setRowCount(int rowCount) { this.rowCount = rowCount; }

  /** Ends the paused result with its DONE and the row count. */
  public void finish(TdsSession session)
  {
    executor.writeChunk(session, new TdsWriter(), (short)0xC1, rowCount);
  }
}
