package SelroTo;

/**
 * Receives the rows an operation pushes.
 */
public interface PushCallback
{
  void push(RssbusContext context, ItemData row) throws RssbusBaseException;
}
