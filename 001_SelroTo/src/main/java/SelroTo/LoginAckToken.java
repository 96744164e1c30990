package SelroTo;

/** A LOGINACK token: interface, TDS version (as on the wire, big-endian), program name and version. */
public class LoginAckToken extends Token {

  public final byte interfaceType;
  public final long tdsVersion;
  public final String progName;
  public final byte[] progVersion;

  public LoginAckToken(byte interfaceType, long tdsVersion, String progName, byte[] progVersion) {
    this.interfaceType = interfaceType;
    this.tdsVersion = tdsVersion;
    this.progName = progName;
    this.progVersion = progVersion;
  }
}
