package SelroTo;

/** A failure of a hash algorithm. */
public class DigestException extends CryptoException {
  public DigestException(String message) {
    super(message);
  }
}
