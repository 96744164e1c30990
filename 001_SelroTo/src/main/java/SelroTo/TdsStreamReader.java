/*
 * Reads a TDS message already held in one byte array, so nothing blocks and every read is checked
 * against the array length. The position moves forward on each read and can be set directly. A
 * single mark, 0 until mark is called, lets a caller step back. Wider numbers are built from byte
 * reads: two bytes make a short, two shorts an int, two ints a long.
 */
package SelroTo;

import java.io.EOFException;
import java.io.IOException;

/**
 * Reads a TDS message held in memory: numbers little-endian unless named BigEndian, with one
 * mark to come back to.
 */
public class TdsStreamReader {

  protected final byte[] data;
  protected int position;
  private int marked;

  public TdsStreamReader(byte[] data) {
    this.data = data;
  }

  public boolean hasRemaining() {
    return position < data.length;
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public void mark() {
    marked = position;
  }

  public void reset() {
    position = marked;
  }

  public void skip(int count) throws IOException {
    // need throws before the position moves, so a failed skip leaves the reader where it was.
    need(count);
    position += count;
  }

  private void need(int count) throws IOException {
    // A negative count is refused too, so skip and readBytes can never move the position
    // backwards.
    if (count < 0 || position + count > data.length) {
      throw new EOFException("The TDS message ended before " + count + " more bytes at " + position + ".");
    }
  }

  public int readUnsignedByte() throws IOException {
    need(1);
    return data[position++] & 0xff;
  }

  public int readUnsignedShort() throws IOException {
    return readUnsignedByte() | readUnsignedByte() << 8;
  }

  public int readUnsignedShortBigEndian() throws IOException {
    return readUnsignedByte() << 8 | readUnsignedByte();
  }

  public int readInt() throws IOException {
    return readUnsignedShort() | readUnsignedShort() << 16;
  }

  public int readIntBigEndian() throws IOException {
    return readUnsignedShortBigEndian() << 16 | readUnsignedShortBigEndian();
  }

  public long readLong() throws IOException {
    // The low int is masked because otherwise its sign would spread into the high 32 bits; for
    // example, the bytes FF FF FF FF 00 00 00 00 give 4294967295 and not -1.
    return (readInt() & 0xffffffffL) | (long) readInt() << 32;
  }

  public byte[] readBytes(int count) throws IOException {
    byte[] out = new byte[count];
    readFully(out, count);
    return out;
  }

  public void readFully(byte[] target, int count) throws IOException {
    need(count);
    System.arraycopy(data, position, target, 0, count);
    position += count;
  }

  /** count single-byte characters. */
  public String readString(int count) throws IOException {
    return TextCodec.decode(readBytes(count), 0, count, TextCodec.singleByte);
  }

  /** The rest of the message as UCS-2 text (the SQL of a batch). */
  public String readRemaining() throws IOException {
    // This takes every byte left, so the reader ends up at the end; with nothing left the result
    // is an empty string.
    int count = data.length - position;
    return TextCodec.decode(readBytes(count), 0, count, TextCodec.UNICODE);
  }
}
