package SelroTo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Growable byte buffer for TDS packets and tokens: numbers little-endian unless named
 * BigEndian, text as UCS-2.
 */
public class TdsWriter extends ByteArrayOutputStream implements PacketWriter {

  public static byte[] encode(String text, Charset charset) {
    return TextCodec.encode(text, charset);
  }

  public void writeByte(int value) throws IOException {
    write(value);
  }

  public void writeShort(int value) throws IOException {
    write(value);
    write(value >>> 8);
  }

  public void writeShortBigEndian(int value) throws IOException {
    write(value >>> 8);
    write(value);
  }

  /** A two-byte length, as written before a value. */
  public void writeLength(int value) throws IOException {
    writeShort(value);
  }

  public void writeInt(int value) throws IOException {
    writeShort(value);
    writeShort(value >>> 16);
  }

  public void writeIntBigEndian(int value) throws IOException {
    writeShortBigEndian(value >>> 16);
    writeShortBigEndian(value);
  }

  /** The low 32 bits of value. */
  public void writeUInt(long value) throws IOException {
    writeInt((int) value);
  }

  public void writeLong(long value) throws IOException {
    writeInt((int) value);
    writeInt((int) (value >>> 32));
  }

  public void writeFloat(float value) throws IOException {
    writeInt(Float.floatToIntBits(value));
  }

  public void writeDouble(double value) throws IOException {
    writeLong(Double.doubleToLongBits(value));
  }

  public void writeRange(byte[] value, int offset, int length) throws IOException {
    write(value, offset, length);
  }

  /** The text as UCS-2, without a length. */
  public void writeString(String value) throws IOException {
    writeBytes(encode(value, TextCodec.UNICODE));
  }

  public byte[] getData() {
    return toByteArray();
  }
}
