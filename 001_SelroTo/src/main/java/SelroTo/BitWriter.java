package SelroTo;

import java.io.ByteArrayOutputStream;

/** Packs bit fields into bytes least significant bit first, as Deflate does (RFC 1951 3.1.1). */
class BitWriter {
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  private int pending;
  private int pendingBits;

  /** Writes the low bits of value, its least significant bit first. */
  public void writeBits(int value, int bits) {
    for (int i = 0; i < bits; i++) {
      pending |= ((value >>> i) & 1) << pendingBits;
      if (++pendingBits == 8) {
        out.write(pending);
        pending = pendingBits = 0;
      }
    }
  }

  /** The bytes written, the last one padded with zero bits. */
  public byte[] toByteArray() {
    byte[] full = out.toByteArray();
    if (pendingBits == 0) return full;
    byte[] all = java.util.Arrays.copyOf(full, full.length + 1);
    all[full.length] = (byte) pending;
    return all;
  }
}
