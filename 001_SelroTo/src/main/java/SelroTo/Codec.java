package SelroTo;

import java.util.Base64;
import java.util.HexFormat;

/**
 * Turns bytes into their encoded form by mode and back: 1 is Base64, 6 the MD5 digest (encode
 * only), 8 lower-case hex. Not strict, Base64 decoding skips characters outside its alphabet.
 */
class Codec {
  private int mode;
  private boolean strict = true;
  private byte[] data;
  private byte[] encodedData;

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void setStrictMode(boolean strict) {
    this.strict = strict;
  }

  public void setData(byte[] data) {
    this.data = data;
  }

  public void setEncodedData(byte[] encodedData) {
    this.encodedData = encodedData;
  }

  public byte[] getDecodedData() {
    return data;
  }

  public byte[] getEncodedData() {
    return encodedData;
  }

  public void encode() {
    switch (mode) {
      case 1: encodedData = Base64.getEncoder().encode(data); break;
      case 6: encodedData = new MD5Digest().computeHash(data); break;
      case 8: encodedData = StringUtils.toBytes(HexFormat.of().formatHex(data), "US-ASCII"); break;
      default: throw new IllegalArgumentException("Codec mode " + mode + " cannot encode.");
    }
  }

  public void decode() {
    switch (mode) {
      case 1: data = (strict ? Base64.getDecoder() : Base64.getMimeDecoder()).decode(encodedData); break;
      case 8: data = HexFormat.of().parseHex(StringUtils.fromBytes(encodedData, "US-ASCII")); break;
      default: throw new IllegalArgumentException("Codec mode " + mode + " cannot decode.");
    }
  }
}
