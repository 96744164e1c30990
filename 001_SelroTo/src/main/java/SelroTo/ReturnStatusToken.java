package SelroTo;

/** A DONE token as the client reads it: status bits, current command and row count. */
public class ReturnStatusToken extends Token {

  public final int status;
  public final int command;
  public final long rowCount;

  public ReturnStatusToken(int status, int command, long rowCount) {
    this.status = status;
    this.command = command;
    this.rowCount = rowCount;
  }
}
