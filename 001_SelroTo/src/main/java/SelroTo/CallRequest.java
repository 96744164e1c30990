package SelroTo;

import java.util.Vector;

/**
 * A call of an operation from another one: as a function call it collects the results, the output
 * item first and then every row the operation pushed.
 */
class CallRequest
{
  static final int FUNCTION_CALL = 1;

  /** FUNCTION_CALL collects the rows; otherwise they go to the caller's push callback. */
  int callType;

  /** The caller pushed the input as the parameters already; otherwise the operation gets none. */
  boolean hasInput;

  private final String operation;
  private final ItemName item;
  private final Vector<ItemData> results = new Vector<ItemData>();

  /** caller is the calling operation's name. */
  CallRequest(RssbusContext context, String caller, String operation)
  {
    this.operation = operation;
    this.item = null;
  }

  CallRequest(RssbusContext context, String caller, ItemName item)
  {
    this.operation = null;
    this.item = item;
  }

  void execute(RssbusContext context) throws RssbusBaseException
  {
    executeWithOutput(context, new ItemData());
  }

  void executeWithOutput(RssbusContext context, ItemData output) throws RssbusBaseException
  {
    results.clear();
    results.add(output);
    PushCallback callback = callType == FUNCTION_CALL
        ? (ctx, row) -> results.add(ItemData.convert(row, true)) : context.getPushCallback();
    ItemData input = hasInput ? null : new ItemData();
    if (item != null) context.callItem(item, input, callback, output, null);
    else context.call(operation, input, callback, output, null);
  }

  Vector<ItemData> getResults()
  {
    return results;
  }
}
