/*
 * Builds a time string from five SQL arguments: hour, minute, seconds, fraction and precision.
 * Each argument is converted to an int, then range-checked, then joined as hour:minute:seconds.
 * The fraction's digits are then padded or cut to the precision and appended after a dot.
 */
package SelroTo;

import java.sql.Types;

/**
 * TIMEFROMPARTS returns a time string for the specified hour, minute, second, fraction and precision.
 */

public class TimeFromPartsFunction extends  SqlFunction
{
  public TimeFromPartsFunction()
  {
    // evaluate reads args[0] through args[4].
    super("TIMEFROMPARTS", Types.VARCHAR, 5, 5);
  }

  @Override
  public Object evaluate(Object[] args) throws Exception {
    validateArguments(args);

    int hour;
    try {
      // Any conversion exception is replaced by a localized error naming the argument, so the
      // original cause is dropped.
      hour = Convert.toInt(args[0], 0);
    } catch (Exception e)
    {
      throw FunctionErrors.create("Function",FunctionErrors.localize("Hour is not a valid value."),new Object[0]);
    }

    int minute;
    try {
      minute = Convert.toInt(args[1], 0);
    } catch (Exception e)
    {
      throw FunctionErrors.create("Function", FunctionErrors.localize("Minutes is not a valid value."), new Object[0]);
    }

    int seconds;
    try {
      seconds = Convert.toInt(args[2], 0);
    } catch (Exception e)
    {
      throw FunctionErrors.create("Function", FunctionErrors.localize("Seconds is not a valid value."), new Object[0]);
    }

    int fractions;
    try {
      fractions = Convert.toInt(args[3], 0);
    } catch (Exception e)
    {
      throw FunctionErrors.create("Function", FunctionErrors.localize("Fraction is not valid."), new Object[0]);
    }

    int precision;
    try {
      precision = Convert.toInt(args[4], 0);
    } catch (Exception e)
    {
      throw FunctionErrors.create("Function", FunctionErrors.localize("Precision parameter is not valid."), new Object[0]);
    }

    // All five conversions finish before any range check runs. fractions has no range check; only
    // its digit count is shaped below.
    if(hour < 0 || hour > 23)
      throw FunctionErrors.create("Function", FunctionErrors.localize("Value of hour does not fall into the valid range."), new Object[0]);

    if(minute < 0 || minute > 59)
      throw FunctionErrors.create("Function", FunctionErrors.localize("Value of minute does not fall into the valid range."), new Object[0]);

    if(seconds < 0 || seconds > 59)
      throw FunctionErrors.create("Function", FunctionErrors.localize("Value of seconds does not fall into the valid range."), new Object[0]);

    if (!(precision >= 0 && precision <= 7))
      throw FunctionErrors.create("Function", FunctionErrors.localize("Value of precision does not fall into the valid range."), new Object[0]);

    // The parts are not zero-padded, so 9, 5 and 3 give "9:5:3".
    String timeString = hour + ":" + minute + ":" + seconds;

    // With fractions 25 and precision 4, this gives "2500". With 12345 and precision 3, it gives
    // "123". With precision 0, it gives "", and no dot is added.
    String fractionString = "" + fractions;
    if (precision > fractionString.length())
    {
      for(int pad = (precision - fractionString.length());pad > 0; pad--)
        fractionString = fractionString + "0";
    }
    else if (precision <= 0)
      fractionString = "";
    else
      fractionString = fractionString.substring(0, precision);

    if (fractionString.length() > 0)
      timeString = timeString + "." + fractionString;

    return timeString;
  }
}
