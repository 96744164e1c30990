package SelroTo;

/**
 * A canonical Huffman code (RFC 1951 3.2.2) given by the code length of each symbol; frequencies
 * gathers symbol counts for whoever chooses the lengths.
 */
class Huffman {
  byte[] lengths;
  int[] frequencies;
  private final int maxBits;
  private int[] codes;
  private BitWriter out;

  /** A code for symbols 0 to symbols - 1 with codes of at most maxBits bits. */
  public Huffman(int symbols, int maxBits) {
    lengths = new byte[symbols];
    frequencies = new int[symbols];
    this.maxBits = maxBits;
  }

  /** Builds the codes from the lengths; the symbols written next go to out. */
  public void start(BitWriter out) {
    this.out = out;
    int[] count = new int[maxBits + 1];
    int[] next = new int[maxBits + 1];
    for (byte length : lengths) if (length > 0) count[length]++;
    for (int bits = 1, code = 0; bits <= maxBits; bits++) next[bits] = code = (code + count[bits - 1]) << 1;
    codes = new int[lengths.length];
    // Huffman codes go most significant bit first, so they are kept reversed for the writer.
    for (int s = 0; s < lengths.length; s++)
      if (lengths[s] > 0) codes[s] = Integer.reverse(next[lengths[s]]++) >>> (32 - lengths[s]);
  }

  public void writeSymbol(int symbol) {
    out.writeBits(codes[symbol], lengths[symbol]);
  }
}
