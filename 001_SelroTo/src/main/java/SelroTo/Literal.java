package SelroTo;

import net.sf.jsqlparser.expression.LongValue;

/** A literal value of a statement built in code, by type and text. */
public class Literal
{
  final net.sf.jsqlparser.expression.Expression node;

  public Literal(LiteralType type, String text)
  {
    node = new LongValue(text);
  }
}
