package SelroTo;

import java.util.Arrays;

/**
 * The bytes of a packet: count bytes from offset in an array whose length is the capacity.
 * Reading takes bytes from the front; writing adds them at the end.
 */
class PacketBuffer {
  private byte[] bytes = new byte[0];
  private int offset;
  private int count;

  public byte[] getBytes() {
    return bytes;
  }

  public int getOffset() {
    return offset;
  }

  /** The capacity. */
  public int getLength() {
    return bytes.length;
  }

  public int getCount() {
    return count;
  }

  public void setCapacity(int capacity) throws ExceptionText {
    if (capacity < offset + count)
      throw new ExceptionText("A capacity of " + capacity + " cannot hold the " + (offset + count) + " bytes written.");
    bytes = Arrays.copyOf(bytes, capacity);
  }

  /** Adds count bytes of data from offset, with a capacity of at least length. */
  public void write(byte[] data, int offset, int length, int count) {
    int end = this.offset + this.count;
    if (bytes.length < Math.max(length, end + count)) bytes = Arrays.copyOf(bytes, Math.max(length, end + count));
    System.arraycopy(data, offset, bytes, end, count);
    this.count += count;
  }

  public void append(byte[] data) {
    write(data, 0, 0, data.length);
  }

  /** Reads the next n bytes. */
  public byte[] take(int n) throws ExceptionText {
    if (n > count) throw new ExceptionText("The packet ends early: " + n + " bytes wanted, " + count + " left.");
    offset += n;
    count -= n;
    return Arrays.copyOfRange(bytes, offset - n, offset);
  }

  /** A copy that is read and written apart from this one. */
  public PacketBuffer duplicate() {
    PacketBuffer copy = new PacketBuffer();
    copy.bytes = bytes.clone();
    copy.offset = offset;
    copy.count = count;
    return copy;
  }

  /** Refuses bytes left unread after a packet. */
  public void finish() throws ExceptionText {
    if (count != 0) throw new ExceptionText(count + " bytes are left after the packet.");
  }
}
