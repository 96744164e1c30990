package SelroTo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Template text of the scripts: [name] is the current item's value, [item.name] a named item's;
 * also error-code patterns and the default error message.
 */
class Templates
{
  private static final Pattern REFERENCE = Pattern.compile("\\[([^\\[\\]]+)\\]");

  /** Replaces each [name] and [item.name] with its value ("" when there is none). */
  static String resolve(RequestContext context, String template) throws RssbusBaseException
  {
    Matcher m = REFERENCE.matcher(template);
    StringBuffer out = new StringBuffer();
    while (m.find())
    {
      String ref = m.group(1).trim();
      int dot = ref.indexOf('.');
      ItemData item = dot < 0 ? context.getItemData() : context.lookup(ref.substring(0, dot));
      String value = item == null ? null : item.get(ref.substring(dot + 1));
      m.appendReplacement(out, Matcher.quoteReplacement(value == null ? "" : value));
    }
    m.appendTail(out);
    return out.toString();
  }

  /** Whether the code matches the pattern: * any text, ? one character, case ignored. */
  static boolean matches(String code, String pattern)
  {
    if (code == null || pattern == null) return false;
    StringBuilder regex = new StringBuilder();
    for (char c : pattern.toCharArray())
      regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
    return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(code).matches();
  }

  /** The message of an error that has none. */
  static String formatMessage(RssbusBaseException ex)
  {
    return "Error " + ex.getCode() + (StringUtils.isEmpty(ex.getDetails()) ? "." : ": " + ex.getDetails());
  }
}
