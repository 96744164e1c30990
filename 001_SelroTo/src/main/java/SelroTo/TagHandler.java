package SelroTo;

/**
 * Base of the keywords that work on an attribute of an item (attr=, item=, action=); running
 * rsb:null removes the attribute from the item (the whole content without attr).
 */
abstract class TagHandler implements Executable
{
  protected ElementNode tag;
  protected String target;
  protected CodePattern attr, item;
  protected String action;
  protected String keyword;

  @Override
  public void execute(RequestContext context) throws RssbusBaseException
  {
    ItemData data = item == null ? context.getItemData() : context.lookup(item.evaluate(context));
    if (data == null) throw new RssbusBaseException("rsb:" + keyword, "Unknown item " + item + ".");
    if (keyword.equals("null")) data.remove(attr == null ? "*" : attr.evaluate(context));
  }

  @Override
  public void generate(ScriptWriter writer) throws RssbusBaseException
  {
    writer.writeElement(tag);
  }
}
