package SelroTo;

import java.io.IOException;

/** The byte writer as ParameterWriter's low-level helpers see it; TdsWriter implements it. */
public interface PacketWriter {
  void writeByte(int value) throws IOException;
  void writeBytes(byte[] value);
  void writeShort(int value) throws IOException;
  void writeInt(int value) throws IOException;
}
