package SelroTo;

import java.util.regex.Matcher;

/** A pattern applied to one input: find a match, then replace it. */
class RegexMatch {
  private final String input;
  private final Matcher matcher;

  public RegexMatch(String input, Matcher matcher) {
    this.input = input;
    this.matcher = matcher;
  }

  /** Finds the next match. */
  public boolean find() {
    return matcher.find();
  }

  /** The input with the last match found replaced by the replacement text, taken literally. */
  public String replace(String replacement) {
    return input.substring(0, matcher.start()) + replacement + input.substring(matcher.end());
  }
}
