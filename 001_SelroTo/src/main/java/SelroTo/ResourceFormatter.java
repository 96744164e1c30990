package SelroTo;

/** Builds the TDS client's protocol errors from a message pattern. */
public class ResourceFormatter {

  public static DriverException error(String state, String pattern, Object[] args) {
    return new DriverException(state, TextFormat.format(pattern, args));
  }
}
