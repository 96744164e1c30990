package SelroTo;

/** A PRELOGIN request's options as the server reads them. */
public class SessionSettings {
  public int version;
  public short subBuild;
  public byte encryption;
  public String instance;
  public int threadId;
  public byte mars;
  public byte[] connectionId = new byte[16];
  public byte[] activityId = new byte[20];
  public byte fedAuthRequired;
  public byte[] nonce = new byte[32];
}
