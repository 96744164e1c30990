package SelroTo;

/**
 * An attribute value that may hold [..] templates, evaluated against the running script.
 */
public class CodePattern
{
  private final String text;

  public CodePattern(String text, ElementNode node)
  {
    this.text = text;
  }

  /** True when the text holds no template. */
  public boolean isConstant()
  {
    return text.indexOf('[') < 0;
  }

  public String evaluate(RequestContext context) throws RssbusBaseException
  {
    return isConstant() ? text : Templates.resolve(context, text);
  }

  @Override
  public String toString()
  {
    return text;
  }
}
