package SelroTo;

import java.util.Vector;

/**
 * Provides access to the RSSBus engine for the current call context
 */
public class RssbusSession implements RssbusCall
{
  
  // Errors constants
  private static final String OPERATION_REQUIRED_MESSAGE = "The operation must be specified."; //$NON-NLS-1$
  
  // The callback interface used for push operations
  private PushCallback callback = null;
  
  // The call context associated with this invocation
  private RssbusContext context = null;
  
  // The output item that will hold the generated values
  private RssbusItem outputItem = null;
  
  // The output item that the next operation should be invoked with
  private RssbusItem nextItem = null;
  
  // The input item holding the properties pushed back to the server
  private RssbusItem inputItem = null;
  
  /**
   * Constructs a new instance of the Session using the context provided.
   * 
   * @param context The context for this invocation.
   */
  public RssbusSession(RssbusContext context)
  {
    // Each item exists only when the context supplies its data; otherwise the field stays null,
    // the getters return null and the property and push methods that use it fail. Input and next
    // are made writable so properties can be added and they can receive results. The output item
    // stays read-only, so passing it as an output target is rejected.
    this.context = context;
    
    // Create the objects needed for communication with the server
    ItemData inputItemData = context.getInputData();
    if (inputItemData != null)
    {
      inputItem = new RssbusItem(inputItemData);
      inputItem.setWritable(true);
    }
    
    ItemData outputItemData = context.getOutputData();
    if (outputItemData != null)
    {
      outputItem = new RssbusItem(outputItemData);
    }
    
    ItemData nextItemData = context.getNextData();
    if (nextItemData != null)
    {
      nextItem = new RssbusItem(nextItemData);
      nextItem.setWritable(true);
    }
    
    // Save a reference to the push callback
    callback = context.getPushCallback();
  }  
  
  /**
   * Constructs an instance of the session using the context provided
   * @param context The context associated with this invocation
   * @param output The output item used by the callback
   * @param input The input item used to store properties
   * @param next The item passed to the next operation
   * @param callback The callback to notify the server
   */
  public RssbusSession(RssbusContext context, RssbusItem output, RssbusItem input, RssbusItem next, PushCallback callback)
  {
    // Unlike the context-based constructor, input and next must be non-null here because
    // setWritable is called on them directly; output and callback may be null.
    this.context = context;
    this.inputItem = input;
    this.inputItem.setWritable(true);
    this.outputItem = output;
    this.nextItem = next;
    this.nextItem.setWritable(true);
    this.callback = callback;
  }
  
  /**
   * Adds a property with the specified name and value in the input item
   * 
   * @param name The name of the property to add
   * @param value The value for the property to set
   * 
   * @throws RssbusBaseException if the name or value contain an invalid format
   */
  public void addProperty(String name, String value) throws RssbusBaseException
  {
    // Save the property
    inputItem.addProperty(name, value); 
  }
  
  /**
   * Invokes the specified SQL operation or stored procedure using the input item
   * 
   * @param storedProc The name of the stored procedure to invoke
   * @throws RssbusBaseException if an invalid stored procedure is specified or any errors occur when servicing the request
   */
  @Override
  public void invoke(String storedProc) throws RssbusBaseException
  {
    // Runs the procedure with no input, callback, output or next data; only a null name is
    // rejected.
    if (storedProc == null) throw new RssbusBaseException("rsb:call", OPERATION_REQUIRED_MESSAGE); //$NON-NLS-1$
    
    context.call(storedProc, null, null, null, null);
  }
  
  @Override
  public void invokeItem(ItemName itemName) throws RssbusBaseException
  {
    // Same as invoke, but the operation is addressed by item name.
    if (itemName == null) throw new RssbusBaseException("rsb:call", OPERATION_REQUIRED_MESSAGE); //$NON-NLS-1$;
    
    context.callItem(itemName, null, null, null, null);
  }
  
