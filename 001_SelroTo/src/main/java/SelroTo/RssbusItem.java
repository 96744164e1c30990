/*
 * Lets operations read and write the named values of an engine ItemData. Each accessor forwards to
 * the wrapped data, so a change is seen by every holder of that same ItemData. The writable flag
 * is only stored here and is false until setWritable is called.
 */
package SelroTo;

/**
 * An item handed to operations: wraps the engine's ItemData; only writable items may receive results.
 */
public class RssbusItem implements RssbusValue
{
  private final ItemData data;
  private boolean writable;

  public RssbusItem(ItemData data)
  {
    this.data = data;
  }

  public ItemData getData()
  {
    return data;
  }

  public boolean isWritable()
  {
    return writable;
  }

  public void setWritable(boolean writable)
  {
    this.writable = writable;
  }

  public void addProperty(String name, String value)
  {
    data.add(name, value);
  }

  public void setProperty(String name, String value)
  {
    data.set(name, value);
  }

  @Override
  public void setValue(String name, String value)
  {
    data.set(name, value);
  }

  public void insertProperty(String name, String value, int index)
  {
    data.insert(name, value, index);
  }

  /** Removes the name's values; "*" removes all. */
  public void removeProperty(String name)
  {
    data.remove(name);
  }

  public String getString(String name)
  {
    return data.get(name);
  }

  public String getString(String name, int index)
  {
    return data.getAt(name, index);
  }

  public int getInt(String name) throws RssbusBaseException
  {
    // The value is trimmed before parsing: " 42 " gives 42. A missing value (a null, so trim
    // throws) and text like "4.2" are both caught and reported as an rsb:item error.
    String value = data.get(name);
    try
    {
      return Integer.parseInt(value.trim());
    }
    catch (RuntimeException ex)
    {
      throw new RssbusBaseException("rsb:item", "The value of " + name + " is not an integer: " + value + ".");
    }
  }

  /** Makes this item's values a copy of the other's. */
  public void assign(RssbusItem other)
  {
    // Clearing with "*" first means none of this item's old values survive next to the copied
    // ones.
    data.remove("*");
    for (String[] e : other.data.entries()) data.add(e[0], e[1]);
  }
}
