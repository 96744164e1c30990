package SelroTo;

/**
 * An attribute of a script element, as written (prefix included, e.g. xs:type).
 */
public class Attribute
{
  private final String name, value;

  public Attribute(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  public String getName()
  {
    return name;
  }

  public String getValue()
  {
    return value;
  }
}
