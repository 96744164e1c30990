package SelroTo;

/**
 * Writes a parsed script as code text: keywords with a code form (rsb:catch) write statements, the others comments.
 */
public class CodeGenerator extends ScriptWriter
{
  private int instances;

  @Override
  public void writeComment(String text)
  {
    write("// " + text).newLine();
  }

  @Override
  public ScriptWriter writeOpen(ElementNode node)
  {
    return write("// " + startTag(node, node.getChildren().isEmpty())).newLine();
  }

  @Override
  public ScriptWriter writeClose(ElementNode node)
  {
    return node.getChildren().isEmpty() ? this : write("// </" + node.node.getTagName() + ">").newLine();
  }

  /** Writes a new instance of the type built from the arguments (as string literals); returns its variable. */
  public String declareInstance(String type, Object[] args)
  {
    String name = type.toLowerCase() + (++instances);
    StringBuilder text = new StringBuilder(type + " " + name + " = new " + type + "(");
    for (int i = 0; i < args.length; i++)
      text.append(i > 0 ? ", " : "").append('"')
          .append(String.valueOf(args[i]).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
    write(text.append(")").toString());
    return name;
  }

  /** The name the generated code uses for one of its locals. */
  public String lookupName(String name)
  {
    return name;
  }

  /** The current nesting level, as text. */
  public String getIndent()
  {
    return String.valueOf(depth);
  }

  /** Writes the pattern with {0}, {1}, ... replaced by the arguments. */
  public ScriptWriter format(String pattern, String[] args)
  {
    return write(TextFormat.format(pattern, args));
  }

  public ScriptWriter getWriter()
  {
    return this;
  }
}
