package SelroTo;

/**
 * Writes a parsed script out as script text, indenting by nesting ({ and } as well as elements).
 */
public class ScriptWriter
{
  protected final StringBuilder out = new StringBuilder();
  protected int depth;
  private boolean lineStart = true;

  /** Writes the text; a leading } closes a level and a trailing { opens one. */
  public ScriptWriter write(String text)
  {
    if (text.startsWith("}")) depth--;
    if (lineStart) out.append("  ".repeat(Math.max(depth, 0)));
    lineStart = false;
    out.append(text);
    if (text.endsWith("{")) depth++;
    return this;
  }

  /** Ends the line unless it is empty. */
  public ScriptWriter newLine()
  {
    if (!lineStart) out.append('\n');
    lineStart = true;
    return this;
  }

  /** Goes on at the current level on a new line. */
  public ScriptWriter indent()
  {
    return newLine();
  }

  /** Ends a statement. */
  public ScriptWriter endLine()
  {
    return write(";").newLine();
  }

  public void writeComment(String text)
  {
    write("<!-- " + text + " -->").newLine();
  }

  /** Writes the element's start tag (closed at once when it has no children). */
  public ScriptWriter writeOpen(ElementNode node)
  {
    return write(startTag(node, node.getChildren().isEmpty())).newLine();
  }

  public ScriptWriter writeClose(ElementNode node)
  {
    return node.getChildren().isEmpty() ? this : write("</" + node.node.getTagName() + ">").newLine();
  }

  /** Writes the element and its children, keywords through their own generate. */
  public void writeElement(ElementNode node) throws RssbusBaseException
  {
    writeOpen(node);
    depth++;
    for (ElementNode child : node.getChildren())
    {
      if (child.firstChild instanceof Executable) ((Executable) child.firstChild).generate(this);
      else writeElement(child);
    }
    depth--;
    writeClose(node);
  }

  protected static String startTag(ElementNode node, boolean empty)
  {
    StringBuilder tag = new StringBuilder("<").append(node.node.getTagName());
    for (Attribute a : node.attributes)
      tag.append(' ').append(a.getName()).append("=\"")
          .append(a.getValue().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")).append('"');
    return tag.append(empty ? "/>" : ">").toString();
  }

  @Override
  public String toString()
  {
    return out.toString();
  }
}
