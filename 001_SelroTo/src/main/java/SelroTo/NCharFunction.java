package SelroTo;

/*==============================================================================
  Class NCharFunction
  Description: SQL NCHAR function
==============================================================================*/
public class NCharFunction extends FunctionBase implements Function {
  /**
   * Gets the XML descriptor for this method.
   *
   * @return a string representing documentation and the XML descriptor for this
   *         method.
   */
  @Override
  public String getDescriptor() {
    return
        "<rsb:info title='NCHAR(integer_expression)' desc='Returns the Unicode character with the specified integer code as defined by the Unicode standard.'>" +
        "<ns prefix=SqlString         name=http://www.rssbus.com/formatters/string />" +
        "<input name='integer_expression' desc='The integer from 0 through 255. ' req=true/>" +
        "<output desc='The Unicode character corresponding to the specified integer code.'/>" +
        "</rsb:info>";

  }

  /**
   * Evaluates a nchar function, this function takes a single integer value which is the unicode code for the character. 
   *
   * @param args an array of input parameters 
   *
   * @return the character corresponding to the specified unicode encoding. 
   * 
   * @throws RssbusBaseException if an error occurs with the input parameters.
   */
  @Override
  public String evaluate(String[] args) throws RssbusBaseException {
  	if (args.length != 1) {
  		throw FunctionErrors.create(StringUtils.getClassName(this), "You must set one parameter.");
  	}
  	// A null argument returns the NUL character rather than null.
  	if(args[0] == null){
  		return "\0";
  	}
  	// Input that does not parse leaves -1, so the function returns null instead of raising an
  	// error.
  	int i = -1;
  	try {
  		 i = Integer.parseInt(args[0]);
  	} catch(Exception e){}

  	// Only 0 through 0xFFFF is accepted, one UTF-16 unit. For example, 65 gives "A".
  	if (i < 0 || i > 0xFFFF) {
  		return null;
  	}

  	return "" + (char)i;
  }
}
