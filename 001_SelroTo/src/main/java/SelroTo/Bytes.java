package SelroTo;

/** Byte array helpers. */
class Bytes {
  public static byte[] copyOf(byte[] data) {
    return data.clone();
  }
}
