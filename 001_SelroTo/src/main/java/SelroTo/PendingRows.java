package SelroTo;

/**
 * Where a paused result stands: the executor and rows to go on with, and how many rows went out.
 * TdsSession never asks a result to pause, so nothing resumes one yet.
 */
public class PendingRows
{
  final AbstractQueryExecutor executor;
  final QueryResult rows;
  int rowCount;

  public PendingRows(AbstractQueryExecutor executor, QueryResult rows, int rowCount)
  {
    this.executor = executor;
    this.rows = rows;
    this.rowCount = rowCount;
  }

  public void setRowCount(int rowCount) { this.rowCount = rowCount; }

  /** The continued run reached the end; its executor writes the closing DONE, so nothing is left to do here. */
  public void finish(TdsSession session) {}
}
