package SelroTo;

import java.util.List;
import java.util.Map;

/**
 * What a table script's run gives: the pushed rows by column, and the next-page link (rows@next).
 */
public class ScriptResult
{
  private final List<Map<String, String>> rows;
  private final String next;

  ScriptResult(List<Map<String, String>> rows, String next)
  {
    this.rows = rows;
    this.next = next;
  }

  /** One map per pushed row: the script's column names in order, values as text (null when absent). */
  public List<Map<String, String>> getRows()
  {
    return rows;
  }

  /** "url|offset" of the next page, or null when there is none. */
  public String getNext()
  {
    return StringUtils.isEmpty(next) ? null : next;
  }
}
