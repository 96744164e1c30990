package SelroTo;

import static org.junit.jupiter.api.Assertions.*;

import bingstub.BingStandIn;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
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
    return DriverManager.getConnection("jdbc:sqlserver://127.0.0.1:" + server.getPort() + ";encrypt=false;databaseName=Bing;user=sa;password=" + password + options);
  }

  @Test
  void loginIsLoggedAndAWrongPasswordIsRefused() throws Exception
  {
    try (Connection c = connect("secret", "")) {
      assertFalse(c.isClosed());
    }
    synchronized (log) {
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
      SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("SELECT Nope FROM WebSearch WHERE SearchTerms = 'data'"));
      assertTrue(e.getMessage().contains("Nope"), e.getMessage());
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
      assertEquals("varchar", rs.getString(2));
      assertFalse(rs.next());
    }
  }
}
