package SelroTo;

/**
 * Hands each pushed row to an OperationCallback as the output item of a session (no callback: rows are dropped).
 */
class CallbackAdapter implements PushCallback
{
  private final OperationCallback callback;

  CallbackAdapter(OperationCallback callback)
  {
    this.callback = callback;
  }

  @Override
  public void push(RssbusContext context, ItemData row) throws RssbusBaseException
  {
    if (callback == null) return;
    callback.nextRow(new RssbusSession(context, new RssbusItem(ItemData.convert(row, true)),
        new RssbusItem(new ItemData()), new RssbusItem(new ItemData()), null));
  }
}
