package SelroTo;

import java.util.Vector;

/** Parses lists of name=value entries, values maybe quoted, as in SASL DIGEST-MD5 challenges. */
class ParameterParser {

  /** The entries between separators outside quotes, each {name, value}, quotes and escapes removed. */
  public static Vector<String[]> parse(String text, char separator) {
    Vector<String[]> entries = new Vector<>();
    StringBuilder entry = new StringBuilder();
    boolean quoted = false;
    for (int i = 0; i <= text.length(); i++) {
      char c = i < text.length() ? text.charAt(i) : separator;
      if (i == text.length() || (c == separator && !quoted)) {
        String s = entry.toString();
        int eq = s.indexOf('=');
        if (s.trim().length() > 0)
          entries.add(new String[] {(eq < 0 ? s : s.substring(0, eq)).trim(), eq < 0 ? "" : s.substring(eq + 1).trim()});
        entry.setLength(0);
      } else if (c == '"') {
        quoted = !quoted;
      } else if (c == '\\' && quoted && i + 1 < text.length()) {
        entry.append(text.charAt(++i));
      } else {
        entry.append(c);
      }
    }
    return entries;
  }

  /** The value of the first entry with the name (case ignored), or "" when there is none. */
  public static String getValue(Vector<String[]> entries, String name) {
    for (String[] entry : entries)
      if (entry[0].equalsIgnoreCase(name)) return entry[1];
    return "";
  }
}
