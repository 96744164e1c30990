/*
 * Turns script XML into a tree of ElementNodes and runs the rsb: keywords in it. parse reads the
 * text with the JDK DOM parser, and build walks the elements depth-first. Each rsb: element gets a
 * handler in firstChild: CatchElement for rsb:catch, AttributeTagHandler for rsb:null, else a
 * ScriptElement. execute then dispatches on the keyword. rsb:script and rsb:call run their
 * children through guarded, so an rsb:catch child can handle a failure, and rsb:call runs its
 * children once per pushed row.
 */
package SelroTo;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The rsb:script, rsb:info, rsb:set, rsb:call and rsb:push keywords, and the parsing of script text
 * into a tree of ElementNodes with each rsb: element compiled to its Executable.
 */
class ScriptElement implements Executable
{
  private final ElementNode node;

  ScriptElement(ElementNode node) throws ParseException
  {
    this.node = node;
    // Any other rsb: keyword fails at parse time, with its full tag name as the error code.
    if (!java.util.List.of("script", "info", "set", "call", "push").contains(node.getName()))
      throw new ParseException(node.node.getTagName(), "Unknown keyword " + node.node.getTagName() + ".", node);
    // Only a missing attribute is rejected, not an empty one: <rsb:set value="x"/> fails with
    // "Attribute 'attr' must be specified for rsb:set.".
    String needed = node.getName().equals("set") ? "attr" : node.getName().equals("call") ? "op" : null;
    if (needed != null && node.get(needed) == null)
      throw new ParseException(node.node.getTagName(), "Attribute '" + needed + "' must be specified for "
          + node.node.getTagName() + ".", node);
  }

  /** Parses script text; the prefixes (rsb:, xs:, other:) are kept in the names, undeclared ones too. */
  static ElementNode parse(String text) throws RssbusBaseException
  {
    Element root;
    try
    {
      DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
      builder.setErrorHandler(new DefaultHandler()); // errors are thrown, not printed
      root = builder.parse(new InputSource(new StringReader(text))).getDocumentElement();
    }
    catch (Exception ex)
    {
      // Malformed XML and any other parser failure all become one rsb:parse error that names no
      // node.
      throw new ParseException("rsb:parse", "The script could not be parsed: " + ex.getMessage(), null);
    }
    return build(root, null);
  }

  private static ElementNode build(Element element, ElementNode parent) throws ParseException
  {
    ElementNode node = new ElementNode(element, parent);
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
      if (child instanceof Element) node.getChildren().add(build((Element) child, node));
    // Elements without the rsb: prefix get no handler, so runChildren passes over them.
    if (element.getTagName().startsWith("rsb:"))
    {
      String name = node.getName();
      node.firstChild = name.equals("catch") ? new CatchElement(node)
          : name.equals("null") ? new AttributeTagHandler(node) : new ScriptElement(node);
    }
    return node;
  }

  @Override
  public void execute(RequestContext context) throws RssbusBaseException
  {
    RssbusContext ctx = (RssbusContext) context;
    switch (node.getName())
    {
      case "set":
        String name = node.get("item");
        // Without item= the current item is written. A name not yet known creates an empty item
        // under that name.
        ItemData target = name == null ? ctx.getItemData() : ctx.lookup(name);
        if (target == null) ctx.setVariable(name, target = new ItemData());
        // A missing value sets the attribute from an empty pattern. Otherwise the pattern is
        // evaluated against the context first.
        target.set(node.get("attr"), new CodePattern(node.get("value") == null ? "" : node.get("value"), node).evaluate(ctx));
        break;
      case "push":
        // Unlike rsb:set, rsb:push creates no item, so an unknown name is an error.
        ItemData row = node.get("item") == null ? ctx.getItemData() : ctx.lookup(node.get("item"));
        if (row == null) throw new RssbusBaseException("rsb:push", "Unknown item " + node.get("item") + ".");
        ctx.pushResult(row);
        break;
      case "script":
        String method = node.get("method");
        // A script with method="GET" runs when requesttype is "get" in any case and is skipped
        // otherwise, also when requesttype is unset. A script without method always runs.
        if (method == null || method.equalsIgnoreCase(ctx.getParameter("requesttype"))) guarded(ctx, () -> runChildren(ctx));
        break;
      case "call":
        guarded(ctx, () -> call(ctx));
        break;
      default: // rsb:info only describes the script
    }
  }

  /** Runs the operation; each row it pushes becomes the output item and the current one while the body runs. */
  private void call(RssbusContext ctx) throws RssbusBaseException
  {
    String output = node.get("output");
    // The current item becomes the operation's parameters.
    ctx.call(node.get("op"), ctx.getItemData(), (c, pushed) -> {
      ItemData row = ItemData.convert(pushed, true);
      if (output != null) ctx.setVariable(output, row);
      // The scope makes the pushed row the current item, so a body rsb:set without item= writes
      // into the row. The finally restores the previous item even when the body throws.
      ctx.enterScope();
      ctx.setItem(row);
      try
      {
        runChildren(ctx);
      }
      finally
      {
        ctx.exitScope();
      }
    }, null, null);
  }

  private interface Body
  {
    void run() throws RssbusBaseException;
  }

  /** Runs the body; an error goes to the first rsb:catch child whose code matches, else on up. */
  private void guarded(RssbusContext ctx, Body body) throws RssbusBaseException
  {
    try
    {
      body.run();
    }
    catch (RssbusBaseException ex)
    {
      // Catch children are tried in document order, and the first one reporting isCaught ends the
      // error. Otherwise the same exception goes on up. For rsb:call, an error in one row's body
      // ends the whole call.
      for (ElementNode child : node.getChildren())
        if (child.firstChild instanceof CatchElement)
        {
          CatchElement handler = (CatchElement) child.firstChild;
          handler.setException(ex);
          handler.execute(ctx);
          if (handler.isCaught()) return;
        }
      throw ex;
    }
  }

  private void runChildren(RssbusContext ctx) throws RssbusBaseException
  {
    // rsb:catch children are skipped here because they run only from guarded.
    for (ElementNode child : node.getChildren())
      if (child.firstChild instanceof Executable && !(child.firstChild instanceof CatchElement))
        ((Executable) child.firstChild).execute(ctx);
  }

  @Override
  public void generate(ScriptWriter writer) throws RssbusBaseException
  {
    writer.writeElement(node);
  }
}
