package SelroTo;

/**
 * A script that cannot be parsed: the engine's error, with the element it is about in the details.
 */
public class ParseException extends RssbusBaseException
{
  public ParseException(String code, String message, ElementNode node)
  {
    super(code, message, node == null ? "" : "<" + node.node.getTagName() + ">");
  }
}
