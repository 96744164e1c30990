package SelroTo;

/** The TDS service error under the name the cursor code throws. */
public class ServerException extends TdsException {

  public ServerException(int code, String message) {
    super(code, message);
  }
}
