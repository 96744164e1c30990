package SelroTo;

/**
 * Told of each row: a called operation's pushed rows (as the call's output item), or a reader's parsed rows.
 */
public interface OperationCallback
{
  void nextRow(RssbusCall call) throws RssbusBaseException;
}
