package SelroTo;

import static org.junit.jupiter.api.Assertions.*;

import bingstub.BingStandIn;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The TDS service over the Bing stand-in, reached with mssql-jdbc. */
class TdsServerTest
{
  static BingStandIn bing;
  static TdsServer server;
  static final List<String> log = new ArrayList<>();

  @BeforeAll
  static void start() throws Exception
  {
    bing = BingStandIn.start(0, BingStandIn.DEFAULT_KEY, false);
    server = TdsServer.start(0, "sa", "secret", "jdbc:bing:ApiKey=" + BingStandIn.DEFAULT_KEY + ";Other=\"BaseURL=" + bing.baseUrl() + "\"");
    ClientSession.LOG.addHandler(new Handler() {
      // Server threads log while the test thread reads the list, so both sides lock on it.
      public void publish(LogRecord r) { synchronized (log) { log.add(r.getMessage()); } }
      public void flush() {}
      public void close() {}
    });
  }

  @AfterAll
  static void stop() throws Exception
  {
    server.stop();
    bing.stop();
  }

  static Connection connect(String password, String options) throws SQLException
  {
    // encrypt=false matches a server that offers no encryption, and options is appended as further
    // connection properties.
    return DriverManager.getConnection("jdbc:sqlserver://127.0.0.1:" + server.getPort() + ";encrypt=false;databaseName=Bing;user=sa;password=" + password + options);
  }

  @Test
  void loginIsLoggedAndAWrongPasswordIsRefused() throws Exception
  {
    try (Connection c = connect("secret", "")) {
      assertEquals("Bing", c.getCatalog());
    }
    synchronized (log) {
      // A successful login is logged with the user name and the client's address.
      assertTrue(log.stream().anyMatch(m -> m.startsWith("User sa connected from 127.0.0.1:")), log.toString());
    }
    SQLException e = assertThrows(SQLException.class, () -> connect("wrong", ""));
    assertTrue(e.getMessage().contains("Login failed for user 'sa'."), e.getMessage());
  }