  /**
   * Invokes the operation or stored procedure asynchronously without an input item
   * 
   * @param storedProc The name of the stored procedure to invoke
   * @throws RssbusBaseException if an invalid stored procedure is specified or any errors occur when servicing the request
   */
  @Override
  public void invokeWithoutArgs(String storedProc) throws RssbusBaseException
  {
    // Delegates to invokeAsync, so a null name fails with the rsb:callasync code rather than
    // rsb:call.
    invokeAsync(storedProc, null, null, null, null);
  }
  
  @Override
  public void invokeItemWithInput(ItemName itemName, RssbusValue inputItem) throws RssbusBaseException
  {
    this.invokeOperation(null, itemName, inputItem);
  }
    
  /**
   * Invokes  operation or stored procedure using the input item
   * 
   * @param storedProc The name of the stored procedure to invoke
   * @throws RssbusBaseException if an invalid stored procedure is specified or any errors occur when servicing the request
   */
  @Override
  public void invokeWithInput(String storedProc, RssbusValue inputItem) throws RssbusBaseException
  {
    this.invokeOperation(storedProc, null, inputItem);
  }
  
  /**
   * When both a procedure name and an item name are given, the procedure name wins and the item
   * name is ignored.
   */
  public void invokeOperation(String storedProc, ItemName itemName, RssbusValue inputItem) throws RssbusBaseException
  {
    if (storedProc == null && itemName == null)throw new RssbusBaseException("rsb:call", OPERATION_REQUIRED_MESSAGE); //$NON-NLS-1$;
    
    // A null input becomes an empty item so the context always receives input data.
    if (inputItem == null)
      inputItem =  new RssbusItem(new ItemData());
    
    // Only RssbusItem carries the ItemData the context needs; any other RssbusValue implementation
    // is rejected.
    if (inputItem instanceof RssbusItem)
    {
      RssbusItem input = (RssbusItem) inputItem;  
      
      if (storedProc != null) {
        context.call(storedProc, input.getData(), null, null, null);
      } else {
        context.callItem(itemName, input.getData(), null, null, null);
      }
    }
    else
    {
  	  throw new RssbusBaseException("rsb:call", "The input item used with the call is not a valid RSSBus item."); //$NON-NLS-1$;

    }
  }
  
  /**
   * Invokes the specified operation or stored procedure asynchronously using the input item
   * 
   * @param storedProc The name of the stored procedure to invoke
   * @throws RssbusBaseException if an invalid operation is specified or any errors occur when servicing the request
   */
  @Override
  public void invokeWithInputOnly(String storedProc, RssbusValue rssbusValue) throws RssbusBaseException
  {
    // The cast is unchecked, so a value of another RssbusValue type raises ClassCastException here
    // instead of RssbusBaseException. Null passes through as no input.
    RssbusItem inputItem = (RssbusItem) rssbusValue;
    
    invokeAsync(storedProc, inputItem, null, null, null);
  }
  
  /**
   * Invokes a SQL operation or stored procedure using the input item, and passes the response to the callback provided
   * 
   * @param storedProc The name of the stored procedure to invoke
   * @param callback The callback object that will be notified with any response received from the server
   * @throws RssbusBaseException if an invalid operation is specified or any errors occur when servicing the request
   */
  @Override
  public void invokeWithCallback(String storedProc, RssbusValue inputItem, OperationCallback callback) throws RssbusBaseException
  {
    invokeOperationWithCallback(storedProc, null, inputItem, callback);
  }
  
  @Override
  public void invokeItemWithCallback(ItemName itemName, RssbusValue inputItem, OperationCallback callback) throws RssbusBaseException
  {
    this.invokeOperationWithCallback(null, itemName, inputItem, callback);
  }
  
