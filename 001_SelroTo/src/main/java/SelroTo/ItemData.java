package SelroTo;

import java.util.ArrayList;
import java.util.List;

/**
 * An item of the script engine: named values in order, a name may hold several; names match ignoring case.
 */
public class ItemData
{
  private final List<String[]> entries = new ArrayList<String[]>();

  /** The first value of the name, or null. */
  public String get(String name)
  {
    return getAt(name, 0);
  }

  /** The value of the name at the index, or null. */
  public String getAt(String name, int index)
  {
    for (String[] e : entries)
      if (e[0].equalsIgnoreCase(name) && index-- == 0) return e[1];
    return null;
  }

  public int count(String name)
  {
    int n = 0;
    for (String[] e : entries)
      if (e[0].equalsIgnoreCase(name)) n++;
    return n;
  }

  /** Replaces every value of the name with this one. */
  public void set(String name, String value)
  {
    remove(name);
    add(name, value);
  }

  public void add(String name, String value)
  {
    entries.add(new String[] {name, value});
  }

  /** Adds the value as the name's value number index (appended when there are fewer). */
  public void insert(String name, String value, int index)
  {
    for (int i = 0; i < entries.size(); i++)
      if (entries.get(i)[0].equalsIgnoreCase(name) && index-- == 0)
      {
        entries.add(i, new String[] {name, value});
        return;
      }
    add(name, value);
  }

  /** Removes the name's values; "*" removes all. */
  public void remove(String name)
  {
    entries.removeIf(e -> name.equals("*") || e[0].equalsIgnoreCase(name));
  }

  /** Adds the other item's values whose names this item does not have. */
  public void merge(ItemData other)
  {
    if (other == null) return;
    for (String[] e : other.entries)
      if (count(e[0]) == 0) add(e[0], e[1]);
  }

  /** The names and values in order, each as {name, value}. */
  public List<String[]> entries()
  {
    return entries;
  }

  /** Items keep no keyword result text (nothing reads one), so there is nothing to set. */
  public void setResult(String result)
  {
  }

  /** Items are held by reference in their scope, so there is nothing to write back. */
  public void commit()
  {
  }

  /** The item as handed to a push: a copy when copy is set, so the sender may clear its own. */
  public static ItemData convert(ItemData data, boolean copy)
  {
    if (!copy) return data;
    ItemData c = new ItemData();
    for (String[] e : data.entries) c.add(e[0], e[1]);
    return c;
  }
}
