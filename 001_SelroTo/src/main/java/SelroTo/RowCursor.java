/*
 * Runs one operation through the session's context and gathers every row it pushes into the list
 * that call returns. The operation is given either as an item or by its registered name. Exactly
 * one of operation and item is set by the package constructors. No output or next item is passed,
 * so only pushed rows come back.
 */
package SelroTo;

import java.util.ArrayList;
import java.util.List;

/**
 * A task that runs an operation (by name or item) with an input through a session's context and collects its rows.
 */
class RowCursor implements AsyncTask
{
  private final RssbusSession session;
  private final String operation;
  private final ItemName item;
  private final RssbusValue input;

  RowCursor(RssbusSession session, ItemName item, RssbusValue input)
  {
    this(session, null, item, input);
  }

  RowCursor(RssbusSession session, String operation, RssbusValue input)
  {
    this(session, operation, null, input);
  }

  private RowCursor(RssbusSession session, String operation, ItemName item, RssbusValue input)
  {
    this.session = session;
    this.operation = operation;
    this.item = item;
    this.input = input;
  }

  @Override
  public List<ItemData> call() throws RssbusBaseException
  {
    List<ItemData> rows = new ArrayList<ItemData>();
    ItemData data = input == null ? null : ((RssbusItem) input).getData();
    // Each pushed row is converted with ItemData.convert before it is kept, so the list does not
    // hold the row object the operation pushed.
    PushCallback collect = (ctx, row) -> rows.add(ItemData.convert(row, true));
    // With a name, call looks it up ignoring case and throws rsb:call when no operation is
    // registered under it.
    if (item != null) session.getContext().callItem(item, data, collect, null, null);
    else session.getContext().call(operation, data, collect, null, null);
    return rows;
  }
}