  /**
   * Shared by the callback variants, with the same name precedence and input defaulting as
   * invokeOperation.
   */
  public void invokeOperationWithCallback(String storedProc, ItemName itemName, RssbusValue inputItem, OperationCallback callback) throws RssbusBaseException
  {
    if (storedProc == null && itemName == null)throw new RssbusBaseException("rsb:call", OPERATION_REQUIRED_MESSAGE); //$NON-NLS-1$;
    
    if (inputItem == null)
      inputItem =  new RssbusItem(new ItemData());
    
    if (inputItem instanceof RssbusItem)
    {
      RssbusItem input = (RssbusItem) inputItem;  
      // The caller's callback always reaches the context through this adapter, never directly.
      CallbackAdapter callbackAdapter = new CallbackAdapter(callback);

      if (storedProc != null) {
        context.call(storedProc, input.getData(), callbackAdapter, null, null);
      } else {
        context.callItem(itemName, input.getData(), callbackAdapter, null, null);
      }
    }
    else
    {
  	  throw new RssbusBaseException("rsb:call", "The input item used with the call is not a valid RSSBus item."); //$NON-NLS-1$;
    }
  }
  
  /**
   * Invokes the specified operation or stored procedure asynchronously using the input item, and passes the response to the callback provided
   * 
   * @param storedProc The name of the stored procedure to invoke
   * @param callback The callback object that will be notified of any response
   * @throws RssbusBaseException if an invalid operation is specified or any errors occur when servicing the request
   */
  @Override
  public void invokeWithCallbackOnly(String storedProc, RssbusValue inputItem, OperationCallback callback) throws RssbusBaseException
  {
    invokeAsync(storedProc, inputItem, callback, null, null);
  }
  
  /**
   * Invokes a SQL operation or stored procedure using the input item, and saves the result item for further use
   * 
   * @param storedProc The name of the stored procedure to invoke
   * @param outputItem The output item that will hold any returned values
   * @throws RssbusBaseException if an invalid operation is specified or any errors occur when servicing the request
   */
  @Override
  public void invokeWithOutput(String storedProc, RssbusValue inputItem, OperationCallback callback, RssbusValue outputItem) throws RssbusBaseException
  {
    invokeOperationWithOutput(storedProc, null, inputItem, callback, outputItem);
  }
  
  @Override
  public void invokeItemWithOutput(ItemName itemName, RssbusValue inputItem, OperationCallback callback, RssbusValue outputItem) throws RssbusBaseException
  {
    this.invokeOperationWithOutput(null, itemName, inputItem, callback, outputItem);
  }

  /**
   * Invokes a SQL operation or stored procedure using the input item, and saves the result item for further use
   * 
   * @param storedProc The name of the stored procedure to invoke
   * @param outputItem The output item that will hold any returned values
   * @throws RssbusBaseException if an invalid operation is specified or any errors occur when servicing the request
   */
  public void invokeOperationWithOutput(String storedProc, ItemName itemName, RssbusValue inputItem, OperationCallback callback, RssbusValue outputItem) throws RssbusBaseException
  {
    if (storedProc == null && itemName == null)throw new RssbusBaseException("rsb:call", OPERATION_REQUIRED_MESSAGE); //$NON-NLS-1$;
    
    if (inputItem == null)
      inputItem =  new RssbusItem(new ItemData());

    // A null output becomes a fresh writable item, so the call still runs but its results go to an
    // item the caller never sees.
    if (outputItem == null)
    {
      outputItem =  new RssbusItem(new ItemData());
      ((RssbusItem)outputItem).setWritable(true);
    }
    
    if (inputItem instanceof RssbusItem)
    {
      RssbusItem input = (RssbusItem) inputItem;
      
      if (outputItem instanceof RssbusItem)
      {
        RssbusItem output = (RssbusItem) outputItem;
        
        // Read-only items, such as the session's own output item, cannot be targets. The check
        // happens before the call, so nothing is written on rejection.
        if (!output.isWritable())
        {
          throw new RssbusBaseException("rsb:call", "Input item cannot be used as an output item for another operation."); //$NON-NLS-1$;
        }

        CallbackAdapter callbackAdapter = new CallbackAdapter(callback);
      
        if (storedProc != null) {
          context.call(storedProc, input.getData(), callbackAdapter, output.getData(), null);
        } else {
          context.callItem(itemName, input.getData(), callbackAdapter, output.getData(), null);
        }      
      }
      else
      {
  	  throw new RssbusBaseException("rsb:call", "The input item used with the call is not a valid RSSBus item."); //$NON-NLS-1$;
      }
    }
    else
    {
  	  throw new RssbusBaseException("rsb:call", "The input item used with the call is not a valid RSSBus item."); //$NON-NLS-1$;
    }
  }
  
