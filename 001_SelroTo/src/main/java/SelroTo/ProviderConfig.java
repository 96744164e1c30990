package SelroTo;

import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

/**
 * The connection's options by name, in any case. Every option given is kept; initialize reads the
 * settings inside the Other option (a connection string of its own).
 */
public class ProviderConfig {

  private final Map<String, Object> values = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
  private Hashtable<String, String> other = new Hashtable<String, String>();

  public void setProperty(String name, String value) {
    values.put(name, value);
  }

  /** An option whose value is an object, such as a stream. */
  public void setObjectProperty(String name, Object value) {
    values.put(name, value);
  }

  /** The option's text, or "" when it is not set. */
  public String getProperty(String name) {
    Object value = values.get(name);
    return value == null ? "" : value.toString();
  }

  public void initialize() throws Exception {
    other = ConnectionStringParser.parse(getProperty("Other"));
  }

  /** A setting from the Other option, by name in any case, or null. */
  public String getOther(String name) {
    return other.get(name.toLowerCase());
  }
}
