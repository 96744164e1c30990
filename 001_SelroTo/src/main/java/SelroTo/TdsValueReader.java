/*
 * Decodes the values that come in TDS requests from a TdsStreamReader. Each reader moves the
 * position past exactly the bytes its value uses. Most readers first read a length prefix that is
 * one, two, four or eight bytes wide, and a fixed length marks NULL: 0 for the one-byte prefix,
 * 0xFFFF for the two-byte one and -1 for PLP. The result is a boxed Java value: Integer, Long,
 * BigDecimal, Timestamp, String or byte[]. Some types are read only when the value is NULL; any
 * other value throws a TdsException.
 */
package SelroTo;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.UUID;

/**
 * Reads TDS values: the length-prefixed strings and bytes of tokens and requests, and one value of
 * each data type in the layout ParameterWriter writes it (NULL as the type's null length).
 */
public class TdsValueReader {

  public static byte readByte(TdsStreamReader r) throws IOException {
    return (byte) r.readUnsignedByte();
  }

  public static int readUnsignedShort(TdsStreamReader r) throws IOException {
    return r.readUnsignedShort();
  }

  public static int readInt(TdsStreamReader r) throws IOException {
    return r.readInt();
  }

  public static long readUnsignedInt(TdsStreamReader r) throws IOException {
    return r.readInt() & 0xffffffffL;
  }

  public static long readUnsignedIntBigEndian(TdsStreamReader r) throws IOException {
    return r.readIntBigEndian() & 0xffffffffL;
  }

  public static long readLong(TdsStreamReader r) throws IOException {
    return r.readLong();
  }

  /** UCS-2 text; null stays null. */
  static String unicode(byte[] b) {
    return b == null ? null : TextCodec.decode(b, 0, b.length, TextCodec.UNICODE);
  }

  public static String readBVarChar(TdsStreamReader r) throws IOException {
    // The prefix counts characters, and each UCS-2 character takes two bytes, so a prefix of 3
    // reads 6 bytes.
    return unicode(r.readBytes(r.readUnsignedByte() * 2));
  }

  public static String readUsVarChar(TdsStreamReader r) throws IOException {
    return unicode(r.readBytes(r.readUnsignedShort() * 2));
  }

  public static byte[] readBVarByte(TdsStreamReader r) throws IOException {
    return r.readBytes(r.readUnsignedByte());
  }

  public static byte[] readUsVarByte(TdsStreamReader r) throws IOException {
    return r.readBytes(r.readUnsignedShort());
  }

  /** length bytes at offset from the message start; the position is kept. */
  public static byte[] readBytesAt(TdsStreamReader r, int offset, int length) throws IOException {
    int back = r.getPosition();
    r.setPosition(offset);
    try {
      return r.readBytes(length);
    } finally {
      // The finally block puts the position back even when readBytes throws, so a bad LOGIN7
      // offset does not move the caller's reader.
      r.setPosition(back);
    }
  }

  /** length UCS-2 characters at offset (a LOGIN7 field). */
  public static String readStringAt(TdsStreamReader r, int offset, int length) throws IOException {
    return unicode(readBytesAt(r, offset, length * 2));
  }

  /** A LOGIN7 password field, unscrambled. */
  public static String readPasswordAt(TdsStreamReader r, int offset, int length) throws IOException {
    return NullLengths.decodeObfuscatedString(readBytesAt(r, offset, length * 2));
  }

  private static TdsException unsupported(String type) {
    return new TdsException(0, ErrorMessages.unsupportedType(type));
  }

  // Fixed-length types.

  public static Object readNullValue(TdsStreamReader r) {
    return null;
  }

  public static Object readTinyInt(TdsStreamReader r) throws IOException {
    return r.readUnsignedByte();
  }

  public static Object readSmallInt(TdsStreamReader r) throws IOException {
    // Casting to short keeps the sign: 0xFFFF becomes -1 and not 65535.
    return (int) (short) r.readUnsignedShort();
  }

  public static Object readIntValue(TdsStreamReader r) throws IOException {
    return r.readInt();
  }

  public static Object readBigInt(TdsStreamReader r) throws IOException {
    return r.readLong();
  }

  public static Object readBit(TdsStreamReader r) throws IOException {
    return r.readUnsignedByte() != 0;
  }

  public static Object readReal(TdsStreamReader r) throws IOException {
    return Float.intBitsToFloat(r.readInt());
  }

  public static Object readFloat(TdsStreamReader r) throws IOException {
    return Double.longBitsToDouble(r.readLong());
  }

  public static Object readMoney(TdsStreamReader r) throws IOException {
    long high = r.readInt();
    // The high four bytes come first on the wire and then the low four. For example, high 0 and
    // low 12345 give 12345 with scale 4, which is 1.2345.
    return BigDecimal.valueOf(high << 32 | (r.readInt() & 0xffffffffL), 4);
  }

