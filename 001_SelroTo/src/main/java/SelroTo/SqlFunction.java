package SelroTo;

/**
 * A SQL scalar function: its name, the SQL type (java.sql.Types) of its result, the number of
 * arguments it takes, and its evaluation. lookup finds the functions that queries may call.
 */
public abstract class SqlFunction {

  private final String name;
  private final int type;
  private final int minArgs;
  private final int maxArgs;

  protected SqlFunction(String name, int type, int minArgs, int maxArgs) {
    this.name = name;
    this.type = type;
    this.minArgs = minArgs;
    this.maxArgs = maxArgs;
  }

  public abstract Object evaluate(Object[] args) throws Exception;

  public int getType() {
    return type;
  }

  /** Refuses a call with fewer or more arguments than the function takes. */
  protected void validateArguments(Object[] args) throws RssbusBaseException {
    if (args.length < minArgs || args.length > maxArgs) {
      throw FunctionErrors.create("Function", FunctionErrors.localize("The function {0} takes {1} argument(s)."),
          new Object[] { name, minArgs == maxArgs ? "" + minArgs : minArgs + " to " + maxArgs });
    }
  }

  /** The function of that name in any case, or null when there is none. */
  public static SqlFunction lookup(String name) {
    switch (name.toUpperCase()) {
      case "NCHAR": return new NCharFunction();
      case "REPLICATE": return new ReplicateFunction();
      case "CURRENT_TIMESTAMP": return new CurrentTimestampFunction();
      case "TIMEFROMPARTS": return new TimeFromPartsFunction();
      default: return null;
    }
  }
}
