package SelroTo;

/**
 * Where a paused result stands, as AbstractQueryExecutor records it. TdsSession never asks a
 * result to pause, so nothing resumes one and nothing of it needs keeping.
 */
public class PendingRows
{
  public PendingRows(AbstractQueryExecutor executor, QueryResult rows, int rowCount) {}

  public void setRowCount(int rowCount) {}

  /** The continued run reached the end; its executor writes the closing DONE, so nothing is left to do here. */
  public void finish(TdsSession session) {}
}
