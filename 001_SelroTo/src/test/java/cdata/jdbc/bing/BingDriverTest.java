package cdata.jdbc.bing;

import static org.junit.jupiter.api.Assertions.*;

import bingstub.BingStandIn;
import java.sql.*;
import java.util.*;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The JDBC driver through DriverManager against the Bing stand-in. */
class BingDriverTest {

  /**
   * Shared by all tests: it is started once in start and stopped once in stop, so no test may stop
   * it itself.
   */
  static BingStandIn bing;
  static String url;

  @BeforeAll
  static void start() throws Exception {
    bing = BingStandIn.start(0, BingStandIn.DEFAULT_KEY, false);
    // The BaseURL setting is quoted inside Other so that the whole inner setting stays one value
    // of Other.
    url = "jdbc:bing:ApiKey=" + BingStandIn.DEFAULT_KEY + ";Other=\"BaseURL=" + bing.baseUrl() + "\"";
  }

  @AfterAll
  static void stop() {
    bing.stop();
  }

  /**
   * Reads every row, with labels taken from the result metadata in column order, which
   * LinkedHashMap keeps. The rows are copied out before try-with-resources closes the connection.
   */
  static List<Map<String, Object>> query(String sql) throws SQLException {
    try (Connection c = DriverManager.getConnection(url)) {
      ResultSet rs = c.createStatement().executeQuery(sql);
      List<Map<String, Object>> rows = new ArrayList<>();
      while (rs.next()) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
        rows.add(row);
      }
      return rows;
    }
  }

  /**
   * Gives the message of the SQLException that the query must throw; any other outcome fails the
   * test.
   */
  static String error(String sql) {
    return assertThrows(SQLException.class, () -> query(sql)).getMessage();
  }

  @Test
  void urlsAreAcceptedByPrefixInAnyCase() throws Exception {
    // The prefix is matched without regard to case, and the jdbc:cdata:bing: form is accepted as
    // well.
    Driver d = DriverManager.getDriver("JDBC:Bing:");
    assertInstanceOf(BingDriver.class, d);
    assertTrue(d.acceptsURL("jdbc:CDATA:bing:ApiKey=x"));
    assertFalse(d.acceptsURL("jdbc:mysql://localhost/x"));
    // A URL meant for another driver gives null from connect rather than an exception, as the JDBC
    // contract asks.
    assertNull(d.connect("jdbc:mysql://localhost/x", new Properties()));
    assertEquals("", BingDriver.getRTK());
  }

  @Test
  void urlSettingsOverrideProperties() throws Exception {
    Properties p = new Properties();
    // Property names are matched loosely: 'Api Key' with a space and lower-case 'other' still
    // reach ApiKey and Other.
    p.put("Api Key", BingStandIn.DEFAULT_KEY);
    p.put("other", "BaseURL=" + bing.baseUrl());
    assertNotNull(DriverManager.getConnection("jdbc:bing:", p));
    // ApiKey in the URL replaces the property, and the wrong key is refused while connecting, as a
    // DriverSQLException.
    SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:bing:ApiKey=wrong", p));
    assertInstanceOf(SelroTo.DriverSQLException.class, e);
    assertTrue(e.getMessage().contains("refused"), e.getMessage());
    // getPropertyInfo lists ApiKey first under its canonical name. Single quotes let a value hold
    // a semicolon, so APIKEY='a;b' yields a;b.
    DriverPropertyInfo key = new BingDriver().getPropertyInfo("jdbc:bing:APIKEY='a;b'", p)[0];
    assertEquals("ApiKey", key.name);
    assertEquals("a;b", key.value);
    assertTrue(key.required);
    Properties canonical = new Properties();
    canonical.put("ApiKey", "k");
    assertEquals("k", new BingDriver().getPropertyInfo("jdbc:bing:", canonical)[0].value);
  }

  @Test
  void withoutConnectOnOpenAWrongKeyFailsOnlyAtTheQuery() throws Exception {
    Connection c = DriverManager.getConnection("jdbc:bing:ApiKey=wrong;ConnectOnOpen=false;Other='BaseURL=" + bing.baseUrl() + "'");
    SQLException e = assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT * FROM WebSearch WHERE SearchTerms = 'data'"));
    assertTrue(e.getMessage().contains("401"), e.getMessage());
  }

  @Test
  void eachTableGivesRowsWithMappedColumns() throws Exception {
    // For each table, one column that that table's rows fill; it is checked to be non-null on
    // three rows, and SearchTerms is echoed back as a column.
    Map<String, String> mapped = Map.of("ImageSearch", "Size", "NewsSearch", "ProviderName", "VideoSearch", "Publisher",
        "WebSearch", "Title", "Search", "SearchType");
    for (Map.Entry<String, String> t : mapped.entrySet()) {
      List<Map<String, Object>> rows = query("SELECT * FROM " + t.getKey() + " WHERE SearchTerms = 'river' LIMIT 3");
      assertEquals(3, rows.size(), t.getKey());
      for (Map<String, Object> row : rows) {
        assertEquals("river", row.get("SearchTerms"));
        assertNotNull(row.get(t.getValue()), t.getKey() + "." + t.getValue());
      }
    }
    Map<String, Object> image = query("SELECT Width, DatePublished, Title FROM ImageSearch WHERE SearchTerms = 'river' LIMIT 1").get(0);
    assertInstanceOf(Integer.class, image.get("Width"));
    assertInstanceOf(Timestamp.class, image.get("DatePublished"));
    assertTrue(image.get("Title").toString().toLowerCase().contains("river"));
    try (Connection c = DriverManager.getConnection(url)) {
      ResultSet none = c.createStatement().executeQuery("SELECT Title FROM WebSearch WHERE SearchTerms = 'zebra'");
      assertFalse(none.next());
      assertFalse(none.next());
      assertEquals("Title", none.getMetaData().getColumnLabel(1));
    }
  }

  @Test
  void inputsGoToTheRequestAndOtherConditionsFilterTheRows() throws Exception {
    List<Map<String, Object>> rows = query("SELECT SearchType, URL FROM Search WHERE SearchTerms = 'data' AND SearchType = 'News'"
        + " AND Market = 'en-GB' AND URL LIKE '%cloud%' ORDER BY URL DESC");
    assertFalse(rows.isEmpty());
    String last = null;
    for (Map<String, Object> row : rows) {
      assertEquals("News", row.get("SearchType"));
      String u = (String) row.get("URL");
      assertTrue(u.contains("cloud") && u.contains("/en-gb/"), u);
      assertTrue(last == null || last.compareTo(u) >= 0);
      last = u;
    }
    String news = (String) query("SELECT URL FROM NewsSearch WHERE SearchTerms = 'data' AND Market = 'en-GB' LIMIT 1").get(0).get("URL");
    assertTrue(news.contains("/en-gb/"), news);
  }

  @Test
  void aLimitAboveOnePageFollowsTheNextPage() throws Exception {
    // 120 rows take more than one page, and a set of 120 distinct rows shows that no row repeats
    // across pages.
    List<Map<String, Object>> rows = query("SELECT ContentUrl FROM ImageSearch WHERE SearchTerms = 'data' LIMIT 120");
    assertEquals(120, rows.size());
    assertEquals(120, new HashSet<>(rows).size());
    // OFFSET 100 with LIMIT 20 still yields the full 20 rows.
    assertEquals(20, query("SELECT ContentUrl FROM ImageSearch WHERE SearchTerms = 'data' LIMIT 20 OFFSET 100").size());
  }

  @Test
  void functionsInQueries() throws Exception {
    // Literal and per-row functions share one query, and REPLICATE(Title, 2) is evaluated on each
    // row. TIMEFROMPARTS returns a string: here 9, 5, 7 with fraction 12 at precision 4 is written
    // as 9:5:7.1200.
    Map<String, Object> row = query("SELECT NCHAR(65) a, REPLICATE('ab', 3) r, CURRENT_TIMESTAMP t, TIMEFROMPARTS(9, 5, 7, 12, 4) f,"
        + " REPLICATE(Title, 2) twice, Title FROM WebSearch WHERE SearchTerms = 'data' LIMIT 1").get(0);
    assertEquals("A", row.get("a"));
    assertEquals("ababab", row.get("r"));
    assertInstanceOf(Timestamp.class, row.get("t"));
    assertEquals("9:5:7.1200", row.get("f"));
    assertEquals(row.get("Title").toString() + row.get("Title"), row.get("twice"));
    // NCHAR with a code beyond the char range, such as 70000, gives null rather than an error, and
    // a query with no FROM still returns one row.
    assertNull(query("SELECT NCHAR(70000) n").get(0).get("n"));
    // A wrong argument count, type or range fails with the function's own message, which the
    // SQLException carries unchanged.
    assertEquals("You must set one parameter.", error("SELECT NCHAR(1, 2)"));
    assertEquals("You must provide a positive number for the repeat count.", error("SELECT REPLICATE('a', 'x')"));
    assertEquals("The function TIMEFROMPARTS takes 5 argument(s).", error("SELECT TIMEFROMPARTS(1, 2)"));
    assertEquals("Value of minute does not fall into the valid range.", error("SELECT TIMEFROMPARTS(1, 60, 0, 0, 0)"));
    assertEquals("Precision parameter is not valid.", error("SELECT TIMEFROMPARTS(1, 2, 3, 4, 'p')"));
  }

  @Test
  void metadataListsTheScriptsTablesAndColumns() throws Exception {
    try (Connection c = DriverManager.getConnection(url)) {
      DatabaseMetaData md = c.getMetaData();
      Set<String> tables = new TreeSet<>();
      // The tables are the five search tables plus Sys_Connect; the TreeSet makes the comparison
      // ignore order.
      ResultSet rs = md.getTables(null, null, "%", null);
      while (rs.next()) tables.add(rs.getString("TABLE_NAME"));
      assertEquals(new TreeSet<>(List.of("ImageSearch", "NewsSearch", "Search", "Sys_Connect", "VideoSearch", "WebSearch")), tables);
      Map<String, String> types = new LinkedHashMap<>();
      rs = md.getColumns(null, null, "VideoSearch", null);
      while (rs.next()) types.put(rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME") + rs.getInt("ORDINAL_POSITION"));
      assertEquals("VARCHAR1", types.get("SearchTerms"));
      assertEquals("INTEGER7", types.get("RunTime"));
      assertEquals("TIMESTAMP8", types.get("DatePublished"));
      assertEquals(13, types.size());
    }
  }

  @Test
  void errorsNameTheirCause() {
    assertTrue(error("SELECT * FROM WebSearch").contains("Required parameter is missing"));
    assertTrue(error("SELECT * FROM NoSuchTable").contains("NoSuchTable"));
    assertTrue(error("SELECT Nope FROM WebSearch WHERE SearchTerms = 'data'").contains("Nope"));
  }
}
