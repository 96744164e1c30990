package SelroTo;

import static org.junit.jupiter.api.Assertions.*;

import bingstub.BingStandIn;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The table scripts run through the engine against the Bing stand-in. */
class TableScriptTest {
  private static BingStandIn bing;

  @BeforeAll
  static void start() throws Exception {
    bing = BingStandIn.start(0, BingStandIn.DEFAULT_KEY, false);
  }

  @AfterAll
  static void stop() {
    bing.stop();
  }

  private static Map<String, String> params(TableScript script, String terms, String key, String limit) {
    // The map is copied into a HashMap because Map.of is immutable and puts follow; the url is
    // built from these terms before the key and limit are added.
    Map<String, String> p = new HashMap<String, String>(Map.of("SearchTerms", terms, "Market", "en-US"));
    p.put("url", script.requestUrl(bing.baseUrl(), p));
    p.put("ApiKey", key);
    p.put("limit", limit);
    return p;
  }

  @Test
  void infoGivesColumnsAndInputs() throws Exception {
    // A lower-case name still finds the table titled NewsSearch.
    TableScript news = TableScript.forTable("newssearch");
    assertEquals("NewsSearch", news.getTitle());
    ScriptColumn terms = news.getColumns().get(0), provider = news.getColumns().get(7);
    assertEquals("SearchTerms", terms.getName());
    assertTrue(terms.isMirrorOutput());
    assertEquals("q", terms.getUrlName());
    assertEquals("Provider_Name", provider.getSelectName());
    assertEquals("datetime", news.getColumns().get(5).getType());
    assertEquals(List.of("Strict", "Moderate", "Off"), news.getInputs().get(1).getValues());
    // The names come back in alphabetical order, and Sys_Connect is listed among the search
    // tables.
    assertEquals(List.of("ImageSearch", "NewsSearch", "Search", "Sys_Connect", "VideoSearch", "WebSearch"),
        List.of(TableScript.getTableNames()));
    assertEquals("rsb:script", assertThrows(RssbusBaseException.class, () -> TableScript.forTable("Nope")).getCode());
  }

  @Test
  void eachSearchTableGivesRowsWithTheMappedColumns() throws Exception {
    // Each table maps to a column and a text that this column must contain in the first row, which
    // shows that the table's own column mapping was applied.
    Map<String, String[]> expect = Map.of(
        "ImageSearch", new String[] {"Size", " B"}, "NewsSearch", new String[] {"ProviderName", " news"},
        "VideoSearch", new String[] {"Publisher", " studio"}, "WebSearch", new String[] {"DisplayUrl", "www.river"},
        "Search", new String[] {"SearchType", "Images"});
    for (Map.Entry<String, String[]> e : expect.entrySet()) {
      TableScript script = TableScript.forTable(e.getKey());
      // A limit of 5 must give exactly five rows, with the search terms mirrored back into each
      // row.
      List<Map<String, String>> rows = script.run(params(script, "river", BingStandIn.DEFAULT_KEY, "5")).getRows();
      assertEquals(5, rows.size(), e.getKey());
      Map<String, String> row = rows.get(0);
      assertEquals("river", row.get("SearchTerms"));
      assertTrue(row.get("Title").toLowerCase().contains("river"), e.getKey() + row);
      assertTrue(row.get(e.getValue()[0]).contains(e.getValue()[1]), e.getKey() + row);
    }
  }

  @Test
  void followsTheNextPageLink() throws Exception {
    TableScript images = TableScript.forTable("ImageSearch");
    // A limit of 150 is served as a first page of 100 rows and a second page of 50, and the next
    // link is the url with the offset 100 appended after a bar.
    Map<String, String> p = params(images, "data", BingStandIn.DEFAULT_KEY, "150");
    ScriptResult first = images.run(p);
    assertEquals(100, first.getRows().size());
    assertEquals(p.get("url") + "|100", first.getNext());
    // Rows@Next carries the link back, so the second run starts at that offset; it ends with no
    // further link and with rows that differ from the first page.
    p.put("Rows@Next", first.getNext());
    ScriptResult second = images.run(p);
    assertEquals(50, second.getRows().size());
    assertNull(second.getNext());
    assertFalse(first.getRows().contains(second.getRows().get(0)));
  }

  @Test
  void aRefusedKeyIsAnError() throws Exception {
    TableScript web = TableScript.forTable("WebSearch");
    RssbusBaseException ex = assertThrows(RssbusBaseException.class, () -> web.run(params(web, "river", "wrong", "")));
    assertEquals("500", ex.getCode());
    assertTrue(ex.getMessage().startsWith("401"), ex.getMessage());
  }

  @Test
  void sysConnectTestsTheKeyAndTheEndpoint() throws Exception {
    TableScript connect = TableScript.forTable("Sys_Connect");
    Map<String, String> p = new HashMap<String, String>(Map.of("url", bing.baseUrl() + "/search?q=test&count=1",
        "ApiKey", BingStandIn.DEFAULT_KEY));
    // A working key and endpoint give an empty row list and no error.
    assertTrue(connect.run(p).getRows().isEmpty());
    p.put("ApiKey", "wrong");
    assertTrue(assertThrows(RssbusBaseException.class, () -> connect.run(p)).getMessage()
        .startsWith("The API key was refused: 401"));
    p.put("url", "http://127.0.0.1:1/v7.0/search?q=test");
    assertTrue(assertThrows(RssbusBaseException.class, () -> connect.run(p)).getMessage()
        .startsWith("Could not reach http://127.0.0.1:1/"));
  }
}
