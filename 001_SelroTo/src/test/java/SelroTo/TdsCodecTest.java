/*
 * Checks the TDS codec in NullLengths by writing bytes with TdsWriter and reading them back with
 * the matching reader, using the protocol version in V. roundTrip writes a type's TYPE_INFO, then
 * a value, reads both back and fails if any byte is left, so a writer and a reader that disagree
 * on a length show up as leftover bytes or a wrong value. Further tests cover column metadata and
 * the null bitmap, the refusals for unsupported types, the LOGIN7 packet, the token stream a
 * client reads after login, and the PRELOGIN, SQL batch and RPC requests a server reads.
 */
package SelroTo;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** The TDS codec: value writers and readers, LOGIN7, requests and the login answer. */
class TdsCodecTest {

  static final long V = NullLengths.tdsVersion74;

  /**
   * Lets a lambda that may throw fill a fresh writer, and bytes returns what it wrote.
   */
  interface Body { void write(TdsWriter w) throws Exception; }

  static byte[] bytes(Body body) throws Exception {
    TdsWriter w = new TdsWriter();
    body.write(w);
    return w.toByteArray();
  }

  /** TYPE_INFO and value written as a column or parameter, then read back. */
  static Object roundTrip(int type, int length, int precision, int scale, Object value) throws Exception {
    byte t = (byte) type;
    TdsStreamReader r = new TdsStreamReader(bytes(w -> {
      // The value follows its TYPE_INFO, as in a row, so readColumnValue takes its length,
      // precision and scale from the metadata just read.
      NullLengths.writeTypeInfo(w, V, t, (short) length, (byte) precision, (byte) scale, Encoder.DEFAULT);
      NullLengths.writeValue(w, V, t, Encoder.DEFAULT, length, (short) precision, (short) scale, value);
    }));
    ColumnMeta meta = NullLengths.readTypeInfo(r, V);
    Object back = NullLengths.readColumnValue(r, V, meta);
    assertFalse(r.hasRemaining(), "bytes left after type " + type);
    return back;
  }

  static Timestamp ts(String s) {
    return Timestamp.valueOf(s);
  }

  @Test
  void numbersRoundTrip() throws Exception {
    // Values come back as the column's Java type, not the type passed in: "true" becomes Boolean
    // true, "123456" an Integer, the double 1.5 a Float at four bytes and the float 2.25 a Double
    // at eight. assertEquals on Objects also needs that exact boxed type.
    assertEquals(200, roundTrip(0x30, 1, 0, 0, 200));
    assertEquals(true, roundTrip(0x32, 1, 0, 0, "true"));
    assertEquals(-2, roundTrip(0x34, 2, 0, 0, -2));
    assertEquals(123456, roundTrip(0x38, 4, 0, 0, "123456"));
    assertEquals(1L << 40, roundTrip(0x7f, 8, 0, 0, 1L << 40));
    assertEquals(1.5f, roundTrip(0x3b, 4, 0, 0, 1.5));
    assertEquals(2.25, roundTrip(0x3e, 8, 0, 0, 2.25f));
    // 0x26 reads back as an Integer at length 2 and as a Long at length 8, so the declared length
    // picks the Java type.
    assertEquals(-5, roundTrip(0x26, 2, 0, 0, -5));
    assertEquals(Long.MAX_VALUE, roundTrip(0x26, 8, 0, 0, Long.MAX_VALUE));
    assertEquals(0.5f, roundTrip(0x6d, 4, 0, 0, 0.5));
    assertEquals(1e300, roundTrip(0x6d, 8, 0, 0, 1e300));
    assertEquals(false, roundTrip(0x68, 1, 0, 0, 0));
    // BigDecimal.equals also compares scale, so -7.25 must come back with scale 2 and
    // 1234567890123 with scale 0.
    assertEquals(new BigDecimal("-7.25"), roundTrip(0x6a, 5, 10, 2, -7.25));
    assertEquals(new BigDecimal("1234567890123"), roundTrip(0x6c, 9, 18, 0, 1234567890123L));
    // The GUID is accepted in lower case and read back in upper case.
    assertEquals("6F9619FF-8B86-D011-B42D-00C04FC964FF", roundTrip(0x24, 16, 0, 0, "6f9619ff-8b86-d011-b42d-00c04fc964ff"));
    // Every nullable type here writes NULL with the same length, precision and scale and reads it
    // back as null.
    for (int type : new int[] { 0x26, 0x68, 0x6d, 0x6a, 0x24, 0x28, 0x6f }) {
      assertNull(roundTrip(type, 4, 10, 2, null), "NULL of type " + type);
    }
  }

