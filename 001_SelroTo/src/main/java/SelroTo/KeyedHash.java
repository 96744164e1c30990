package SelroTo;

/** A hash algorithm keyed by a secret; create makes an HMAC by hash name. */
public abstract class KeyedHash extends BaseDigest {
  protected byte[] key;
  protected byte[] output;

  public abstract void setKey(byte[] key) throws CryptoException;

  /** An HMAC over the named hash (see HmacBase.setAlgorithm) with the key. */
  public static KeyedHash create(String algorithm, byte[] key) throws CryptoException {
    return new HmacBase(algorithm, key) {};
  }
}
