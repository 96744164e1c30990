package SelroTo;

/** The service's settings; Configuration.current is the one in use, which has each setting's default. */
public class Configuration
{
  public static final Configuration current = new Configuration();

  @SuppressWarnings("unchecked")
  public <T> T get(SettingKey key) { return (T)key.defaultValue; }

  /** The setting, or fallback when it is null. */
  public <T> T getValue(SettingKey key, T fallback)
  {
    T value = get(key);
    return value == null ? fallback : value;
  }
}
