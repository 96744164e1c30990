package SelroTo;

/**
 * An error with a plain message, and the helpers that turn any exception into message text.
 */
public class ExceptionText extends Exception {

  public ExceptionText(String message) {
    super(message);
  }

  /** The exception's message, or its class name when it has none. */
  public static String of(Throwable ex) {
    String message = ex.getMessage();
    return message == null ? ex.getClass().getName() : message;
  }

  /** The message with the exception's simple class name before it. */
  public static String describe(Throwable ex) {
    return ex.getClass().getSimpleName() + ": " + of(ex);
  }
}
