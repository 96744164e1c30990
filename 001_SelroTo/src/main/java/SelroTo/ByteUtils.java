package SelroTo;

/**
 * Byte helpers for the connectors: text to UTF-8 bytes.
 */
class ByteUtils {

  static byte[] toBytes(String value) {
    return StringUtils.toBytes(value, "UTF-8");
  }
}
