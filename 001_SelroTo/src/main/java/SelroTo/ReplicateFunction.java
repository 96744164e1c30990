package SelroTo;

/*==============================================================================
  Class ReplicateFunction
  Description: SQL REPLICATE function
==============================================================================*/
public class ReplicateFunction extends FunctionBase implements Function {

  /**
   * Gets the XML descriptor for this method.
   *
   * @return a string representing documentation and the XML descriptor for this
   *         method.
   */
  @Override
  public String getDescriptor() {
    return
        "<rsb:info title='REPLICATE ( string_expression ,integer_expression ) ' desc='Repeats the string value the specified number of times.'>" +
        "<ns prefix=SqlString         name=http://www.rssbus.com/formatters/string />" +
        "<input name='string_expression' desc='The string to replicate.' req='true' />" +
        "<input name='integer_expression' desc='The repeat count.' req='true' />" +
        "<output desc='The replicated string.'/>" +
        "</rsb:info>";
  }

  /**
   * Evaluates a replicate function, this function requires two parameters, the string to replicate and the repeat count. 
   *
   * @param args an array of args the first of which is the string to replicate and the second is the amount of times to replicate it
   *
   * @return the first arg replicated the amount of times specified in the second arg.
   * 
   * @throws RssbusBaseException if there is a problem with the function parameters
   */
  @Override
  public String evaluate(String[] args) throws RssbusBaseException {
	  	if (args.length != 2) {
	  		throw FunctionErrors.create(StringUtils.getClassName(this), "You must set two parameters.");
	  	}
	  	
	  	// A null string returns an empty string before the count is checked, so an invalid count
	  	// goes unreported in that case.
	  	if(args[0] == null){
	  		return "";
	  	}
	  
	  	int count = 0;
	  	try {
	  		// The count must parse as a decimal int. Other text, or a value beyond int range,
	  		// raises the error below.
	  		count = Integer.parseInt(args[1]);
	  	} catch(Exception e){
	  		throw FunctionErrors.create("replicate", "You must provide a positive number for the repeat count.");
	  	}
	  	
	  	// A zero or negative count returns null, not an empty string.
	  	if (count < 1) {
	  		return null;
	  	}
	  	
	  	StringBuffer buffer = new StringBuffer();
	  	String v = args[0];
	  	// For example, "ab" with count 3 gives "ababab". Output length is count times the string
	  	// length.
	  	for (int i = count; i > 0; i--) {
	  		buffer.append(v);
	  	}
	  	return buffer.toString();
	  }
}
