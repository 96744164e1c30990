package SelroTo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Supplier;

/**
 * The context operations run in: the script's items plus the registered operations, the parameters
 * (input) stack, the running call's row buffer, output, next item and push callback, and context values.
 */
public class RssbusContext extends RequestContext
{
  /** Engine options. */
  public static class Options
  {
    /** Pushed rows are handed on as copies. */
    public boolean compatibilityMode;
  }

  private static final Map<String, Supplier<ItemName>> OPERATIONS = new HashMap<String, Supplier<ItemName>>();

  static
  {
    register("bingadoSelect", BingSearchSource::new);
    register("bingadoTestConnection", BingTestConnection::new);
  }

  public final Options options = new Options();

  /** Names of the operations being run, innermost on top. */
  public final Stack<String> operationStack = new Stack<String>();

  private final Stack<ItemData> inputs = new Stack<ItemData>();
  private final Map<String, Object> values = new HashMap<String, Object>();
  private final List<CompletableFuture<Void>> tasks = new ArrayList<CompletableFuture<Void>>();
  private ItemData inputData, outputData, nextData;
  private PushCallback pushCallback, resultCallback;

  /** Makes an operation callable by name (ignoring case). */
  public static void register(String name, Supplier<ItemName> operation)
  {
    OPERATIONS.put(name.toLowerCase(), operation);
  }

  /** The running call's row buffer (the session's input item). */
  public ItemData getInputData()
  {
    return inputData;
  }

  public ItemData getOutputData()
  {
    return outputData;
  }

  public ItemData getNextData()
  {
    return nextData;
  }

  public PushCallback getPushCallback()
  {
    return pushCallback;
  }

  /** Makes the item the parameters until popInput. */
  public void pushInput(ItemData input)
  {
    inputs.push(input);
  }

  public void popInput()
  {
    inputs.pop();
  }

  /** The current parameters (an empty item when there are none). */
  public ItemData getParameters()
  {
    return inputs.isEmpty() ? new ItemData() : inputs.peek();
  }

  /** The parameter's first value, or null. */
  public String getParameter(String name) throws RssbusBaseException
  {
    return getParameters().get(name);
  }

  public void setParameter(String name, String value)
  {
    getParameters().set(name, value);
  }

  public Object getValue(String name)
  {
    return values.get(name);
  }

  public void setValue(String name, Object value) throws RssbusBaseException
  {
    values.put(name, value);
  }

  /** Where rsb:push hands the script's result rows. */
  public void setResultCallback(PushCallback callback)
  {
    resultCallback = callback;
  }

  public void pushResult(ItemData row) throws RssbusBaseException
  {
    if (resultCallback == null) throw new RssbusBaseException("rsb:push", "There is nothing to push the row to.");
    resultCallback.push(this, ItemData.convert(row, true));
  }

  /** Runs the operation registered under the name; see callItem. */
  public void call(String operation, ItemData input, PushCallback callback, ItemData output, ItemData next) throws RssbusBaseException
  {
    callItem(find(operation), input, callback, output, next);
  }

  /**
   * Runs the operation with input as its parameters (null: the current ones), its pushed rows going
   * to callback, writing output and next.
   */
  public void callItem(ItemName operation, ItemData input, PushCallback callback, ItemData output, ItemData next) throws RssbusBaseException
  {
    if (!(operation instanceof RowProvider))
      throw new RssbusBaseException("rsb:call", "The item " + operation + " is not an operation.");
    ItemData savedInput = inputData, savedOutput = outputData, savedNext = nextData;
    PushCallback savedCallback = pushCallback;
    inputData = new ItemData();
    outputData = output;
    nextData = next != null ? next : new ItemData();
    pushCallback = callback;
    operationStack.push(operation.getClass().getSimpleName());
    if (input != null) pushInput(input);
    try
    {
      ((RowProvider) operation).init(new RssbusSession(this));
    }
    finally
    {
      if (input != null) popInput();
      operationStack.pop();
      inputData = savedInput;
      outputData = savedOutput;
      nextData = savedNext;
      pushCallback = savedCallback;
    }
  }

  /** Starts the operation on another thread with its own context; waitTasks reports its error. */
  public void callAsync(String operation, ItemData input, OperationCallback callback, ItemData output, ItemData next) throws RssbusBaseException
  {
    ItemName target = find(operation);
    RssbusContext fork = new RssbusContext();
    fork.values.putAll(values);
    fork.pushInput(input != null ? input : ItemData.convert(getParameters(), true));
    tasks.add(CompletableFuture.runAsync(() -> {
      try
      {
        fork.callItem(target, null, new CallbackAdapter(callback), output, next);
      }
      catch (RssbusBaseException ex)
      {
        throw new CompletionException(ex);
      }
    }));
  }

  /** Waits for the operations callAsync started; throws the first one's error. */
  public void waitTasks() throws RssbusBaseException
  {
    try
    {
      for (CompletableFuture<Void> task : tasks) task.join();
    }
    catch (CompletionException ex)
    {
      if (ex.getCause() instanceof RssbusBaseException) throw (RssbusBaseException) ex.getCause();
      throw ex;
    }
    finally
    {
      tasks.clear();
    }
  }

  private static ItemName find(String operation) throws RssbusBaseException
  {
    Supplier<ItemName> op = operation == null ? null : OPERATIONS.get(operation.toLowerCase());
    if (op == null) throw new RssbusBaseException("rsb:call", "Unknown operation " + operation + ".");
    return op.get();
  }
}
