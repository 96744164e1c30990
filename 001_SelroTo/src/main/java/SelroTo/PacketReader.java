package SelroTo;

import java.nio.charset.Charset;

/** The TDS reader under the name NullLengths gives it for request payloads. */
public class PacketReader extends TdsStreamReader {

  public PacketReader(byte[] data) {
    super(data);
  }

  public static String decode(byte[] bytes, int offset, int length, Charset charset) {
    return TextCodec.decode(bytes, offset, length, charset);
  }
}