  public static Object readSmallMoney(TdsStreamReader r) throws IOException {
    return BigDecimal.valueOf(r.readInt(), 4);
  }

  public static Object readSmallDateTime(TdsStreamReader r) throws IOException {
    int days = r.readUnsignedShort();
    // Both fields are unsigned: the first is days since 1900-01-01 and the second is minutes since
    // midnight.
    return Timestamp.valueOf(ValueConverter.BASE_1900.plusDays(days).atStartOfDay().plusMinutes(r.readUnsignedShort()));
  }

  public static Object readDateTime(TdsStreamReader r) throws IOException {
    int days = r.readInt();
    long ticks = r.readInt() & 0xffffffffL;
    // A tick is 1/300 second, and this turns ticks into whole milliseconds. For example, 300 ticks
    // give (3000 + 1) / 3 = 1000 ms, and 1 tick gives 11 / 3 = 3 ms.
    return Timestamp.valueOf(ValueConverter.BASE_1900.plusDays(days).atStartOfDay().plusNanos((ticks * 10 + 1) / 3 * 1000000));
  }

  // Types with a one-byte length, 0 for NULL.

  public static Object readIntN(TdsStreamReader r) throws IOException {
    // The length byte decides the width: 1 reads an unsigned byte, 2 a signed short, 4 an int and
    // 8 a long. Any other length is an error.
    switch (r.readUnsignedByte()) {
      case 0: return null;
      case 1: return readTinyInt(r);
      case 2: return readSmallInt(r);
      case 4: return readIntValue(r);
      case 8: return readBigInt(r);
      default: throw new TdsException(0, ErrorMessages.invalidValue("INTNTYPE"));
    }
  }

  public static Object readBitN(TdsStreamReader r) throws IOException {
    return r.readUnsignedByte() == 0 ? null : readBit(r);
  }

  public static Object readFloatN(TdsStreamReader r) throws IOException {
    int length = r.readUnsignedByte();
    // A length of 4 is read as REAL. Any other non-zero length is read as an eight-byte FLOAT.
    return length == 0 ? null : length == 4 ? readReal(r) : readFloat(r);
  }

  public static Object readMoneyN(TdsStreamReader r) throws IOException {
    int length = r.readUnsignedByte();
    return length == 0 ? null : length == 4 ? readSmallMoney(r) : readMoney(r);
  }

  public static Object readDateTimeN(TdsStreamReader r) throws IOException {
    int length = r.readUnsignedByte();
    return length == 0 ? null : length == 4 ? readSmallDateTime(r) : readDateTime(r);
  }

  /** Sign byte (1 for not negative), then the unscaled magnitude low byte first. */
  public static Object readDecimalN(TdsStreamReader r, short precision, short scale) throws IOException {
    int length = r.readUnsignedByte();
    if (length == 0) return null;
    boolean positive = r.readUnsignedByte() == 1;
    // The length counts the sign byte, so the magnitude is length - 1 bytes long.
    byte[] magnitude = r.readBytes(length - 1);
    byte[] big = new byte[length - 1];
    // The bytes are reversed because BigInteger expects the high byte first. For example, length
    // 5, sign 1, the bytes 39 30 00 00 and scale 2 give 12345, which is 123.45.
    for (int i = 0; i < big.length; i++) big[i] = magnitude[big.length - 1 - i];
    BigDecimal value = new BigDecimal(new BigInteger(1, big), scale);
    return positive ? value : value.negate();
  }

  public static Object readGuid(TdsStreamReader r) throws IOException {
    int length = r.readUnsignedByte();
    if (length == 0) return null;
    // swapGuid puts the first three groups back into high-byte-first order, so the two longs read
    // here match the usual text form of the UUID, which is then upper-cased.
    ByteBuffer b = ByteBuffer.wrap(ValueConverter.swapGuid(r.readBytes(length)));
    return new UUID(b.getLong(), b.getLong()).toString().toUpperCase();
  }

  public static Object readDate(TdsStreamReader r) throws IOException {
    if (r.readUnsignedByte() == 0) return null;
    return java.sql.Date.valueOf(date(r));
  }

  static LocalDate date(TdsStreamReader r) throws IOException {
    // The three bytes form one little-endian day count: two bytes from the short, then the third
    // shifted by 16.
    return ValueConverter.BASE_0001.plusDays(r.readUnsignedShort() | r.readUnsignedByte() << 16);
  }

  static LocalTime time(TdsStreamReader r, int length, short scale) throws IOException {
    long units = 0;
    for (int i = 0; i < length; i++) units |= (long) r.readUnsignedByte() << (8 * i);
    // The units are tenths to the power of scale of a second. For example, scale 3 and 1500 units
    // give 1500 × 10^6 ns, which is 1.5 seconds.
    return LocalTime.ofNanoOfDay(units * (long) Math.pow(10, 9 - scale));
  }

