package SelroTo;

import static org.junit.jupiter.api.Assertions.*;

import bingstub.BingStandIn;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The operation API: a session on the real context calling bingadoSelect against the stand-in. */
class RssbusSessionTest {
  @Test
  void callsOperationsPushesRowsAndReadsTheContext() throws Exception {
    BingStandIn bing = BingStandIn.start(0, BingStandIn.DEFAULT_KEY, false);
    try {
      RssbusContext context = new RssbusContext();
      context.operationStack.push("test");
      List<ItemData> pushed = new ArrayList<ItemData>();
      // The last argument receives every row the session pushes, and each row is copied with
      // ItemData.convert into the pushed list.
      RssbusSession session = new RssbusSession(context, new RssbusItem(new ItemData()), new RssbusItem(new ItemData()),
          new RssbusItem(new ItemData()), (c, row) -> pushed.add(ItemData.convert(row, true)));
      RssbusItem in = (RssbusItem) session.createItem();
      in.setProperty("url", bing.baseUrl() + "/images/search?q=river&count=3");
      in.setProperty("ApiKey", BingStandIn.DEFAULT_KEY);
      in.setProperty("requesttype", "GET");
      in.setProperty("query:table", "ImageSearch");
      in.setProperty("XPaths1", "/json/value");

      // The list is synchronized because the asynchronous call further down adds names from a task
      // that may run on another thread.
      List<String> names = Collections.synchronizedList(new ArrayList<String>());
      session.invokeWithCallback("bingadoSelect", in, call -> names.add(call.getStringProperty("name")));
      assertEquals(3, names.size());
      // Rows come back in the same order the callback saw them, so the third item's name matches
      // the third name.
      RssbusValue[] items = session.callFunction("bingadoSelect", in);
      assertEquals(names.get(2), ((RssbusItem) items[2]).getString("name"));
      assertEquals(3, session.createTaskByName("bingadoSelect", in).call().size());
      // A call that pushes no row returns its output item alone, which becomes the next item.
      RssbusItem next = (RssbusItem) session.getNextItem();
      next.setProperty("stale", "1");
      in.setProperty("url", bing.baseUrl() + "/images/search?q=zebra");
      assertEquals(0, session.callFunction("bingadoSelect", in).length);
      // The marker is gone after the empty call, so that call's output item does not keep
      // attributes set on the previous next item.
      assertNull(next.getString("stale"));
      in.setProperty("url", bing.baseUrl() + "/images/search?q=river&count=3");
      assertEquals(0, new BingSearchSource().getTotalCount());
      session.invokeAsync("bingadoSelect", in, call -> names.add(call.getStringProperty("contentSize")), null, null);
      // This blocks until the asynchronous task ends; without it the count below could be read
      // before the task's three callbacks ran.
      context.waitTasks();
      assertEquals(6, names.size());
      assertEquals("rsb:call", assertThrows(RssbusBaseException.class,
          () -> session.invokeWithOutput("bingadoSelect", in, null, session.getOutputItem())).getCode());
      assertEquals("rsb:call", assertThrows(RssbusBaseException.class, () -> session.invoke("nope")).getCode());

      session.setProperty("a", "2");
      // Index 0 puts "1" before the "2" already set, so get returns "1" and getAt with index 1
      // returns "2".
      session.addPropertyWithIndex("a", "1", 0);
      session.pushRows();
      session.setFeedInfo("T", "D");
      assertEquals("1", pushed.get(0).get("a"));
      assertEquals("2", pushed.get(0).getAt("a", 1));
      assertEquals("T", pushed.get(1).get("rss:title"));
      assertNull(pushed.get(1).get("a"));

      // Making the input item both the pushed input and the current item lets getContextParam and
      // the [query:table] template resolve from it.
      context.pushInput(in.getData());
      context.setItem(in.getData());
      session.setContextValue("language.service", "svc");
      assertEquals("svc", session.getService("language.service"));
      assertEquals("GET", session.getContextParam("requesttype"));
      assertEquals("table ImageSearch", session.resolveTemplate("table [query:table]"));
    } finally {
      bing.stop();
    }
  }
}
