package SelroTo;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;

/**
 * Date and time values of the SQL side.
 */
public class DateTime {

  /** The current date and time, as a SQL TIMESTAMP value. */
  public static Timestamp now() {
    return new Timestamp(System.currentTimeMillis());
  }

  /**
   * Text as a TIMESTAMP: ISO 8601 with a zone ("2024-01-02T03:04:05Z"), a local date and time
   * ("2024-01-02T03:04:05" or with a space) or a date; null when it is none of these.
   */
  public static Timestamp parse(String text) {
    try {
      return Timestamp.from(OffsetDateTime.parse(text).toInstant());
    } catch (Exception ex) {
    }
    try {
      return Timestamp.valueOf(LocalDateTime.parse(text.replace(' ', 'T')));
    } catch (Exception ex) {
    }
    try {
      return Timestamp.valueOf(LocalDate.parse(text).atStartOfDay());
    } catch (Exception ex) {
      return null;
    }
  }
}
