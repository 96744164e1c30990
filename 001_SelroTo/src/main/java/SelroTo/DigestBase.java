package SelroTo;

import java.math.BigInteger;

/**
 * The SHA-512 engine (FIPS 180-4) for the truncated hashes: subclasses set the eight-word initial
 * state in initState and the output length in hashSizeBits.
 */
public abstract class DigestBase extends BaseDigest {
  /** The round constants: the first 64 bits of the fractional parts of the cube roots of the first 80 primes. */
  private static final long[] K = new long[80];

  static {
    int n = 0;
    for (int p = 2; n < 80; p++) {
      if (!BigInteger.valueOf(p).isProbablePrime(30)) continue;
      BigInteger cube = BigInteger.valueOf(p).shiftLeft(192), root = BigInteger.ZERO;
      for (int bit = 70; bit >= 0; bit--) {
        BigInteger next = root.setBit(bit);
        if (next.pow(3).compareTo(cube) <= 0) root = next;
      }
      K[n++] = root.longValue();
    }
  }

  protected long[] state = new long[8];
  private byte[] block = new byte[128];
  private long count;

  /** Clears the data hashed so far; subclasses then set the state. */
  public void initState() throws DigestException {
    count = 0;
  }

  @Override
  public void init() throws DigestException {
    initState();
  }

  /** A digest that continues from this one's progress. */
  @Override
  public abstract Object clone() throws CloneNotSupportedException;

  /** Makes target continue from this digest's progress. */
  protected void copyStateTo(DigestBase target) {
    target.state = state.clone();
    target.block = block.clone();
    target.count = count;
    target.hashSizeBits = hashSizeBits;
  }

  @Override
  protected void update(byte[] input, int offset, int len) {
    for (int i = 0; i < len; i++) {
      block[(int) (count++ & 127)] = input[offset + i];
      if ((count & 127) == 0) compress();
    }
  }

  @Override
  protected byte[] doFinal() {
    long bits = count << 3;
    update(new byte[] {(byte) 0x80}, 0, 1);
    while ((count & 127) != 120) update(new byte[1], 0, 1);
    for (int i = 56; i >= 0; i -= 8) update(new byte[] {(byte) (bits >>> i)}, 0, 1);
    byte[] out = new byte[hashSizeBits / 8];
    for (int i = 0; i < out.length; i++) out[i] = (byte) (state[i >> 3] >>> (56 - 8 * (i & 7)));
    return out;
  }

  private void compress() {
    long[] w = new long[80];
    for (int t = 0; t < 16; t++)
      for (int j = 0; j < 8; j++) w[t] = (w[t] << 8) | (block[t * 8 + j] & 0xff);
    for (int t = 16; t < 80; t++) {
      long s0 = Long.rotateRight(w[t - 15], 1) ^ Long.rotateRight(w[t - 15], 8) ^ (w[t - 15] >>> 7);
      long s1 = Long.rotateRight(w[t - 2], 19) ^ Long.rotateRight(w[t - 2], 61) ^ (w[t - 2] >>> 6);
      w[t] = w[t - 16] + s0 + w[t - 7] + s1;
    }
    long a = state[0], b = state[1], c = state[2], d = state[3];
    long e = state[4], f = state[5], g = state[6], h = state[7];
    for (int t = 0; t < 80; t++) {
      long t1 = h + (Long.rotateRight(e, 14) ^ Long.rotateRight(e, 18) ^ Long.rotateRight(e, 41))
          + ((e & f) ^ (~e & g)) + K[t] + w[t];
      long t2 = (Long.rotateRight(a, 28) ^ Long.rotateRight(a, 34) ^ Long.rotateRight(a, 39))
          + ((a & b) ^ (a & c) ^ (b & c));
      h = g; g = f; f = e; e = d + t1; d = c; c = b; b = a; a = t1 + t2;
    }
    state[0] += a; state[1] += b; state[2] += c; state[3] += d;
    state[4] += e; state[5] += f; state[6] += g; state[7] += h;
  }
}
