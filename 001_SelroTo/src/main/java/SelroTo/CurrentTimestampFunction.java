/*
 * Registers a SQL function named CURRENT_TIMESTAMP, typed as TIMESTAMP, that checks its arguments
 * and returns DateTime.now().
 */
package SelroTo;

import java.sql.Types;

/**
 * Return system date and time
 */

public class CurrentTimestampFunction extends  SqlFunction
{
  public CurrentTimestampFunction()
  {
    super("CURRENT_TIMESTAMP", Types.TIMESTAMP, 0, 0);
  }

  @Override
  public Object evaluate(Object[] args) throws Exception {
    validateArguments(args);

    return DateTime.now();
  }
}
