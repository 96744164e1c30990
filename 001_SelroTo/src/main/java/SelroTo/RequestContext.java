package SelroTo;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * A script run's state: the current item, named items (variables) and scopes.
 */
public class RequestContext
{
  private final Map<String, ItemData> variables = new HashMap<String, ItemData>();
  private final Stack<ItemData> scopes = new Stack<ItemData>();
  private ItemData item = new ItemData();

  /** Remembers the current item; exitScope brings it back. */
  public void enterScope()
  {
    scopes.push(item);
  }

  public void exitScope()
  {
    if (!scopes.isEmpty()) item = scopes.pop();
  }

  /** Nothing reads the element being run, so it is not kept. */
  public void setCurrentNode(org.w3c.dom.Node node)
  {
  }

  /** The current item: keywords without item= work on it. */
  public ItemData getItemData()
  {
    return item;
  }

  public void setItem(ItemData item)
  {
    this.item = item;
  }

  /** Creates the named item, empty, and returns its name. */
  public String newVariable(String name)
  {
    setVariable(name, new ItemData());
    return name;
  }

  public void setVariable(String name, ItemData data)
  {
    variables.put(name.toLowerCase(), data);
  }

  /** The named item, or null. */
  public ItemData lookup(String name)
  {
    return variables.get(name.toLowerCase());
  }
}
