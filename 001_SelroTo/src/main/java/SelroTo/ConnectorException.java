package SelroTo;

/**
 * An error from a connector or its crypto helpers, with a numeric code.
 */
public class ConnectorException extends Exception {

  private int code;

  public ConnectorException(int code, String message) {
    super(message);
    this.code = code;
  }

  public ConnectorException(Exception ex) {
    super(ExceptionText.of(ex), ex);
    this.code = ex instanceof ConnectorException ? ((ConnectorException) ex).code : 0;
  }

  public int getCode() {
    return code;
  }
}