  @Test
  void batchStreamsRowsAndAFailingQueryLeavesTheSessionUsable() throws Exception
  {
    try (Connection c = connect("secret", ""); Statement s = c.createStatement())
    {
      // LIMIT 3 caps the rows, and REPLICATE('ab', 2) is computed for each row as abab.
      ResultSet rs = s.executeQuery("SELECT Title, URL, REPLICATE('ab', 2) AS R FROM WebSearch WHERE SearchTerms = 'data' LIMIT 3");
      assertEquals("Title", rs.getMetaData().getColumnName(1));
      int n = 0;
      while (rs.next())
      {
        assertTrue(rs.getString(1).toLowerCase().contains("data"), rs.getString(1));
        assertEquals("abab", rs.getString(3));
        n++;
      }
      assertEquals(3, n);
      // After this error and the SET, the same statement still runs queries, so a failed query
      // does not end the session.
      SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("SELECT Nope FROM WebSearch WHERE SearchTerms = 'data'"));
      assertTrue(e.getMessage().contains("Nope"), e.getMessage());
      s.execute("SET TRANSACTION ISOLATION LEVEL READ COMMITTED");
      // The database part of a three-part name is checked: Nope is refused while Bing resolves.
      e = assertThrows(SQLException.class, () -> s.executeQuery("SELECT Title FROM [Nope].[dbo].[WebSearch]"));
      assertTrue(e.getMessage().contains("The database 'Nope' doesn't exist."), e.getMessage());
      rs = s.executeQuery("SELECT TOP 1 Title FROM [Bing].[dbo].[NewsSearch] WHERE SearchTerms = 'cloud'");
      assertTrue(rs.next());
    }
  }

  @Test
  void informationSchemaListsTheDatabasesTablesAndColumns() throws Exception
  {
    try (Connection c = connect("secret", ""); Statement s = c.createStatement())
    {
      ResultSet rs = s.executeQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_CATALOG = 'Bing' ORDER BY TABLE_NAME");
      List<String> tables = new ArrayList<>();
      while (rs.next()) {
        tables.add(rs.getString(1));
      }
      assertTrue(tables.containsAll(List.of("ImageSearch", "NewsSearch", "VideoSearch", "WebSearch", "Search")), tables.toString());
      rs = s.executeQuery("SELECT COLUMN_NAME, DATA_TYPE, ORDINAL_POSITION FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'WebSearch' AND COLUMN_NAME = 'Title'");
      assertTrue(rs.next());
      // The column metadata reports Title as varchar, and the name filter leaves exactly one row.
      assertEquals("varchar", rs.getString(2));
      assertFalse(rs.next());
      SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES"));
      assertTrue(e.getMessage().contains("Unknown function: COUNT(*)."), e.getMessage());
      e = assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM INFORMATION_SCHEMA.VIEWS"));
      assertTrue(e.getMessage().contains("Invalid object name 'INFORMATION_SCHEMA.VIEWS'."), e.getMessage());
    }
  }

  @Test
  void serverCursorFetchesFirstAndItsWritesReachTheDataSource() throws Exception
  {
    // A scroll-sensitive, updatable statement makes mssql-jdbc read the rows through a server
    // cursor, so first() and the update calls go through cursor requests.
    try (Connection c = connect("secret", ""); Statement s = c.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE))
    {
      ResultSet rs = s.executeQuery("SELECT Title, URL FROM WebSearch WHERE SearchTerms = 'data'");
      assertTrue(rs.first());
      // titles() runs the same query on a separate connection, so the cursor's first row must
      // match the first title.
      assertEquals(titles().get(0), rs.getString(1));
      rs.updateString("Title", "changed");
      // Writes through the cursor reach the server, which refuses them because the tables are
      // read-only; an insert fails the same way.
      SQLException e = assertThrows(SQLException.class, rs::updateRow);
      assertTrue(e.getMessage().contains("The Bing tables are read-only"), e.getMessage());
      rs.moveToInsertRow();
      rs.updateString("Title", "new");
      e = assertThrows(SQLException.class, rs::insertRow);
      assertTrue(e.getMessage().contains("The Bing tables are read-only"), e.getMessage());
      rs.close();
    }
  }

  /** sp_cursorfetch ABSOLUTE and the row-count info fetch, which mssql-jdbc does not send, from a client of NullLengths' writers. */
  @Test
  void rawClientFetchesAbsoluteAndRowCountInfo() throws Exception
  {
    try (Socket socket = new Socket("127.0.0.1", server.getPort()))
    {
      DataInputStream in = new DataInputStream(socket.getInputStream());
      OutputStream out = socket.getOutputStream();
      long v = NullLengths.tdsVersion74;
      // Packet types 0x12 and 0x10 carry PRELOGIN and LOGIN7, and the answer to the login must
      // contain a LOGINACK.
      exchange(in, out, 0x12, w -> NullLengths.writePrelogin(w, 0x10000000, (short)0, false));
      byte[] login = exchange(in, out, 0x10, w -> NullLengths.writeLoginPacket(w, v, 4096, 7, 0, 1, (byte)0xe0, (byte)3, (byte)0, (byte)0,
        0, new byte[4], "host", "sa", "secret", "app", "127.0.0.1", "lib", "us_english", "Bing", new byte[6]));
      assertNotNull(NullLengths.parseResponse(new PacketReader(login), v).loginAck);
      // Procedure 2 opens a cursor on the query with a handle, the statement and three int
      // options, and the handle comes back as return value 0.
      int cursor = returnValue(rpc(in, out, 2, 0, "SELECT Title, URL FROM WebSearch WHERE SearchTerms = 'data'", 1, 4, 0), 0);
      // Procedure 7 fetches on that handle at absolute position 3 for one row, so the reply holds
      // the third title and not the second; the reply is decoded as UTF-16LE so the titles can be
      // found as text.
      byte[] third = rpc(in, out, 7, cursor, CursorHandler.FETCH_ABSOLUTE, 3, 1);
      String text = new String(third, StandardCharsets.UTF_16LE);
      assertTrue(text.contains(titles().get(2)) && !text.contains(titles().get(1)), text);
      // The info fetch sends 3 and 7 and expects both back, as return values 0 and 1.
      byte[] info = rpc(in, out, 7, cursor, CursorHandler.FETCH_INFO, 3, 7);
      assertEquals(3, returnValue(info, 0));
      assertEquals(7, returnValue(info, 1));
    }
  }

  @Test
  void nothingRunsBeforeALogin() throws Exception
  {
    try (Socket socket = new Socket("127.0.0.1", server.getPort()))
    {
      // A batch (type 1) sent before any login makes the server close the socket, so reading the
      // reply header hits end of stream.
      assertThrows(EOFException.class, () -> exchange(new DataInputStream(socket.getInputStream()), socket.getOutputStream(), 1, w -> {
        TdsCodecTest.allHeaders(w);
        w.writeString("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES");
      }));
    }
  }

  /**
   * Opens its own connection, so callers can compare against the first three titles while their
   * own session stays open.
   */
  static List<String> titles() throws SQLException
  {
    List<String> titles = new ArrayList<>();
    try (Connection c = connect("secret", ""); ResultSet rs = c.createStatement().executeQuery("SELECT Title FROM WebSearch WHERE SearchTerms = 'data' LIMIT 3")) {
      while (rs.next()) {
        titles.add(rs.getString(1));
      }
    }
    return titles;
  }

  /** Sends one request packet and reads the reply's packets. */
  static byte[] exchange(DataInputStream in, OutputStream out, int type, TdsCodecTest.Body body) throws Exception
  {
    byte[] request = TdsCodecTest.bytes(body);
    // The request goes out as one packet, while the reply may span several.
    out.write(NullLengths.buildPacket((short)type, (short)1, (short)0, (short)1, request, request.length));
    ByteArrayOutputStream reply = new ByteArrayOutputStream();
    for (boolean last = false; !last; )
    {
      byte[] header = new byte[8];
      in.readFully(header);
      // Bit 0 of the status byte marks the last packet of the reply.
      last = (header[1] & 1) != 0;
      // Bytes 2 and 3 hold the big-endian packet length, which includes the 8-byte header, so a
      // length of 0x0010 leaves 8 payload bytes.
      byte[] payload = new byte[((header[2] & 0xff) << 8 | (header[3] & 0xff)) - 8];
      in.readFully(payload);
      reply.write(payload);
    }
    return reply.toByteArray();
  }

  /** An RPC of a procedure id with unnamed int and nvarchar parameters. */
  static byte[] rpc(DataInputStream in, OutputStream out, int procId, Object... values) throws Exception
  {
    return exchange(in, out, 3, w -> {
      TdsCodecTest.allHeaders(w);
      // 0xffff in the name-length slot means a numeric procedure id follows, and the 0 after it is
      // the option flags.
      w.writeShort(0xffff); w.writeShort(procId); w.writeShort(0);
      for (Object value : values)
      {
        // Ints are sent as 4-byte INTN, and strings as nvarchar(8000) with the default collation.
        ColumnMeta meta = TdsType.intType((short)4);
        if (value instanceof String)
        {
          meta = new ColumnMeta();
          meta.type = NullLengths.typeNVarChar;
          meta.length = 8000;
          meta.collation = Encoder.DEFAULT;
        }
        // An empty name and then status 0, so each parameter is unnamed and not by reference.
        w.writeByte(0);
        w.writeByte(0);
        NullLengths.writeColumnMeta(w, NullLengths.tdsVersion74, meta);
        NullLengths.writeValueFromMeta(w, NullLengths.tdsVersion74, meta, value);
      }
    });
  }

  /** The int value of the RETURNVALUE token with the ordinal (unnamed, INTN 4). */
  static int returnValue(byte[] reply, int ordinal)
  {
    byte[] token = { (byte)0xac, (byte)ordinal, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0x26, 4, 4 };
    // The search starts where the token and its four value bytes still fit inside the reply and
    // runs backwards, so the last match wins.
    for (int i = reply.length - token.length - 4; i >= 0; i--) {
      if (Arrays.equals(Arrays.copyOfRange(reply, i, i + token.length), token)) {
        return ByteBuffer.wrap(reply, i + token.length, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
      }
    }
    throw new AssertionError("no RETURNVALUE " + ordinal);
  }
}
