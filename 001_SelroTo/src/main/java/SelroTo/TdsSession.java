package SelroTo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * The stream side of a TDS connection: reads request messages, sends replies in packets of the
 * negotiated size, and holds the TDS version, encoder and paused-result state of the session.
 */
public class TdsSession
{
  private final DataInputStream in;
  private final OutputStream out;
  private final ByteArrayOutputStream outgoing = new ByteArrayOutputStream();
  protected long version = NullLengths.tdsVersion74;
  protected int packetSize = 4096;
  protected int messageType;
  private int packetNumber;
  private PendingRows pendingRows;
  private boolean cancelled;

  public TdsSession(DataInputStream in, OutputStream out)
  {
    this.in = in;
    this.out = out;
  }

  public long getVersion() { return version; }

  public Encoder getEncoder() { return Encoder.DEFAULT; }

  public boolean isCancelled() { return cancelled; }

  public PendingRows getPendingRows() { return pendingRows; }

  public void setPendingRows(PendingRows rows) { pendingRows = rows; }

  /**
   * Reads the packets of one request up to the end-of-message status and returns their payload;
   * the packet type goes to messageType. Null at the end of the stream.
   */
  protected byte[] readMessage() throws IOException
  {
    ByteArrayOutputStream payload = new ByteArrayOutputStream();
    while (true)
    {
      byte[] packet = new byte[8];
      if (in.read(packet, 0, 1) < 1) {
        return null;
      }
      in.readFully(packet, 1, 7);
      int size = ((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF);
      packet = java.util.Arrays.copyOf(packet, size);
      in.readFully(packet, 8, size - 8);
      TdsPacket p = NullLengths.readPacket(packet);
      messageType = p.header.type;
      payload.write(p.payload);
      if ((p.header.status & NullLengths.packetStatusEom) != 0) {
        return payload.toByteArray();
      }
    }
  }

  /**
   * Queues data of a reply message; packets of the negotiated size go out as they fill, and status
   * bit 1 ends the message, sending the rest with end-of-message set.
   */
  public void send(short packetType, byte[] data, int status)
  {
    outgoing.write(data, 0, data.length);
    try
    {
      boolean last = (status & NullLengths.packetStatusEom) != 0;
      byte[] bytes = outgoing.toByteArray();
      int max = packetSize - 8;
      int offset = 0;
      for (; bytes.length - offset > max || last; offset += max)
      {
        int n = Math.min(max, bytes.length - offset);
        boolean end = last && offset + n == bytes.length;
        out.write(NullLengths.buildPacket(packetType, (short)(end ? NullLengths.packetStatusEom : 0), (short)0, (short)(++packetNumber), java.util.Arrays.copyOfRange(bytes, offset, offset + n), n));
        if (end) {
          offset = bytes.length;
          break;
        }
      }
      outgoing.reset();
      outgoing.write(bytes, offset, bytes.length - offset);
      if (last) {
        out.flush();
      }
    }
    catch (IOException e)
    {
      cancelled = true;
      throw new UncheckedIOException(e);
    }
  }

  /** Sends like send; this session never asks a result to pause, so the answer is false. */
  public boolean sendAndCheck(short packetType, byte[] data, int status)
  {
    send(packetType, data, status);
    return false;
  }
}
