package SelroTo;

/**
 * An operation addressed by the object itself rather than by its registered name.
 */
public interface ItemName
{
  /** The operation's rsb:info text. */
  String getDescriptor();
}
