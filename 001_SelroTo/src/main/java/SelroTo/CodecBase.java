package SelroTo;

/** Encodes a part of a packet into a PacketBuffer and decodes it back. */
abstract class CodecBase {
  /** The capacity an encoded packet is given; 0 when the codec does not set one. */
  protected int bufferSize;

  public abstract void encode(PacketBuffer buffer) throws ExceptionText;

  public abstract void decode(PacketBuffer buffer) throws ExceptionText;

  /** Refuses a buffer with nothing to decode. */
  protected void validate(PacketBuffer buffer) throws ExceptionText {
    if (buffer.getCount() == 0) throw new ExceptionText("The packet buffer is empty.");
  }
}
