package SelroTo;

/** A SASL client mechanism: reads the server's challenges and builds the responses. */
abstract class SaslMechanism {
  /** The Codec mode that wraps challenges and responses, or -1 when they go as they are. */
  protected int encodingType = -1;

  public abstract void processChallenge(String challenge);

  public abstract String buildResponse(String username, String password, String authzid);
}
