/*
 * Builds the error sentences of the codec by joining the given values into fixed text, so a null
 * argument shows as "null".
 */
package SelroTo;

/** The messages of the TDS codec's errors. */
public class ErrorMessages {

  public static String notSupported(String what) {
    return what + " is not supported.";
  }

  public static String unsupportedType(String type) {
    return "The data type " + type + " is not supported.";
  }

  public static String nullNotAllowed(String type) {
    return "A null value is not allowed for " + type + ".";
  }

  public static String cannotConvert(Object value, String type) {
    // The value goes in through its toString, between single quotes.
    return "Cannot convert '" + value + "' to " + type + ".";
  }

  public static String unknownDataType(byte type) {
    // The mask reads the byte as unsigned: (byte) 0xA5 gives "0xa5", not "0xffffffa5".
    return "Unknown data type 0x" + Integer.toHexString(type & 0xff) + ".";
  }

  public static String notSupportedBefore(String what, String version) {
    return "Cannot " + what + " with TDS version " + version + ".";
  }

  public static String unknownPreloginOption(byte option) {
    return "Unknown PRELOGIN option " + option + ".";
  }

  public static String unknownRequestType(short type) {
    return "Unknown transaction manager request type " + type + ".";
  }

  public static String invalidValue(String what) {
    return "Invalid value for " + what + ".";
  }
}
