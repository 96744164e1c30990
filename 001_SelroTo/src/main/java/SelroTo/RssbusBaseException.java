package SelroTo;

/**
 * The script engine's error: a code (such as "500" or the tag that failed), a message and details.
 */
public class RssbusBaseException extends Exception {

  private String code;
  private String details;

  public RssbusBaseException(String code, String message) {
    this(code, message, "");
  }

  public RssbusBaseException(String code, String message, String details) {
    super(message);
    this.code = code;
    this.details = details;
  }

  public String getCode() {
    return code;
  }

  public String getDetails() {
    return details;
  }
}