  @Test
  void datesRoundTrip() throws Exception {
    assertEquals(ts("2024-02-29 13:14:15.123"), roundTrip(0x3d, 8, 0, 0, ts("2024-02-29 13:14:15.123")));
    // A four-byte date-time keeps only minutes, so 13:14:31 rounds up to 13:15:00.
    assertEquals(ts("2024-02-29 13:15:00"), roundTrip(0x3a, 4, 0, 0, "2024-02-29 13:14:31"));
    // The eight-byte 0x6f form keeps .997 exactly, while the four-byte form rounds 23:59:45 up to
    // midnight of the next day.
    assertEquals(ts("1999-12-31 23:59:59.997"), roundTrip(0x6f, 8, 0, 0, ts("1999-12-31 23:59:59.997")));
    assertEquals(ts("2000-01-01 00:00:00"), roundTrip(0x6f, 4, 0, 0, ts("1999-12-31 23:59:45")));
    // A date accepts either a string or a LocalDate, reads back as java.sql.Date, and reaches down
    // to year 1.
    assertEquals(java.sql.Date.valueOf("0001-01-01"), roundTrip(0x28, 3, 0, 0, "0001-01-01"));
    assertEquals(java.sql.Date.valueOf("2024-02-29"), roundTrip(0x28, 3, 0, 0, java.time.LocalDate.of(2024, 2, 29)));
    // Scale 7 is written, but java.sql.Time keeps only milliseconds, so only 13:14:15.123 is
    // compared.
    Object time = roundTrip(0x29, 5, 0, 7, ts("1970-01-01 13:14:15.1234567"));
    assertEquals(ts("1970-01-01 13:14:15.123").getTime(), ((java.sql.Time) time).getTime());
    // Scale 3 cuts .1239 to .123 rather than rounding it to .124, and scale 0 drops the .4.
    assertEquals(ts("2024-02-29 13:14:15.123"), roundTrip(0x2a, 7, 0, 3, ts("2024-02-29 13:14:15.1239")));
    assertEquals(ts("2024-02-29 13:14:15"), roundTrip(0x2a, 6, 0, 0, ts("2024-02-29 13:14:15.4")));
  }

