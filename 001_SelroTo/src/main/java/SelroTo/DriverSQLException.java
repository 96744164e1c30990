package SelroTo;

import java.sql.SQLException;

/**
 * The SQLException the driver reports its failures with.
 */
public class DriverSQLException extends SQLException {

  public DriverSQLException(String message) {
    super(message);
  }
}