  /**
   * Invokes the specified operation or stored procedure asynchronously using the input item, and saves the result item for further use
   * 
   * @param storedProc The name of the stored procedure to invoke
   * @param outputItem The output item that will hold any returned values
   * @throws RssbusBaseException if an invalid operation is specified or any errors occur when servicing the request
   */
  @Override
  public void invokeWithOutputOnly(String storedProc, RssbusValue inputItem, OperationCallback callback, RssbusValue outputItem) throws RssbusBaseException
  {
    invokeAsync(storedProc, inputItem, callback, outputItem, null);
  }

  /**
   * Invokes a SQL operation or stored procedure using the input item, and saves the result items for further use
   * 
   * @param storedProc The name of the stored procedure to invoke
   * @throws RssbusBaseException if an invalid operation is specified or any errors occur when servicing the request
   */
  @Override
  public void invokeWithTwoOutputs(String storedProc, RssbusValue inputItem, OperationCallback callback, RssbusValue outputItem1, RssbusValue outputItem2) throws RssbusBaseException
  {
    invokeOperationWithTwoOutputs(storedProc, null, inputItem, callback, outputItem1, outputItem2);
  }
  
  public void invokeItemWithTwoOutputs(ItemName itemName, RssbusValue inputItem, OperationCallback callback, RssbusValue outputItem1, RssbusValue outputItem2) throws RssbusBaseException
  {
    this.invokeOperationWithTwoOutputs(null, itemName, inputItem, callback, outputItem1, outputItem2);
  }

  /**
   * Both outputs are checked for writability before the call, so neither is written when either
   * one is read-only.
   */
  public void invokeOperationWithTwoOutputs(String storedProc, ItemName itemName, RssbusValue inputItem, OperationCallback callback, RssbusValue outputItem1, RssbusValue outputItem2) throws RssbusBaseException
  {
    if (storedProc == null && itemName == null)throw new RssbusBaseException("rsb:call", OPERATION_REQUIRED_MESSAGE); //$NON-NLS-1$;
    
    if (inputItem == null)
      inputItem =  new RssbusItem(new ItemData());

    if (outputItem1 == null)
    {
      outputItem1 =  new RssbusItem(new ItemData());
      ((RssbusItem)outputItem1).setWritable(true);
    }

    if (outputItem2 == null)
    {
      outputItem2 =  new RssbusItem(new ItemData());
      ((RssbusItem)outputItem2).setWritable(true);
    }
    
    if (inputItem instanceof RssbusItem)
    {
      RssbusItem input = (RssbusItem) inputItem;
      
      if (outputItem1 instanceof RssbusItem)
      {
        RssbusItem output1 = (RssbusItem) outputItem1;
        
        if (outputItem2 instanceof RssbusItem)
        {
          RssbusItem output2 = (RssbusItem) outputItem2;
        
          if (!output1.isWritable())
          {
            throw new RssbusBaseException("rsb:call", "Input item cannot be used as an output item for another operation."); //$NON-NLS-1$;
          }
          
          if (!output2.isWritable())
          {
            throw new RssbusBaseException("rsb:call", "Input item cannot be used as an output item for another operation."); //$NON-NLS-1$;
          }

    			CallbackAdapter callbackAdapter = new CallbackAdapter(callback);
    
          if (storedProc != null) {
            context.call(storedProc, input.getData(), callbackAdapter, output1.getData(), output2.getData());
          } else {
            context.callItem(itemName, input.getData(), callbackAdapter, output1.getData(), output2.getData());
          }
        }
        else
        {
    	  throw new RssbusBaseException("rsb:call", "The input item used with the call is not a valid RSSBus item."); //$NON-NLS-1$;
        }
      }
      else
      {
  	  throw new RssbusBaseException("rsb:call", "The input item used with the call is not a valid RSSBus item."); //$NON-NLS-1$;
      }
    }
    else
    {
  	  throw new RssbusBaseException("rsb:call", "The input item used with the call is not a valid RSSBus item."); //$NON-NLS-1$;
    }
  }
    
