package SelroTo;

/** What a login answer held: its LOGINACK and its last ERROR token (either may be null). */
public class ParseResult {

  public final LoginAckToken loginAck;
  public final ErrorToken error;

  public ParseResult(LoginAckToken loginAck, ErrorToken error) {
    this.loginAck = loginAck;
    this.error = error;
  }
}
