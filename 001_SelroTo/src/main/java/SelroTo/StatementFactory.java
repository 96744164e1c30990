package SelroTo;

/** Makes the statements an executor runs on a database; mode 1, a plain statement, is the only one. */
public class StatementFactory
{
  public PreparedQuery create(DataSource source, int mode, String sql)
  {
    return new PreparedQuery(source, sql);
  }
}