  /**
   * Invokes asynchronously a SQL operation or stored procedure using the callback and input items provided
   * 
   * @param operation The name of the SQL operation or stored procedure to run
   * @param input The input object used for any user-defined properties (ex: parameters)
   * @param callback The callback object that will handle any messages received from the server during the execution of the operation
   * @param output The output object that will hold any returned values. Can be left blank if only callbacks are used
   * @param next [optional] the output object to be passed to the next operation
   * 
   * @throws RssbusBaseException if an invalid operation is specified or any errors occur during the execution of the operation
   */
  @Override
  public void invokeAsync(String operation, RssbusValue input, OperationCallback callback, RssbusValue output, RssbusValue next) throws RssbusBaseException
  {
    // Check if an operation is specified
    if (operation == null) throw new RssbusBaseException("rsb:callasync", OPERATION_REQUIRED_MESSAGE); //$NON-NLS-1$;
    
    // Unlike the synchronous variants, null input, output and next are passed on as null data
    // instead of being replaced with empty items. Values that are not RssbusItem fail the casts
    // below with ClassCastException.
    ItemData inputData = null;
    ItemData outputData = null;
    ItemData nextData = null;
    
    // Check the input
    if (input != null)
    {
      inputData = ((RssbusItem)(input)).getData();
    }
    
    // Check the output
    if (output != null)
    {
      outputData = ((RssbusItem)(output)).getData();
    }
    
    if (next != null)
    {
      nextData = ((RssbusItem)next).getData();
    }

    // Writability is checked after the data is extracted but before callAsync, so a rejected call
    // never starts.
    if (output != null && !((RssbusItem)(output)).isWritable())
    {
      throw new RssbusBaseException("rsb:call", "Input item cannot be used as an output item for another operation."); //$NON-NLS-1$;
    }

    if (next != null && !((RssbusItem)(next)).isWritable())
    {
      throw new RssbusBaseException("rsb:call", "Input item cannot be used as an output item for another operation."); //$NON-NLS-1$;
    }
    
    context.callAsync(operation, inputData, callback, outputData, nextData);
  }
  
  /**
   * Removes the specified property from the input item
   * 
   * @param name The name of the property to remove
   * 
   * @throws RssbusBaseException if the name doesn't exist in the input collection
   */
  @Override
  public void removeProperty(String name) throws RssbusBaseException
  {
    // Remove the property from the input item
    inputItem.removeProperty(name); 
  }
  
  /**
   * Creates a new empty item and returns it
   * @return A new empty item
   */
  @Override
  public RssbusValue createItem()
  {
    ItemData emptyItemData = new ItemData();
    RssbusItem emptyItem = new RssbusItem(emptyItemData);
    // Writable so the new item is accepted as an output or next item by the invoke methods.
    emptyItem.setWritable(true);

    return emptyItem;
  }
    
  /**
   * Creates a new empty item; the values given are not copied into it
   *
   * @param rValues The array of output values currently processed by the operation
   * @return A new empty item
   */
  public RssbusValue createItemFrom(RssbusValue[] rValues) throws RssbusBaseException
  {
    ItemData newItemData = new ItemData();
    
    // Create the item
    RssbusItem newItem = new RssbusItem(newItemData);
    // As with createItem, writable so it is accepted as an output target.
    newItem.setWritable(true);
    
    // Return the item
    return newItem;
  }
  
