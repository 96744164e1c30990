package SelroTo;

/** A required argument was null; the message names it. */
public class NullArgumentException extends IllegalArgumentException {
  public NullArgumentException(String name) {
    super("Argument " + name + " must not be null.");
  }
}
