package SelroTo;

import java.util.ArrayList;

/**
 * An operation: init runs it with the call's API; it pushes its rows through the call.
 */
public interface RowProvider
{
  void init(RssbusCall call) throws RssbusBaseException;

  void setFilters(ArrayList<RssbusValue> filters);

  void setListener(RssbusValue listener);
}
