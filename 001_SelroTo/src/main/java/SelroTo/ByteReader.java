package SelroTo;

import java.util.Arrays;

/** Reads DER fields (tag, length, contents) one after another from encoded bytes. */
class ByteReader {
  private final byte[] data;
  private int pos;

  public ByteReader(byte[] data) {
    this.data = data;
  }

  /** Skips a field; a constructed one (such as a SEQUENCE) is entered, so its first member comes next. */
  public void skipField() {
    int tag = data[pos++];
    int length = readLength();
    if ((tag & 0x20) == 0) pos += length;
  }

  /** The contents of the next field. */
  public byte[] readBytes() {
    pos++;
    int length = readLength();
    pos += length;
    return Arrays.copyOfRange(data, pos - length, pos);
  }

  private int readLength() {
    int first = data[pos++] & 0xff;
    int length = first;
    if (first > 0x80 && first <= 0x84) {
      length = 0;
      for (int i = 0; i < (first & 0x7f); i++) length = (length << 8) | (data[pos++] & 0xff);
    }
    if (length < 0 || length > data.length - pos || first == 0x80 || first > 0x84)
      throw new IllegalArgumentException("Bad DER length at byte " + pos + ".");
    return length;
  }
}
