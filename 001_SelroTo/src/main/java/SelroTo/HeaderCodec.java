package SelroTo;

/** A packet's header: its type and sequence number, one byte each. */
class HeaderCodec extends CodecBase {
  int type;
  int sequence;

  @Override
  public void encode(PacketBuffer buffer) {
    buffer.append(new byte[] {(byte) type, (byte) sequence});
  }

  @Override
  public void decode(PacketBuffer buffer) throws ExceptionText {
    byte[] header = buffer.take(2);
    type = header[0] & 0xff;
    sequence = header[1] & 0xff;
  }
}
