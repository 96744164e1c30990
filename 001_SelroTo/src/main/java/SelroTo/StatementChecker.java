package SelroTo;

import net.sf.jsqlparser.expression.Function;

/**
 * Refuses a select list that calls a function the service lacks (COUNT and the other aggregates
 * among them) before any row is read, so an empty table cannot hide the error.
 */
public class StatementChecker
{
  public static void check(NodeList<Expression> columns) throws Exception
  {
    for (Expression e : columns) {
      if (e.getNode() instanceof Function && SqlFunction.lookup(((Function)e.getNode()).getName()) == null) {
        throw new Exception("Unknown function: " + e + ".");
      }
    }
  }
}
