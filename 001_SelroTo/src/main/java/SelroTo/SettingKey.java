package SelroTo;

/** The settings of the TDS service, with their defaults. */
public enum SettingKey
{
  /** The dialect of the SQL text the service hands to its databases. */
  Dialect(SqlDialect.STANDARD),
  /** Names of the NormalizationRules applied to INFORMATION_SCHEMA queries; none by default. */
  NormalizationOptions(new String[0]);

  final Object defaultValue;

  SettingKey(Object defaultValue) { this.defaultValue = defaultValue; }
}
