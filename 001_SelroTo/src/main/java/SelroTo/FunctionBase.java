package SelroTo;

import java.sql.Types;

/**
 * A SqlFunction written over text: SQL values are passed on as strings (null stays null), the
 * result is VARCHAR, and the function checks its own argument count.
 */
public abstract class FunctionBase extends SqlFunction implements Function {

  protected FunctionBase() {
    super(null, Types.VARCHAR, 0, Integer.MAX_VALUE);
  }

  @Override
  public Object evaluate(Object[] args) throws Exception {
    String[] text = new String[args.length];
    for (int i = 0; i < args.length; i++) {
      text[i] = args[i] == null ? null : args[i].toString();
    }
    return evaluate(text);
  }
}
