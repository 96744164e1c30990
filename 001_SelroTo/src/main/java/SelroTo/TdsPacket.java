package SelroTo;

/** A TDS packet: its header and the bytes after it. */
public class TdsPacket {

  public final PacketHeader header;
  public byte[] payload;

  public TdsPacket(PacketHeader header) {
    this.header = header;
  }
}
