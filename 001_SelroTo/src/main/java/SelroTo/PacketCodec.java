package SelroTo;

/**
 * A codec that encodes and decodes a full packet buffer.
 */
class PacketCodec extends CodecBase {

  HeaderCodec headerCodec = new HeaderCodec();
  BodyCodec   bodyCodec   = new BodyCodec();

  public PacketCodec() {
    super();
    // Every encoded packet is given this capacity before being written.
    bufferSize = 48;
  }

  /**
   * Encodes the header and body into a temporary buffer and writes it to the
   * given buffer.
   */
  @Override
  public void encode(PacketBuffer buffer) throws ExceptionText {

    // The header is written before the body, and decode reads them back in the same order.
    PacketBuffer temp = new PacketBuffer();
    headerCodec.encode(temp);
    bodyCodec.encode(temp);

    // apply the buffer size
    temp.setCapacity(bufferSize);

    // write the buffer contents
    buffer.write(temp.getBytes(), temp.getOffset(), temp.getLength(),
        temp.getCount());
  }

  /**
   * Decodes the header and body from a copy of the given buffer.
   */
  @Override
  public void decode(PacketBuffer buffer) throws ExceptionText {
    PacketBuffer temp = buffer.duplicate();
 
    // check the buffer before decoding
    validate(temp);
 
    // The header is decoded first because the body is read from the same copy right after it.
    headerCodec.decode(temp);
    bodyCodec.decode(temp);
 
    temp.finish();
  }
}
