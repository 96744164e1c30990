/*
 * Computes an HMAC over a named digest. The key is zero-padded, or first hashed when longer than a
 * block, and XORed into inner and outer pads. Data is buffered into whole blocks for an inner
 * digest primed with the inner pad, and the result is the outer digest of the outer pad followed
 * by the inner hash. The constructor order matters: setAlgorithm sizes the pads, initDigests
 * creates the digest that setKey needs to hash a long key, and only then is setKey called. Once
 * update has begun, the key is locked until reset.
 */
package SelroTo;

abstract class HmacBase extends KeyedHash {
  private String digestName;
  private byte[] opadKey;
  private byte[] ipadKey;
  private byte[] buffer = null;
  private int bufferLength = 0;
  private boolean started = false;
  private BaseDigest innerDigest = null;
  private BaseDigest outerDigest = null;
  /**
   * Block size in bytes for the chosen digest. The pads and the update buffer are both this long.
   */
  private int blockSize = 64;

  protected HmacBase(String algorithm, byte[] keyBytes)
  throws CryptoException
  {
    setAlgorithm(algorithm);
    initDigests(algorithm);
    setKey(keyBytes);
  }

  public void setAlgorithm(String algorithm)
  throws CryptoException
  {
    // SHA384 and SHA512 use 128-byte blocks, and the other accepted names use 64. An unknown name
    // throws before the pad arrays are allocated.
    if (StringUtils.equalsIgnoreCase(algorithm, "SHA1"))
      blockSize = 64;
    else if (StringUtils.equalsIgnoreCase(algorithm, "SHA224"))
      blockSize = 64;
    else if (StringUtils.equalsIgnoreCase(algorithm, "SHA256"))
      blockSize = 64;
    else if (StringUtils.equalsIgnoreCase(algorithm, "SHA384"))
      blockSize = 128;
    else if (StringUtils.equalsIgnoreCase(algorithm, "SHA512"))
      blockSize = 128;
    else if (StringUtils.equalsIgnoreCase(algorithm, "MD5"))
      blockSize = 64;
    else if (StringUtils.equalsIgnoreCase(algorithm, "RIPEMD160"))
      blockSize = 64;
    else {
      throw new CryptoException("Keyed hash algorithm " + algorithm + " is not supported.");
    }

    ipadKey = new byte[blockSize];
    opadKey = new byte[blockSize];
  }

  public void initDigests(String algorithm)
  throws CryptoException
  {
    digestName = algorithm;

    innerDigest = createDigest(digestName);
    outerDigest = createDigest(digestName);

    started = false;

    hashSizeBits = outerDigest.getHashSize();
    // hashSizeBits and output are inherited fields. For example, a 256-bit hash gives a 32-byte
    // output array.
    output = new byte[hashSizeBits / 8];
  }

  protected BaseDigest createDigest(String algorithm) throws CryptoException {
    return BaseDigest.create(algorithm);
  }

  @Override
  public void setKey(byte[] keyBytes)
  throws CryptoException
  {
    if (started) {
      throw new CryptoException("Cannot set key once hashing has begun.");
    }

    // A null key is treated as an empty key, so both pads end up as the pad bytes alone.
    if (keyBytes == null) {
      key = new byte[0];
    }
    else if (keyBytes.length > blockSize)
      key = innerDigest.computeHash(keyBytes);
    else
      key = keyBytes.clone();

    // Both pads are zeroed first, so bytes from an earlier, longer key cannot survive past the new
    // key's length.
    for (int j = 0; j < blockSize; j++)
      ipadKey[j] = (this.opadKey[j] = 0);
    System.arraycopy(key, 0, ipadKey, 0, key.length);
    System.arraycopy(key, 0, opadKey, 0, key.length);

    // inner and outer HMAC pads
    for (int j = 0; j < blockSize; j++) {
      // XORs every byte of the zero-padded key, including the padding, with the fixed inner and
      // outer constants.
      ipadKey[j] = (byte)(ipadKey[j] ^ 0x36);
      opadKey[j] = (byte)(opadKey[j] ^ 0x5C);
    }
  }

  @Override
  public void reset()
  throws CryptoException
  {
    started = false;
    bufferLength = 0;
    innerDigest.reset();
    outerDigest.reset();
  }

  @Override
  protected void update(byte[] data, int offset, int count)
  throws CryptoException
  {
    // On the first update after construction or reset, the inner digest receives the inner pad as
    // its first block, and a fresh buffer is allocated.
    if (!started) {
      innerDigest.reset();
      innerDigest.transformBlock(ipadKey, 0, blockSize, ipadKey, 0);
      buffer = new byte[blockSize];
      started = true;
    }
    int k = 0;
    while (k < count) {
      // Example with 64-byte blocks: bufferLength 50 and count 20 first copy 14 bytes, which fills
      // the buffer and sends one block. The remaining 6 bytes then start the next block, leaving
      // bufferLength at 6.
      int m = Math.min(buffer.length - bufferLength, count - k);
      System.arraycopy(data, offset + k, buffer, bufferLength, m);
      bufferLength += m;
      k += m;

      if (bufferLength == buffer.length) {
        innerDigest.transformBlock(buffer, 0, buffer.length, buffer, 0);
        bufferLength = 0;
      }
    }
  }

  @Override
  protected byte[] doFinal()
  throws CryptoException
  {
    // Whatever partial block is left, possibly zero bytes, closes the inner hash.
    innerDigest.transformFinalBlock(buffer, 0, bufferLength);
    bufferLength = 0;

    byte[] innerHash = innerDigest.getHash();

    // The outer digest is reset each time and takes the outer pad block followed by the inner
    // hash.
    outerDigest.reset();
    outerDigest.transformBlock(opadKey, 0, blockSize, opadKey, 0);
    outerDigest.transformFinalBlock(innerHash, 0, innerHash.length);
    System.arraycopy(outerDigest.getHash(), 0, output, 0, hashSizeBits / 8);

    return this.output;
  }
}
