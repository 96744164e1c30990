package SelroTo;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** A growing byte array; text is added in the builder's charset (UTF-8 unless set). */
class ByteBuilder {
  private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
  private String charset = "UTF-8";

  public void setCharset(String charset) {
    this.charset = charset;
  }

  public ByteBuilder appendBytes(byte[] data) {
    bytes.writeBytes(data);
    return this;
  }

  public ByteBuilder appendText(String text) {
    return appendBytes(StringUtils.toBytes(text, charset));
  }

  /** Adds the eight bytes of value, most significant first. */
  public ByteBuilder appendLong(long value) {
    for (int shift = 56; shift >= 0; shift -= 8) bytes.write((int) (value >>> shift));
    return this;
  }

  public ByteBuilder resetBytes(byte[] data) {
    bytes.reset();
    return appendBytes(data);
  }

  public ByteBuilder resetText(String text) {
    bytes.reset();
    return appendText(text);
  }

  public byte[] getBytes() {
    return bytes.toByteArray();
  }

  /** The length bytes from start. */
  public byte[] subArray(int start, int length) {
    return Arrays.copyOfRange(getBytes(), start, start + length);
  }

  /** The bytes as text in the charset. */
  @Override
  public String toString() {
    return StringUtils.fromBytes(getBytes(), charset);
  }
}
