package SelroTo;

/** A packet's body: a length byte, then that many bytes of data. */
class BodyCodec extends CodecBase {
  byte[] data = new byte[0];

  @Override
  public void encode(PacketBuffer buffer) {
    buffer.append(new byte[] {(byte) data.length});
    buffer.append(data);
  }

  @Override
  public void decode(PacketBuffer buffer) throws ExceptionText {
    data = buffer.take(buffer.take(1)[0] & 0xff);
  }
}
