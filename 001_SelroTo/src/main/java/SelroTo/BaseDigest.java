package SelroTo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * A hash algorithm: data goes in through transformBlock, the last part through transformFinalBlock
 * (or all at once through computeHash), and getHash gives the result. Subclasses supply update and
 * doFinal, and init to start over.
 */
public abstract class BaseDigest {
  protected int hashSizeBits;
  protected byte[] hashValue;

  /** The hash named SHA1, SHA224, SHA256, SHA384, SHA512, MD5 or RIPEMD160 (case ignored). */
  public static BaseDigest create(String name) throws DigestException {
    return new Jdk(name);
  }

  public int getHashSize() {
    return hashSizeBits;
  }

  /** A copy of the hash from the last final block. */
  public byte[] getHash() {
    return hashValue.clone();
  }

  public void init() throws CryptoException {
  }

  /** Starts a new hash; the key of a keyed hash stays. */
  public void reset() throws CryptoException {
    init();
  }

  protected abstract void update(byte[] input, int offset, int len) throws CryptoException;

  protected abstract byte[] doFinal() throws CryptoException;

  /** Hashes len bytes; the callers name their input as output, so nothing is copied. */
  public void transformBlock(byte[] input, int offset, int len, byte[] output, int outOffset)
      throws CryptoException {
    update(input, offset, len);
  }

  /** Hashes the last bytes, keeps the hash for getHash and starts over. */
  public void transformFinalBlock(byte[] input, int offset, int len) throws CryptoException {
    update(input, offset, len);
    hashValue = doFinal();
    reset();
  }

  public byte[] computeHash(byte[] data) throws CryptoException {
    transformFinalBlock(data, 0, data.length);
    return getHash();
  }

  /** A MessageDigest of the JDK, or of BouncyCastle for RIPEMD160, which the JDK lacks. */
  static class Jdk extends BaseDigest {
    private static Provider bouncyCastle;
    private final MessageDigest md;

    Jdk(String name) throws DigestException {
      try {
        if (name.equalsIgnoreCase("RIPEMD160")) {
          synchronized (Jdk.class) {
            if (bouncyCastle == null) bouncyCastle = new BouncyCastleProvider();
          }
          md = MessageDigest.getInstance("RIPEMD160", bouncyCastle);
        } else {
          md = MessageDigest.getInstance(name.toUpperCase().replaceFirst("^SHA(?=\\d)", "SHA-"));
        }
      } catch (NoSuchAlgorithmException e) {
        throw new DigestException("Hash algorithm " + name + " is not supported.");
      }
      hashSizeBits = md.getDigestLength() * 8;
    }

    @Override
    public void init() {
      md.reset();
    }

    @Override
    protected void update(byte[] input, int offset, int len) {
      md.update(input, offset, len);
    }

    @Override
    protected byte[] doFinal() {
      return md.digest();
    }
  }
}
