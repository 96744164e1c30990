package SelroTo;

/**
 * The options of a connection made through the JDBC driver.
 */
public class JdbcProviderConfig extends ProviderConfig {

  /** The name only labels the caller ("JDBC Provider"); nothing reads it. */
  public JdbcProviderConfig(String name) {
  }
}