  public static Object readTime(TdsStreamReader r, short scale) throws IOException {
    int length = r.readUnsignedByte();
    if (length == 0) return null;
    // The time is placed on 1970-01-01 in the JVM's local zone, and its epoch milliseconds are
    // used to build the java.sql.Time.
    return new java.sql.Time(Timestamp.valueOf(LocalDate.of(1970, 1, 1).atTime(time(r, length, scale))).getTime());
  }

  public static Object readDateTime2(TdsStreamReader r, short scale) throws IOException {
    int length = r.readUnsignedByte();
    if (length == 0) return null;
    // The time bytes come first and the three date bytes last, so the time uses length - 3 of the
    // bytes.
    LocalTime t = time(r, length - 3, scale);
    return Timestamp.valueOf(LocalDateTime.of(date(r), t));
  }

  static byte[] byteLength(TdsStreamReader r) throws IOException {
    int length = r.readUnsignedByte();
    return length == 0 ? null : r.readBytes(length);
  }

  public static Object readVarBinary(TdsStreamReader r) throws IOException {
    return byteLength(r);
  }

  public static Object readBinary(TdsStreamReader r) throws IOException {
    return byteLength(r);
  }

  public static Object readVarChar(TdsStreamReader r) throws IOException {
    return text(byteLength(r), Encoder.DEFAULT);
  }

  public static Object readChar(TdsStreamReader r) throws IOException {
    return readVarChar(r);
  }

  public static Object readDecimal(TdsStreamReader r) throws IOException {
    if (r.readUnsignedByte() == 0) return null;
    throw unsupported("DECIMALTYPE");
  }

  public static Object readDateTimeOffset(TdsStreamReader r) throws IOException {
    if (r.readUnsignedByte() == 0) return null;
    throw unsupported("DATETIMEOFFSETNTYPE");
  }

  // Types with a two-byte length, 0xFFFF for NULL.

  static byte[] shortLength(TdsStreamReader r) throws IOException {
    int length = r.readUnsignedShort();
    return length == 0xffff ? null : r.readBytes(length);
  }

  static String text(byte[] b, Encoder encoder) {
    return b == null ? null : (encoder == null ? Encoder.DEFAULT : encoder).decode(b);
  }

  /** With TDS 7.2 or later and maxLen 0xFFFF (the max types) the value comes in PLP chunks. */
  public static Object readBigVarBinary(TdsStreamReader r, long version, int maxLen) throws IOException {
    return plpOrShortLength(r, version, maxLen);
  }

  static byte[] plpOrShortLength(TdsStreamReader r, long version, int maxLen) throws IOException {
    if (version < NullLengths.tdsVersion72 || maxLen != 0xffff) return shortLength(r);
    long total = r.readLong();
    // The eight-byte total is checked only for the NULL marker -1; the data itself is whatever the
    // chunks hold.
    if (total == -1L) return null;
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    // Each chunk has a four-byte length before it, and a chunk length of 0 ends the value.
    for (int chunk = r.readInt(); chunk != 0; chunk = r.readInt()) {
      out.writeBytes(r.readBytes(chunk));
    }
    return out.toByteArray();
  }

  public static Object readBigBinary(TdsStreamReader r) throws IOException {
    return shortLength(r);
  }

  public static Object readBigVarChar(TdsStreamReader r, long version, int maxLen, Encoder encoder) throws IOException {
    return text(plpOrShortLength(r, version, maxLen), encoder);
  }

  public static Object readBigChar(TdsStreamReader r, Encoder encoder) throws IOException {
    return text(shortLength(r), encoder);
  }

  public static Object readNVarChar(TdsStreamReader r, long version, int maxLen) throws IOException {
    return unicode(plpOrShortLength(r, version, maxLen));
  }

  public static Object readNChar(TdsStreamReader r) throws IOException {
    // Version 0 is below 7.2, so NCHAR always takes the two-byte length path and never PLP.
    return readNVarChar(r, 0, 0);
  }

  // Types with a four-byte length.

  public static Object readText(TdsStreamReader r, Encoder encoder) throws IOException {
    // The four-byte length is used directly as the byte count, and the bytes are decoded with the
    // given encoder, or Encoder.DEFAULT when it is null.
    return text(r.readBytes(r.readInt()), encoder);
  }

  public static Object readNText(TdsStreamReader r) throws IOException {
    return unicode(r.readBytes(r.readInt()));
  }

  /** Only NULL (length 0xFFFFFFFF) is read. */
  public static Object readImage(TdsStreamReader r) throws IOException {
    if (r.readInt() == -1) return null;
    throw unsupported("IMAGETYPE");
  }

  /** Only NULL (length 0) is read. */
  public static Object readVariant(TdsStreamReader r) throws IOException {
    if (r.readInt() == 0) return null;
    throw unsupported("SSVARIANTTYPE");
  }

  public static Object readUdt(TdsStreamReader r) {
    throw unsupported("UDTTYPE");
  }

  public static Object readXml(TdsStreamReader r) {
    throw unsupported("XMLTYPE");
  }
}
