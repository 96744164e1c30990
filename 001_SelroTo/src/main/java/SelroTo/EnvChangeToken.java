package SelroTo;

/** An ENVCHANGE token: its type and the old and new values (text, or bytes for the collation). */
public class EnvChangeToken extends Token {

  public final int length;
  public final byte type;
  public final Object oldValue;
  public final Object newValue;

  public EnvChangeToken(int length, byte type, Object oldValue, Object newValue) {
    this.length = length;
    this.type = type;
    this.oldValue = oldValue;
    this.newValue = newValue;
  }
}
