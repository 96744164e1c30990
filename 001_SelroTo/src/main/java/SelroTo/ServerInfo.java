package SelroTo;

/** A LOGIN7 request as the server reads it. */
public class ServerInfo {
  public int length;
  /** The TDS version read big-endian (7.4 is 0x04000074, NullLengths.tdsVersion74). */
  public int tdsVersion;
  public int packetSize;
  public int clientProgVer;
  public int clientPid;
  public int connectionId;
  public byte optionFlags1;
  public byte optionFlags2;
  public byte typeFlags;
  public byte optionFlags3;
  public int clientTimeZone;
  public byte[] clientLcid = new byte[4];
  public String hostName;
  public String userName;
  public String password;
  public String appName;
  public String serverName;
  public String libraryName;
  public String language;
  public String database;
  public byte[] clientId = new byte[6];
  public byte[] sspi;
  public String attachDbFile;
  public String changePassword;
  public int sspiLong;
}