  /**
   * Returns the context for this call
   * @return The context for the call
   */
  public RssbusContext getContext()
  {
    return this.context;
  }
  
  /**
   * Executes a function provided by the server and returns any output values
   * 
   * @param functionName The name of the function to call
   * @param input The input item for the function
   * @return Any additional output items returned by the function
   * 
   * @throws RssbusBaseException if an error occurs while executing the function
   */
  @Override
  public RssbusValue[] callFunction(String functionName, RssbusValue input) throws RssbusBaseException
  {
    // The operation on top of the context's operation stack is passed as the calling operation. It
    // is peeked, not popped, so the stack is unchanged.
    CallRequest functionRequest = new CallRequest(this.context, context.operationStack.peek(), functionName);
    return executeCall(functionRequest, input, null);
  }
  
  @Override
  public RssbusValue[] callFunctionWithOutput(String functionName, RssbusValue input, RssbusValue additionalOutput) throws RssbusBaseException
  {
    CallRequest functionRequest = new CallRequest(this.context, context.operationStack.peek(), functionName);
    return executeCall(functionRequest, input, additionalOutput);
  }
  
  /**
   * Returns the string contents of the specified column
   * 
   * @param columnName The name of the column to retrieve the value of
   * @return The contents of the column as a string
   * 
   * @throws RssbusBaseException if the column name is invalid
   */
  @Override
  public String getStringProperty(String columnName) throws RssbusBaseException
  {
    // Requires output data from the context; a session built without it has a null outputItem
    // here.
    return this.outputItem.getString(columnName);
  }
  
  /**
   * Returns the string contents of the specified column at the given index
   * 
   * @param columnName The name of the column to retrieve the value of
   * @param columnIndex The index of the value to retrieve
   * @return The contents of the column as a string
   * 
   * @throws RssbusBaseException if the column name is invalid
   */
  @Override
  public String getStringPropertyAt(String columnName, int columnIndex) throws RssbusBaseException
  {
    return this.outputItem.getString(columnName, columnIndex);
  }
  
  /**
   * Returns the int contents of the specified column
   * 
   * @param columnName The name of the column to retrieve the value of
   * @return The contents of the column as a integer
   * 
   * @throws RssbusBaseException if the column name is invalid or the value cannot be converted to an interger
   */
  @Override
  public int getIntProperty(String columnName) throws RssbusBaseException
  {
    return this.outputItem.getInt(columnName);
  }
  
  /**
   * Returns the output item for the current operation, can be used for reading all returned columns
   * 
   * @return The current output item holding values for call
   */
  @Override
  public RssbusValue getOutputItem()
  {
    return this.outputItem;
  }
    
  /**
   * Returns the next item for the current operation.
   * @return The next item for the current operation.
   */
  @Override
  public RssbusValue getNextItem()
  {
    return this.nextItem;
  }
  
  /**
   * Returns the input item for the current operation.
   * @return The input item for the current operation.
   */
  @Override
  public RssbusValue getInputItem()
  {
    return this.inputItem;
  }
  
  /**
   * Resolves the specified template using the values for the current context.
   * 
   * @param templateToResolve The name of the template to resolve.
   * @return The value of the template, or null if no template is given.
   */
  @Override
  public String resolveTemplate(String templateToResolve) throws RssbusBaseException
  {
    // A null template returns null without consulting Templates.
    if (templateToResolve == null) return null;
    
    return Templates.resolve(context, templateToResolve);
  }
  
