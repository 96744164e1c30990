package SelroTo;

/**
 * A named value for a statement's @name parameter.
 */
public class NamedParameter {

  public final String name;
  public final Object value;

  public NamedParameter(String name, Object value) {
    this.name = name;
    this.value = value;
  }
}
