/*
 * Parses rsb script fragments into element trees and runs them on a fresh RssbusContext whose
 * result callback collects pushed rows. The call fails against a port nothing listens on, so the
 * catch tests see an error item with code 500, and a catch whose code does not match lets the
 * error escape. Other tests check that a templated catch code is resolved on every run without
 * leaving a scope open, that wrong attributes and placements fail while parsing, and how a parsed
 * script is written back as script text or as generated code.
 */
package SelroTo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** rsb:catch, rsb:null and rsb:set run through the engine, parse errors, and scripts written out. */
class ScriptEngineTest {
  private static ElementNode parse(String body) throws RssbusBaseException {
    // The body is wrapped in an rsb:script element with its namespace, so each fragment is parsed
    // as a complete script.
    return ScriptElement.parse("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + body + "</rsb:script>");
  }

  /** Runs the script with an unreachable url, so bingadoSelect fails with code 500. */
  private static List<ItemData> run(String body) throws RssbusBaseException {
    ItemData p = new ItemData();
    // Port 1 on the loopback address refuses the connection, which the call reports as code 500
    // with the refusal in its message.
    p.set("url", "http://127.0.0.1:1/v7.0/search?q=x");
    p.set("requesttype", "GET");
    // kept lets the catch body show that [kept] is read before rsb:null removes it.
    p.set("kept", "yes");
    RssbusContext context = new RssbusContext();
    List<ItemData> rows = new ArrayList<ItemData>();
    context.setResultCallback((c, row) -> rows.add(row));
    context.pushInput(p);
    context.setItem(p);
    ((Executable) parse(body).firstChild).execute(context);
    return rows;
  }

  /**
   * %s is the catch code. When the call fails, the push of out never runs, so only the catch's own
   * push adds a row.
   */
  private static final String CALL = "<rsb:call op=\"bingadoSelect\" output=\"out\"><rsb:push item=\"out\"/>"
      + "<rsb:catch code=\"%s\"><rsb:set attr=\"seen\" value=\"[_code]/[kept]\"/><rsb:null attr=\"kept\"/><rsb:push/>"
      + "</rsb:catch></rsb:call>";

  @Test
  void catchRunsItsBodyWithTheErrorItemAndNullRemovesAnAttribute() throws Exception {
    // 5* matches the code 500, so the catch body runs with the error item current: seen becomes
    // 500/yes, then kept is removed and the item is pushed.
    List<ItemData> rows = run(String.format(CALL, "5*"));
    assertEquals(1, rows.size());
    ItemData error = rows.get(0);
    assertEquals("500", error.get("_code"));
    assertTrue(error.get("_message").contains("Connection refused"), error.get("_message"));
    assertEquals("500/yes", error.get("seen"));
    assertNull(error.get("kept"));

    // 401 does not match 500, so the catch does not run and the original 500 error escapes run.
    assertEquals("500", assertThrows(RssbusBaseException.class, () -> run(String.format(CALL, "401"))).getCode());
    // [a] resolves from the current item, where a was just set to 1, so b on item x becomes "12";
    // nulling an attribute that is absent is not an error.
    List<ItemData> set = run("<rsb:set attr=\"a\" value=\"1\"/><rsb:set item=\"x\" attr=\"b\" value=\"[a]2\"/>"
        + "<rsb:null item=\"x\" attr=\"nothing\"/><rsb:push item=\"x\"/><rsb:null attr=\"a\"/><rsb:push/>");
    assertEquals("12", set.get(0).get("b"));
    assertNull(set.get(1).get("a"));
  }

  @Test
  void aCodeWithATemplateIsReadEachTimeAndEveryRunLeavesItsScope() throws Exception {
    CatchElement handler = (CatchElement) parse("<rsb:call op=\"x\"><rsb:catch code=\"[want]\"/></rsb:call>")
        .getChildren().get(0).getChildren().get(0).firstChild;
    RssbusContext ctx = new RssbusContext();
    ItemData item = ctx.getItemData();
    item.set("want", "500");
    handler.setException(new RssbusBaseException("500", "failed"));
    // [want] is resolved each time the handler executes: 500 matches the exception's code, and
    // once want becomes 401 the same exception is no longer caught.
    handler.execute(ctx);
    assertTrue(handler.isCaught());
    item.set("want", "401");
    handler.setException(new RssbusBaseException("500", "failed"));
    handler.execute(ctx);
    assertFalse(handler.isCaught());
    handler.setException(null);
    handler.execute(ctx);
    // Neither run left a scope behind, so leaving one more keeps the current item.
    ItemData other = new ItemData();
    ctx.setItem(other);
    ctx.exitScope();
    assertSame(other, ctx.getItemData());
  }

  @Test
  void wrongAttributesAndPlacesAreParseErrors() {
    assertEquals("Unknown attribute when.", assertThrows(ParseException.class,
        () -> parse("<rsb:call op=\"x\"><rsb:catch when=\"1\"/></rsb:call>")).getMessage());
    assertEquals("rsb:catch is not allowed as a child of rsb:set.", assertThrows(ParseException.class,
        () -> parse("<rsb:set attr=\"a\"><rsb:catch/></rsb:set>")).getMessage());
    assertEquals("rsb:notexist", assertThrows(ParseException.class,
        () -> parse("<rsb:null attr=\"a\" value=\"b\"/>")).getCode());
    assertEquals("rsb:null", assertThrows(ParseException.class, () -> parse("<rsb:null action=\"x\"/>")).getCode());
    assertEquals("rsb:set", assertThrows(ParseException.class, () -> parse("<rsb:set value=\"1\"/>")).getCode());
    assertEquals("rsb:parse", assertThrows(ParseException.class, () -> parse("<rsb:set>")).getCode());
  }

  @Test
  void scriptsAreWrittenAsScriptOrAsCode() throws Exception {
    ElementNode root = parse(String.format(CALL, "500"));
    ScriptWriter script = new ScriptWriter();
    ((Executable) root.firstChild).generate(script);
    // The writer indents two spaces per level and writes rsb:catch as an XML comment, so the text
    // parses again with the call as its first child.
    assertTrue(script.toString().startsWith("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\n"
        + "  <rsb:call op=\"bingadoSelect\" output=\"out\">\n    <rsb:push item=\"out\"/>\n    <!-- rsb:catch -->\n"),
        script.toString());
    assertEquals("bingadoSelect", ScriptElement.parse(script.toString()).getChildren().get(0).get("op"));

    CodeGenerator code = new CodeGenerator();
    ((Executable) root.firstChild).generate(code);
    // Each catch gets a numbered variable and a guarded try whose finally calls Cleanup; caughtEx
    // is set on entry, so a later catch on the same call does not handle the error again.
    assertTrue(code.toString().contains("    // <rsb:catch code=\"500\">\n"
        + "    RSBCatchKeyWord rsbcatchkeyword1 = new RSBCatchKeyWord(\"500\");\n"
        + "    if (!caughtEx && RSBCatchKeyWord.Exec(rsbcatchkeyword1, exr, 2)) {\n"
        + "      caughtEx = true;\n      try {\n        // <rsb:set attr=\"seen\" value=\"[_code]/[kept]\"/>\n"), code.toString());
    assertTrue(code.toString().contains("      } finally {\n        RSBCatchKeyWord.Cleanup(rsbcatchkeyword1, 4);\n"
        + "      }\n    }\n"), code.toString());
    CodeGenerator alone = new CodeGenerator();
    // A catch built outside any call still generates code, with its code string passed to the
    // constructor.
    new CatchElement("401").generate(alone);
    assertTrue(alone.toString().contains("new RSBCatchKeyWord(\"401\")"), alone.toString());
  }
}
