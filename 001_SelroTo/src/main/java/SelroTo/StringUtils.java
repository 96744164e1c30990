package SelroTo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * String helpers shared by the package: comparisons, emptiness, and text to byte conversions.
 */
public class StringUtils {

  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }

  /** Case-insensitive equality; two nulls are equal. */
  public static boolean equalsIgnoreCase(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  /** The simple name of the object's class, lower-cased, as used in error messages. */
  public static String getClassName(Object o) {
    return o.getClass().getSimpleName().toLowerCase();
  }

  /** Encodes text with the named charset (UTF-8 when the name is empty or null). */
  public static byte[] toBytes(String value, String charset) {
    try {
      return value.getBytes(isEmpty(charset) ? "UTF-8" : charset);
    } catch (UnsupportedEncodingException ex) {
      throw new IllegalArgumentException(ex.getMessage());
    }
  }

  /** Decodes bytes with the named charset (UTF-8 when the name is empty or null). */
  public static String fromBytes(byte[] bytes, String charset) {
    try {
      return new String(bytes, isEmpty(charset) ? "UTF-8" : charset);
    } catch (UnsupportedEncodingException ex) {
      throw new IllegalArgumentException(ex.getMessage());
    }
  }

  /** The low {@code length} bytes of value, most significant first. */
  public static byte[] intToBytes(int value, int length) {
    byte[] out = new byte[length];
    for (int i = length - 1; i >= 0; i--) {
      out[i] = (byte) value;
      value >>>= 8;
    }
    return out;
  }

  /** Splits on the separator; with trim, each part is trimmed. */
  public static String[] split(String value, String separator, boolean trim) {
    List<String> parts = new ArrayList<String>();
    int start = 0;
    while (true) {
      int at = value.indexOf(separator, start);
      String part = at < 0 ? value.substring(start) : value.substring(start, at);
      parts.add(trim ? part.trim() : part);
      if (at < 0) break;
      start = at + separator.length();
    }
    return parts.toArray(new String[0]);
  }
}
