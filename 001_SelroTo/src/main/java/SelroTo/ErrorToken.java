package SelroTo;

/** An ERROR token; the same fields as an INFO token. */
public class ErrorToken extends InfoToken {

  public ErrorToken(int number, byte state, byte severity, String message, String serverName, String procName, int lineNumber) {
    super(number, state, severity, message, serverName, procName, lineNumber);
  }
}
