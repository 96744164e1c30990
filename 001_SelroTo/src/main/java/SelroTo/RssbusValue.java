package SelroTo;

/**
 * An item as operations see it; RssbusItem is the one kind there is.
 */
public interface RssbusValue
{
  /** Sets the named value (replacing the old ones). */
  void setValue(String name, String value) throws RssbusBaseException;
}
