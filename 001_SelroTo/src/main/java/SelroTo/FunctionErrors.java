package SelroTo;

/**
 * Builds the errors the SQL functions raise (the one error factory of the functions), with their
 * messages localized.
 */
public class FunctionErrors {

  public static RssbusBaseException create(String source, String message) {
    return create(source, message, new Object[0]);
  }

  /** The error of the named source; the message's {0}.. take the arguments. */
  public static RssbusBaseException create(String source, String message, Object[] args) {
    return new RssbusBaseException(source, TextFormat.format(message, args));
  }

  public static String localize(String text) {
    return Localization.localize(text);
  }
}
