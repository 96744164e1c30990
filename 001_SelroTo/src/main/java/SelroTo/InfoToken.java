package SelroTo;

/** An INFO token: message number, state, class (severity), text, server, procedure and line. */
public class InfoToken extends Token {

  public final int number;
  public final byte state;
  public final byte severity;
  public final String message;
  public final String serverName;
  public final String procName;
  public final long lineNumber;

  public InfoToken(int number, byte state, byte severity, String message, String serverName, String procName, long lineNumber) {
    this.number = number;
    this.state = state;
    this.severity = severity;
    this.message = message;
    this.serverName = serverName;
    this.procName = procName;
    this.lineNumber = lineNumber;
  }
}
