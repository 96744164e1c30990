package SelroTo;

import java.util.Hashtable;

/**
 * Parses a connection string "Key=Value;Key2='a;b';Key3=\"x\"" into a table of settings. Keys are
 * lower-cased so they meet the option names in any case; a value in single or double quotes may
 * hold ';' and '=', and a doubled quote inside stands for the quote itself.
 */
public class ConnectionStringParser {

  public static Hashtable<String, String> parse(String text) throws Exception {
    Hashtable<String, String> result = new Hashtable<String, String>();
    int i = 0;
    int n = text.length();
    while (i < n) {
      int eq = text.indexOf('=', i);
      int semi = text.indexOf(';', i);
      if (eq < 0 || (semi >= 0 && semi < eq)) {
        // A part without '=' is only allowed when it is blank.
        String part = text.substring(i, semi < 0 ? n : semi).trim();
        if (part.length() > 0) {
          throw new Exception("Invalid connection string: no value for '" + part + "'.");
        }
        i = semi < 0 ? n : semi + 1;
        continue;
      }
      String key = text.substring(i, eq).trim().toLowerCase();
      i = eq + 1;
      while (i < n && text.charAt(i) == ' ') i++;
      StringBuilder value = new StringBuilder();
      if (i < n && (text.charAt(i) == '"' || text.charAt(i) == '\'')) {
        char quote = text.charAt(i++);
        while (true) {
          if (i >= n) throw new Exception("Invalid connection string: unterminated quote in the value of '" + key + "'.");
          char c = text.charAt(i++);
          if (c == quote) {
            if (i < n && text.charAt(i) == quote) { value.append(quote); i++; continue; }
            break;
          }
          value.append(c);
        }
        int end = text.indexOf(';', i);
        i = end < 0 ? n : end + 1;
      } else {
        int end = text.indexOf(';', i);
        value.append(text, i, end < 0 ? n : end);
        i = end < 0 ? n : end + 1;
      }
      result.put(key, value.toString());
    }
    return result;
  }
}