  /**
   * Notifies the server that new data has been retrieved. This call will include all the data currently stored in the input item.
   * 
   * @throws RssbusBaseException if no callback is provided for the associated invocation
   */
  @Override
  public void pushRows() throws RssbusBaseException
  {
    // The callback is checked before the try, so a missing callback leaves the input item's
    // properties in place.
    if (callback == null) throw new RssbusBaseException("rsb:push", "Callback can't be null."); //$NON-NLS-1$;
    
    // Send the push callback to RSSBus. Wrap the call in a try/finally block to clean up
    try
    {
      // Invoke the push method directly
      ItemData itemToSend = inputItem.getData();
      
      // In compatibility mode a converted form of the item is sent; the input item itself is what
      // gets cleared afterwards.
      if (context.options.compatibilityMode)
      {
        // Modify the item for compatibility with the wrapper
        itemToSend = ItemData.convert(itemToSend, true);
      }
      
      // Whether push succeeds or throws, the finally block then removes every property, so each
      // push starts from an empty input item.
      callback.push(context, itemToSend);
    }
    finally
    {
      // Remove all values
      removeProperty("*"); //$NON-NLS-1$;
    }
  }
  
  /**
   * Notifies the server that the feed title and description need to be updated as part of the push back.
   * 
   * @param title The new feed title to use.
   * @param description The new feed description to use.
   * @throws RssbusBaseException if the feed description or title contain invalid features 
   */
  @Override
  public void setFeedInfo(String title, String description) throws RssbusBaseException
  {
    // Set the feed title and description
    inputItem.setProperty("rss:title", title);
    // Title and description travel with whatever properties are already in the input item.
    // pushRows then clears all of them, these two included.
    inputItem.setProperty("rss:description", description);
    
    // Submit the new rows using a push operation
    pushRows();
  }
    
  /**
   * Sets a property on the input item. If the property already exists, its value will be overwritten.
   * 
   * @param name The name of the property to set
   * @param value The value of the property to set
   * 
   * @throws RssbusBaseException if the property name or value are invalid
   */
  @Override
  public void setProperty(String name, String value) throws RssbusBaseException
  {
    inputItem.setProperty(name, value);
  }
  
  /**
   * Adds a property to the input item using the specified index.
   * 
   * @param name The name of the property to add
   * @param value The value of the property to add
   * @param index The index the property should be added to
   * 
   * @throws RssbusBaseException if the property name or value are invalid
   */
  @Override
  public void addPropertyWithIndex(String name, String value, int index) throws RssbusBaseException
  {
    inputItem.insertProperty(name, value, index);
  }
  
  /**
   * Retrieves the context value with the specified key if available
   * 
   * @param parameterName The name of the context key to retrieve
   * @return The retrieved value
   */
  @Override
  public Object getContextValue(String parameterName)
  {
    return context.getValue(parameterName);
  }
  
  /**
   * Returns the current value of the specified parameter
   * 
   * @param parameterName The name of the setting or parameter to retrieve
   * @return The value of the parameter specified
   * 
   * @throws RssbusBaseException if the parameter name doesn't exist
   */
  @Override
  public Object getContextParam(String parameterName) throws RssbusBaseException
  {
    return context.getParameter(parameterName);
  }
  
  /**
   * Sets a custom context variable for later retrieval.
   * 
   * @param parameterName The name of the property to set
   * @param value The value of the parameter to set
   * 
   * @throws RssbusBaseException if a reserved parameter name is specified
   */
  @Override
  public void setContextValue(String parameterName, Object value) throws RssbusBaseException
  {
    context.setValue(parameterName, value);
  }
  
  @Override
  public RssbusValue[] invokeItemDefault(ItemName itemName, RssbusValue inputItem) throws RssbusBaseException
  {
    // Return the values returned by the function
    return executeCall(new CallRequest(this.context, context.operationStack.peek(), itemName), inputItem, null);
  }
  
  @Override
  public RssbusValue[] invokeItemWithOutputs(ItemName itemName, RssbusValue inputItem, RssbusValue additionalOutput) throws RssbusBaseException
  {
    // Return the values returned by the function
    return executeCall(new CallRequest(this.context, context.operationStack.peek(), itemName), inputItem, additionalOutput);
  }

