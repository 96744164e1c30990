package SelroTo;

/**
 * An error of the TDS service with its code. Unchecked, so the cursor code that declares
 * ServerException can call the writers that declare TdsException.
 */
public class TdsException extends RuntimeException {

  private final int code;

  public TdsException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
