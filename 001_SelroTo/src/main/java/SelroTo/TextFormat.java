package SelroTo;

/** Fills {0}, {1}, ... in a message with the arguments' text; quotes stay as written. */
public class TextFormat {

  public static String format(String pattern, Object[] args) {
    for (int i = 0; i < args.length; i++) {
      pattern = pattern.replace("{" + i + "}", String.valueOf(args[i]));
    }
    return pattern;
  }
}