  /**
   * Executes the call request provided and retrieves any additional output items. The input item and the output item are used to pass any information necessary to guide the request and return any additional results
   * @param request The request used to drive the operation execution.
   * @param inputItem The input item to pass to the operation.
   * @param additionalOutput The additional output item that will be used to store any resulting values.
   * @return Any additional output items (values) returned by the request.
   * @throws RssbusBaseException if the input or output items are malformed or the call cannot complete correctly.
   */
  private RssbusValue[] executeCall(CallRequest request, RssbusValue inputItem, RssbusValue additionalOutput) throws RssbusBaseException
  {              
    // Starts as an empty array so callers never receive null, even when the request returns one
    // value or none.
    RssbusValue[] results = new RssbusValue[0];
    // Every request run through here is marked as a function call, including the item invocations
    // from invokeItemDefault and invokeItemWithOutputs.
    request.callType = CallRequest.FUNCTION_CALL;
    
    try
    {
      
      // Check if input is specified
      if (inputItem != null)
      {
        // Save the input data
        request.hasInput = true;
        // pushInput here and popInput in the finally block are both guarded by inputItem != null.
        // Keep the conditions identical or the context's pushes and pops become unbalanced.
        this.context.pushInput(((RssbusItem)inputItem).getData());
      }
      else
      {
        // Indicate that no input is available
        request.hasInput = false;
      }
      
      // Check if additional output is specified
      if (additionalOutput == null)
      {
        // Execute the request and process the results
        request.execute(this.context);
      }
      else
      {
        // Execute the request writing into the additional output data
        request.executeWithOutput(this.context, ((RssbusItem)additionalOutput).getData());
      }
      
      // Check if there are any additional return values
      Vector<ItemData> returnValues = request.getResults();
      // With three values, the first goes to nextItem (only when no additional output was given)
      // and results holds the second and third. With exactly one, results stays empty.
      if (returnValues != null && returnValues.size() > 0)
      {
        // Store the first returned item in the next item when no additional output was given
        if (additionalOutput == null)
        {
          // Writes into the existing nextItem object rather than replacing the field, so
          // references from getNextItem still point at the same object.
          this.nextItem.assign(new RssbusItem(returnValues.get(0)));
        }
        
        // Create the items for the additional outputs
        results = new RssbusValue[returnValues.size() - 1];
        for(int i = 1; i < returnValues.size(); i++)
        {
          // The index is shifted by one because element 0 is not part of the returned array.
          results[i - 1] = new RssbusItem(returnValues.elementAt(i));
        }
      }
    }
    finally
    {
      // Unilaterally reset any input data if it has been set
      if (inputItem != null)
      {
        this.context.popInput();
      }
    }
    
    // Return the values returned by the function
    return results;
  }
  
  @Override
  public AsyncTask createTask(ItemName itemName, RssbusValue inputParams) throws RssbusBaseException
  {
    // The returned task is a RowCursor bound to this session and the given input.
    return new RowCursor(this, itemName, inputParams);
  }

  @Override
  public AsyncTask createTaskByName(String operationName, RssbusValue inputParams) throws RssbusBaseException
  {
    return new RowCursor(this, operationName, inputParams);
  }

  /** The row being built: the input item, which emitRow pushes. */
  @Override
  public RssbusValue getRowSet()
  {
    return this.inputItem;
  }

  @Override
  public void emitRow() throws RssbusBaseException
  {
    pushRows();
  }

  /** Services are context values. */
  @Override
  public Object getService(String name)
  {
    return context.getValue(name);
  }

  @Override
  public String getParameter(String name) throws RssbusBaseException
  {
    return context.getParameter(name);
  }

  @Override
  public void setParameter(String name, String value) throws RssbusBaseException
  {
    context.setParameter(name, value);
  }

  @Override
  public int getParameterCount(String name) throws RssbusBaseException
  {
    return context.getParameters().count(name);
  }

  @Override
  public String getParameterAt(String name, int index) throws RssbusBaseException
  {
    return context.getParameters().getAt(name, index);
  }

}
