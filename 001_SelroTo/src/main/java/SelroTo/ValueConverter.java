package SelroTo;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.UUID;

/**
 * Converts Java values to what the TDS value writers send, and the TDS date and time layouts to
 * and from local date-times.
 */
public class ValueConverter {

  static final LocalDate BASE_1900 = LocalDate.of(1900, 1, 1);
  static final LocalDate BASE_0001 = LocalDate.of(1, 1, 1);

  private static IllegalArgumentException cannot(Object value, String type) {
    return new IllegalArgumentException(ErrorMessages.cannotConvert(value, type));
  }

  public static long toLong(Object value) {
    if (value instanceof Number) return ((Number) value).longValue();
    if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
    try {
      return new java.math.BigDecimal(value.toString().trim()).longValue();
    } catch (NumberFormatException ex) {
      throw cannot(value, "a number");
    }
  }

  public static int toInt(Object value) {
    return (int) toLong(value);
  }

  public static double toDouble(Object value) {
    if (value instanceof Number) return ((Number) value).doubleValue();
    if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
    try {
      return Double.parseDouble(value.toString().trim());
    } catch (NumberFormatException ex) {
      throw cannot(value, "a number");
    }
  }

  public static boolean toBoolean(Object value) {
    if (value instanceof Boolean) return (Boolean) value;
    if (value instanceof Number) return ((Number) value).doubleValue() != 0;
    String s = value.toString().trim();
    if (s.equalsIgnoreCase("true") || s.equals("1")) return true;
    if (s.equalsIgnoreCase("false") || s.equals("0")) return false;
    throw cannot(value, "BIT");
  }

  public static String asString(Object value) {
    return value.toString();
  }

  /** byte[] as it is; text as UTF-8. */
  public static byte[] toBytes(Object value) {
    if (value instanceof byte[]) return (byte[]) value;
    if (value instanceof String) return ((String) value).getBytes(StandardCharsets.UTF_8);
    throw cannot(value, "binary");
  }

  /** A UUID (or its text) in the GUID layout: the first three groups low byte first. */
  public static byte[] toGuidBytes(Object value) {
    if (value instanceof byte[]) return (byte[]) value;
    UUID id = value instanceof UUID ? (UUID) value : UUID.fromString(value.toString().trim());
    byte[] b = ByteBuffer.allocate(16).putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits()).array();
    return swapGuid(b);
  }

  /** Turns the GUID layout into big-endian order and back. */
  static byte[] swapGuid(byte[] b) {
    byte[] o = b.clone();
    int[] order = { 3, 2, 1, 0, 5, 4, 7, 6 };
    for (int i = 0; i < 8; i++) o[i] = b[order[i]];
    return o;
  }

  /** java.util.Date, java.time values and their text (JDBC escape forms). */
  public static java.util.Date toDate(Object value) {
    if (value instanceof java.util.Date) return (java.util.Date) value;
    if (value instanceof LocalDateTime) return Timestamp.valueOf((LocalDateTime) value);
    if (value instanceof LocalDate) return java.sql.Date.valueOf((LocalDate) value);
    String s = value.toString().trim();
    try {
      return s.length() <= 10 ? java.sql.Date.valueOf(s) : Timestamp.valueOf(s);
    } catch (IllegalArgumentException ex) {
      throw cannot(value, "a date");
    }
  }

  /** The date as a local date-time (by its calendar fields), with a Timestamp's nanoseconds. */
  static LocalDateTime local(java.util.Date date) {
    return (date instanceof Timestamp ? (Timestamp) date : new Timestamp(date.getTime())).toLocalDateTime();
  }

  /** Outside SMALLDATETIME's range (1900-01-01 to 2079-06-06): sent as NULL. */
  public static boolean isNullSmallDateTime(java.util.Date date) {
    long days = local(date).toLocalDate().toEpochDay() - BASE_1900.toEpochDay();
    return days < 0 || days > 65535;
  }

  /** Outside DATETIME's years 1753 to 9999: sent as NULL. */
  public static boolean isNullDateTime(java.util.Date date) {
    int year = local(date).getYear();
    return year < 1753 || year > 9999;
  }

  /** Outside DATE's years 1 to 9999: sent as NULL. */
  public static boolean isNullDate(java.util.Date date) {
    int year = local(date).getYear();
    return year < 1 || year > 9999;
  }

  static byte[] little(long value, int length) {
    byte[] out = new byte[length];
    for (int i = 0; i < length; i++, value >>= 8) out[i] = (byte) value;
    return out;
  }

  /** Days since 1900-01-01 and minutes since midnight, two bytes each. */
  public static byte[] toSmallDateTimeBytes(java.util.Date date) {
    LocalDateTime t = local(date);
    long minutes = (t.toLocalTime().toSecondOfDay() + 30) / 60;
    long days = t.toLocalDate().toEpochDay() - BASE_1900.toEpochDay() + minutes / 1440;
    return ByteBuffer.wrap(new byte[4]).put(little(days, 2)).put(little(minutes % 1440, 2)).array();
  }

  /** Days since 1900-01-01 and 1/300 seconds since midnight, four bytes each. */
  public static byte[] toDateTimeBytes(java.util.Date date) {
    LocalDateTime t = local(date);
    long ticks = (t.toLocalTime().toNanoOfDay() / 1000000 * 300 + 500) / 1000;
    long days = t.toLocalDate().toEpochDay() - BASE_1900.toEpochDay() + ticks / 25920000;
    return ByteBuffer.wrap(new byte[8]).put(little(days, 4)).put(little(ticks % 25920000, 4)).array();
  }

  /** Days since 0001-01-01 in three bytes. */
  public static byte[] toDateBytes(java.util.Date date) {
    return little(local(date).toLocalDate().toEpochDay() - BASE_0001.toEpochDay(), 3);
  }

  /** The time of day in units of 10^-scale seconds, in 3, 4 or 5 bytes as the scale needs. */
  public static byte[] toTimeBytes(java.util.Date date, short scale) {
    long units = local(date).toLocalTime().toNanoOfDay() / (long) Math.pow(10, 9 - scale);
    return little(units, timeLength(scale));
  }

  static int timeLength(int scale) {
    return scale <= 2 ? 3 : scale <= 4 ? 4 : 5;
  }
}
