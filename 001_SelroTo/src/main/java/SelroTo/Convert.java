package SelroTo;

/**
 * Converts SQL values to Java types.
 */
public class Convert {

  /** A number as int; text is parsed (NumberFormatException when it is no integer); null gives the default. */
  public static int toInt(Object value, int defaultValue) {
    if (value == null) return defaultValue;
    if (value instanceof Number) return ((Number) value).intValue();
    return Integer.parseInt(value.toString().trim());
  }
}
