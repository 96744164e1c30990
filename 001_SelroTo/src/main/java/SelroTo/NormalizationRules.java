package SelroTo;

/** Rewrites a statement may get before it runs, by name; none are defined, so the setting must stay empty. */
public class NormalizationRules
{
  /** Null for no options; an option names no rule here, so any is refused. */
  public static NormalizationRules fromSetting(String[] options)
  {
    if (options.length > 0) {
      throw new IllegalArgumentException("Unknown normalization option: " + options[0]);
    }
    return null;
  }
}