  @Test
  void textAndBinaryRoundTrip() throws Exception {
    assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) roundTrip(0xa5, 100, 0, 0, new byte[] { 1, 2, 3 }));
    // A length of 0xffff selects the unbounded form, which must round-trip values and NULL alike.
    assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) roundTrip(0xa5, 0xffff, 0, 0, new byte[] { 1, 2, 3 }));
    assertNull(roundTrip(0xa5, 0xffff, 0, 0, null));
    // Fixed-length types pad: binary(4) with zero bytes, char(5) with spaces, and 0xef's 10 bytes
    // hold five two-byte characters, so "ab" also pads to five.
    assertArrayEquals(new byte[] { 1, 2, 0, 0 }, (byte[]) roundTrip(0xad, 4, 0, 0, new byte[] { 1, 2 }));
    assertEquals("café", roundTrip(0xa7, 50, 0, 0, "café"));
    // The 5000-character strings go through the long form, and the ü string checks that non-ASCII
    // text survives it.
    assertEquals("x".repeat(5000), roundTrip(0xa7, 0xffff, 0, 0, "x".repeat(5000)));
    assertEquals("ü".repeat(5000), roundTrip(0xe7, 0xffff, 0, 0, "ü".repeat(5000)));
    assertEquals("ab   ", roundTrip(0xaf, 5, 0, 0, "ab"));
    assertEquals("Grüße ✓", roundTrip(0xe7, 100, 0, 0, "Grüße ✓"));
    assertNull(roundTrip(0xe7, 100, 0, 0, null));
    assertEquals("ab   ", roundTrip(0xef, 10, 0, 0, "ab"));
    // A text value in a row: text pointer, timestamp, then the value.
    PacketReader text = new PacketReader(bytes(w -> NullLengths.writeValue(w, V, (byte) 0x23, Encoder.DEFAULT, Integer.MAX_VALUE, (short) 0, (short) 0, "abc")));
    assertEquals("abc", NullLengths.readValueWithNull(text, V, (byte) 0x23, Encoder.DEFAULT, Integer.MAX_VALUE, (short) 0, (short) 0));
    assertFalse(text.hasRemaining());
  }

  @Test
  void columnMetadataAndNullBitmapAreReadAsWritten() throws Exception {
    ColumnMeta varchar = new ColumnMeta();
    varchar.type = (byte) 0xa7;
    varchar.length = 200;
    varchar.collation = Encoder.DEFAULT;
    TdsStreamReader r = new TdsStreamReader(bytes(w -> {
      // A column count of 2, then one column description each; the second column carries a
      // three-part table name.
      w.writeShort(2);
      NullLengths.writeColumnInfo(w, V, null, "Title", 0, varchar, (short) 1);
      NullLengths.writeColumnInfo(w, V, new String[] { "Bing", "dbo", "WebSearch" }, "Body", 0, (byte) 0x23, (short) 0, (byte) 0, (byte) 0, (short) 1, Encoder.DEFAULT);
      // 0x81 is the null bitmap for eight columns, and 0x02 is a byte that must stay unread.
      w.writeByte(0x81);
      w.writeByte(0x02);
    }));
    ColumnMetaEntry[] columns = NullLengths.readColumnMetaData(r, V).columns;
    assertEquals("Title 200", columns[0].name + " " + columns[0].typeInfo.length);
    assertEquals("Body Bing.dbo.WebSearch", columns[1].name + " " + String.join(".", columns[1].tableName));
    boolean[] nulls = new boolean[8];
    // Flags are taken from the low bit up, so 0x81 (1000 0001) sets flags 0 and 7 and clears 1 to
    // 6; one byte serves all eight flags, which leaves the 2 unread.
    NullLengths.readBitFlags(r, nulls);
    assertTrue(nulls[0] && nulls[7] && !nulls[1]);
    assertEquals(2, r.readUnsignedByte());
  }

  static void fails(String message, Executable call) {
    // Passes when the call throws a TdsException whose message contains the given text, and
    // reports the message otherwise.
    Throwable e = assertThrows(TdsException.class, call);
    assertTrue(e.getMessage().contains(message), e.getMessage());
  }

  @Test
  void unsupportedTypesAndValuesAreRefused() throws Exception {
    TdsWriter w = new TdsWriter();
    fails("MONEY is not supported.", () -> NullLengths.writeValue(w, V, (byte) 0x3c, null, 8, (short) 0, (short) 0, 1));
    fails("DECIMALTYPE and NUMERICTYPE is not supported.", () -> NullLengths.writeValue(w, V, (byte) 0x37, null, 8, (short) 0, (short) 0, 1));
    fails("XMLTYPE is not supported.", () -> NullLengths.writeValue(w, V, (byte) 0xf1, null, 8, (short) 0, (short) 0, "<a/>"));
    // INT1 does not take NULL, and an int of length 3 is refused.
    fails("A null value is not allowed for INT1.", () -> NullLengths.writeValue(w, V, (byte) 0x30, null, 1, (short) 0, (short) 0, null));
    fails("int(3) is not supported.", () -> NullLengths.writeValue(w, V, (byte) 0x26, null, 3, (short) 0, (short) 0, 1));
    fails("Cannot convert 'x' to a number.", () -> NullLengths.writeValue(w, V, (byte) 0x38, null, 4, (short) 0, (short) 0, "x"));
    fails("The data type UDTTYPE is not supported.", () -> NullLengths.writeTypeInfo(w, V, (byte) 0xf0, (short) 0, (byte) 0, (byte) 0, null));
    fails("Unknown data type 0x11.", () -> NullLengths.writeTypeInfo(w, V, (byte) 0x11, (short) 0, (byte) 0, (byte) 0, null));
    fails("The data type IMAGETYPE is not supported.", () -> NullLengths.readTypeInfo(new TdsStreamReader(new byte[] { 0x22 }), V));
    assertEquals(20, assertThrows(TdsException.class, () -> ParameterWriter.writeMoney(w, null)).getCode());
    // The unsupported types still write their NULL.
    w.reset();
    NullLengths.writeValue(w, V, (byte) 0x22, null, 0, (short) 0, (short) 0, null);
    NullLengths.writeValue(w, V, (byte) 0x62, null, 0, (short) 0, (short) 0, null);
    // The NULL for 0x22 is four 0xff bytes, and the NULL for 0x62 is four zero bytes.
    assertArrayEquals(new byte[] { -1, -1, -1, -1, 0, 0, 0, 0 }, w.toByteArray());
  }

  @Test
  void login7WriterAndReaderAgree() throws Exception {
    byte[] lcid = { 9, 4, 0, 0 }, mac = { 1, 2, 3, 4, 5, 6 };
    // Every field gets a distinct value, so each check below can only match its own slot.
    byte[] login = bytes(w -> NullLengths.writeLoginPacket(w, V, 4096, 7, 0, 42, (byte) 0xe0, (byte) 3, (byte) 0, (byte) 0,
        -60, lcid, "host", "sa", "h9xY!Pw", "app", "127.0.0.1", "lib", "us_english", "db1", mac));
    ServerInfo in = NullLengths.readLogin7(new PacketReader(login));
    // length is the packet's own total-length field and must equal the number of bytes written.
    assertEquals(login.length, in.length);
    assertEquals((int) V, in.tdsVersion);
    assertEquals(4096, in.packetSize);
    assertEquals(-60, in.clientTimeZone);
    assertArrayEquals(lcid, in.clientLcid);
    assertArrayEquals(mac, in.clientId);
    assertEquals("host sa h9xY!Pw app 127.0.0.1 lib us_english db1", String.join(" ", in.hostName, in.userName,
        in.password, in.appName, in.serverName, in.libraryName, in.language, in.database));
    // No new password was written, so the change-password field reads as empty.
    assertEquals("", in.changePassword);
  }

  @Test
  void clientReadsTheLoginAnswer() throws Exception {
    byte[] ok = bytes(w -> {
      // A login answer as a server sends it: database change, collation change, an info message,
      // LOGINACK and DONE.
      NullLengths.writeStringPair(w, NullLengths.envDatabase, "db1", "master");
      // The leading 5 is read as the length of the new value, so the token holds only the five
      // bytes after it.
      NullLengths.writeBytePair(w, NullLengths.envSqlCollation, new byte[] { 5, 9, 4, (byte) 0xd0, 0, 0 }, new byte[] { 0 });
      NullLengths.writeInfo(w, V, 5701, (byte) 2, (byte) 0, "Changed database context to 'db1'.", "srv", "", 1);
      NullLengths.writeLoginAck(w, V, (byte) 1, "Back end", 0x01020304);
      NullLengths.writeDone(w, V, (short) 0, (short) 0, 0);
    });
    List<Token> tokens = new ArrayList<>();
    // With null as its first argument, parseTokens appends the tokens in stream order, which the
    // indexed casts below rely on.
    NullLengths.parseTokens(null, new TdsStreamReader(ok), tokens, V);
    // Tokens the client does not keep are passed over whole: charset ENVCHANGE, TABNAME, SESSIONSTATE.
    byte[] skipped = bytes(w -> {
      NullLengths.writeStringPair(w, (byte) 3, "iso_1", "");
      NullLengths.writeTableNames(w, V, new String[] { "dbo", "t" });
      // 0xe4 is followed by an int length, here 2, and that many bytes; the reader has to skip by
      // that length to reach the LOGINACK in the answer appended after it.
      w.writeByte(0xe4);
      w.writeInt(2);
      w.writeShort(0xaaaa);
      w.writeBytes(ok);
    });
    assertEquals("Back end", NullLengths.parseResponse(new TdsStreamReader(skipped), V).loginAck.progName);
    EnvChangeToken db = (EnvChangeToken) tokens.get(0);
    assertEquals("db1 master", db.newValue + " " + db.oldValue);
    assertArrayEquals(new byte[] { 9, 4, (byte) 0xd0, 0, 0 }, (byte[]) ((EnvChangeToken) tokens.get(1)).newValue);
    assertEquals(5701, ((InfoToken) tokens.get(2)).number);
    // parseResponse folds the tokens into one result, with no error and the LOGINACK fields.
    ParseResult result = NullLengths.parseResponse(new TdsStreamReader(ok), V);
    assertNull(result.error);
    assertEquals("Back end", result.loginAck.progName);
    assertEquals(Integer.reverseBytes((int) V), result.loginAck.tdsVersion); // sent as the spec's 0x74000004

    byte[] refused = bytes(w -> {
      // A refused login: error 18456 at severity 14 with the login-failed text, then DONE with the
      // error flag.
      NullLengths.writeError(w, V, 18456, (byte) 1, (byte) 14, LoginMessages.loginFailedMessage("sa"), "srv", "", 1);
      NullLengths.writeDone(w, V, NullLengths.doneError, (short) 0, 0);
    });
    // For the refused login, parseResponse returns the error token instead of throwing.
    ErrorToken error = NullLengths.parseResponse(new TdsStreamReader(refused), V).error;
    assertEquals("18456 14 Login failed for user 'sa'.", error.number + " " + error.severity + " " + error.message);

    DriverException e = assertThrows(DriverException.class,
        () -> NullLengths.parseResponse(new TdsStreamReader(new byte[] { (byte) 0x81, 0, 0 }), V));
    // 0x81 read as a signed byte is -127, which is how the message names it.
    assertTrue(e.getMessage().contains("The token type -127 is not supported."), e.getMessage());
  }

  /**
   * The ALL_HEADERS block that starts a batch or RPC: a total length of 22, which is its own 4
   * bytes plus one 18-byte header made of a 4-byte length, a 2-byte type, an 8-byte value and a
   * 4-byte count.
   */
  static void allHeaders(TdsWriter w) throws Exception {
    w.writeInt(22);
    w.writeInt(18);
    w.writeShort(2);
    w.writeLong(0);
    w.writeInt(1);
  }

  @Test
  void serverReadsPreloginBatchAndRpc() throws Exception {
    byte[] prelogin = bytes(w -> {
      // Each option is a type, an offset and a length. Three 5-byte entries plus the one-byte 0xff
      // terminator put the data at 16, so option 0 spans bytes 16 to 21, option 1 is byte 22, and
      // option 3 spans bytes 23 to 26.
      for (int[] option : new int[][] { { 0, 16, 6 }, { 1, 22, 1 }, { 3, 23, 4 }, { -1 } }) {
        w.writeByte(option[0]);
        if (option.length > 1) { w.writeShortBigEndian(option[1]); w.writeShortBigEndian(option[2]); }
      }
      // Option 0's six bytes are a big-endian version (0x0c000000 = 201326592) and a two-byte
      // zero; then come the encryption byte and the big-endian thread id 77.
      w.writeIntBigEndian(0x0c000000);
      w.writeShort(0);
      w.writeByte(NullLengths.encryptOff);
      w.writeIntBigEndian(77);
    });
    SessionSettings settings = NullLengths.readPrelogin(new PacketReader(prelogin));
    assertEquals("201326592 0 77", settings.version + " " + settings.encryption + " " + settings.threadId);
    byte[] answer = bytes(w -> NullLengths.writePrelogin(w, 0x10000000, (short) 0, false));
    assertEquals(NullLengths.encryptNotSupported, answer[32]); // no TLS, not even for the login

    // A SQL batch is ALL_HEADERS followed by the statement text, and readSqlBatch returns the rest
    // of the packet as that text.
    RowHeader batch = NullLengths.readSqlBatch(new PacketReader(bytes(w -> {
      allHeaders(w);
      w.writeString("SELECT 1");
    })));
    assertEquals("SELECT 1", batch.text);

    ResultSetMeta rpc = NullLengths.readRpcRequest(new PacketReader(bytes(w -> {
      allHeaders(w);
      // This marker stands where a procedure name would go, so the next short is a numeric id,
      // procIdCursorOpen, which reads back as 2; the 0 after it is the option flags.
      w.writeBytes(NullLengths.nullTwoBytesAlt);
      w.writeShort(NullLengths.procIdCursorOpen);
      w.writeShort(0);
      // Each parameter is a name, a status byte, TYPE_INFO and a value: the first is unnamed, by
      // reference and NULL, and the second is @stmt with the statement text.
      ParameterWriter.writeBVarChar(w, "");
      w.writeByte(NullLengths.paramByReference);
      NullLengths.writeTypeInfo(w, V, NullLengths.typeIntN, (short) 4, (byte) 0, (byte) 0, null);
      ParameterWriter.writeIntN(w, 4, (short) 0, (short) 0, null);
      ParameterWriter.writeBVarChar(w, "@stmt");
      w.writeByte(0);
      NullLengths.writeTypeInfo(w, V, NullLengths.typeNVarChar, (short) 8000, (byte) 0, (byte) 0, Encoder.DEFAULT);
      ParameterWriter.writeNVarChar(w, V, 8000, (short) 0, (short) 0, "SELECT * FROM t");
    })), V);
    assertEquals(2, rpc.procId);
    assertEquals(2, rpc.parameters.length);
    assertEquals("", rpc.parameters[0].name);
    assertNull(rpc.parameters[0].value);
    assertEquals("@stmt=SELECT * FROM t", rpc.parameters[1].name + "=" + rpc.parameters[1].value);
  }
}
