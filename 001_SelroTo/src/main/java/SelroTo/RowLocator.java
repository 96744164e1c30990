package SelroTo;

import java.util.ArrayList;
import java.util.List;

/** Finds one row again: a WHERE clause on its values and the parameters the clause names. */
public class RowLocator
{
  private final StringBuilder where = new StringBuilder();
  private final List<NamedParameter> parameters = new ArrayList<NamedParameter>();

  public String getWhereClause() { return where.toString(); }

  public List<NamedParameter> getParameters() { return parameters; }

  /** Adds "[column] = @rowN" with the value, or "[column] IS NULL". */
  protected void match(String column, Object value)
  {
    where.append(where.length() == 0 ? "" : " AND ").append('[').append(column).append(']');
    if (value == null)
    {
      where.append(" IS NULL");
      return;
    }
    String name = "row" + parameters.size();
    where.append(" = @").append(name);
    parameters.add(new NamedParameter(name, value));
  }
}
