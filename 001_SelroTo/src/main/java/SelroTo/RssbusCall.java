package SelroTo;

/**
 * The operation API an operation (a RowProvider) gets: calls to other operations, rows and properties, context values.
 */
public interface RssbusCall
{
  void invoke(String storedProc) throws RssbusBaseException;
  void invokeItem(ItemName itemName) throws RssbusBaseException;
  void invokeWithoutArgs(String storedProc) throws RssbusBaseException;
  void invokeItemWithInput(ItemName itemName, RssbusValue inputItem) throws RssbusBaseException;
  void invokeWithInput(String storedProc, RssbusValue inputItem) throws RssbusBaseException;
  void invokeWithInputOnly(String storedProc, RssbusValue rssbusValue) throws RssbusBaseException;
  void invokeWithCallback(String storedProc, RssbusValue inputItem, OperationCallback callback) throws RssbusBaseException;
  void invokeItemWithCallback(ItemName itemName, RssbusValue inputItem, OperationCallback callback) throws RssbusBaseException;
  void invokeWithCallbackOnly(String storedProc, RssbusValue inputItem, OperationCallback callback) throws RssbusBaseException;
  void invokeWithOutput(String storedProc, RssbusValue inputItem, OperationCallback callback, RssbusValue outputItem) throws RssbusBaseException;
  void invokeItemWithOutput(ItemName itemName, RssbusValue inputItem, OperationCallback callback, RssbusValue outputItem) throws RssbusBaseException;
  void invokeWithOutputOnly(String storedProc, RssbusValue inputItem, OperationCallback callback, RssbusValue outputItem) throws RssbusBaseException;
  void invokeWithTwoOutputs(String storedProc, RssbusValue inputItem, OperationCallback callback, RssbusValue outputItem1, RssbusValue outputItem2) throws RssbusBaseException;
  void invokeAsync(String operation, RssbusValue input, OperationCallback callback, RssbusValue output, RssbusValue next) throws RssbusBaseException;
  void removeProperty(String name) throws RssbusBaseException;
  RssbusValue createItem();
  RssbusValue[] callFunction(String functionName, RssbusValue input) throws RssbusBaseException;
  RssbusValue[] callFunctionWithOutput(String functionName, RssbusValue input, RssbusValue additionalOutput) throws RssbusBaseException;
  String getStringProperty(String columnName) throws RssbusBaseException;
  String getStringPropertyAt(String columnName, int columnIndex) throws RssbusBaseException;
  int getIntProperty(String columnName) throws RssbusBaseException;
  RssbusValue getOutputItem();
  RssbusValue getNextItem();
  RssbusValue getInputItem();
  String resolveTemplate(String templateToResolve) throws RssbusBaseException;
  void pushRows() throws RssbusBaseException;
  void setFeedInfo(String title, String description) throws RssbusBaseException;
  void setProperty(String name, String value) throws RssbusBaseException;
  void addPropertyWithIndex(String name, String value, int index) throws RssbusBaseException;
  Object getContextValue(String parameterName);
  Object getContextParam(String parameterName) throws RssbusBaseException;
  void setContextValue(String parameterName, Object value) throws RssbusBaseException;
  RssbusValue[] invokeItemDefault(ItemName itemName, RssbusValue inputItem) throws RssbusBaseException;
  RssbusValue[] invokeItemWithOutputs(ItemName itemName, RssbusValue inputItem, RssbusValue additionalOutput) throws RssbusBaseException;
  AsyncTask createTask(ItemName itemName, RssbusValue inputParams) throws RssbusBaseException;
  AsyncTask createTaskByName(String operationName, RssbusValue inputParams) throws RssbusBaseException;

  /** The row being built; emitRow pushes it. */
  RssbusValue getRowSet();

  /** Pushes the row set as a result row and clears it. */
  void emitRow() throws RssbusBaseException;

  /** A service the host registered under the name (a context value), or null. */
  Object getService(String name);

  RssbusContext getContext();

  /** The operation's parameter (its first value), or null when it is not set. */
  String getParameter(String name) throws RssbusBaseException;

  /** Sets a parameter; the caller of the operation reads it afterwards (e.g. rows@next). */
  void setParameter(String name, String value) throws RssbusBaseException;

  /** How many values the parameter has. */
  int getParameterCount(String name) throws RssbusBaseException;

  /** The parameter's value at the index. */
  String getParameterAt(String name, int index) throws RssbusBaseException;
}
