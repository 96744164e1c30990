package SelroTo;

/** Runs the SELECT of a SQL batch on one database and streams its metadata, rows and DONE. */
public class BatchExecutor extends AbstractQueryExecutor
{
  private final DataSource source;

  public BatchExecutor(DataSource source) { this.source = source; }

  @Override
  public void execute(TdsSession session, SqlStatement request, Object[] arguments)
  {
    writeRows(session, executeQuery(session, request, 0, source, null), (short)0xC1, false);
  }
}
