package SelroTo;

/** The eight-byte header of a TDS packet. */
public class PacketHeader {
  public short type;
  public short status;
  public int size;
  public int packetNumber;
  public short spid;
  public byte channel;
}
