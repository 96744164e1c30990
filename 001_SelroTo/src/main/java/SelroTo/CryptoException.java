package SelroTo;

/**
 * A failure of a hash or keyed hash: an unknown algorithm or a step out of order. Unchecked: the
 * overrides of update and doFinal declare it or DigestException, and call hashes declaring the other.
 */
public class CryptoException extends RuntimeException {
  public CryptoException(String message) {
    super(message);
  }
}
