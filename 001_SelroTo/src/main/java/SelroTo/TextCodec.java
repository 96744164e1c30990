package SelroTo;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The text codec of the TDS streams: the charsets they use and text to byte conversions.
 */
public class TextCodec {

  /** UCS-2 as TDS sends it (UTF-16, low byte first). */
  public static final Charset UNICODE = StandardCharsets.UTF_16LE;
  public static final Charset unicode = UNICODE;
  /** The single-byte code page of the default collation (Latin1_General). */
  public static final Charset DEFAULT = Charset.forName("windows-1252");
  public static final Charset singleByte = DEFAULT;

  public static byte[] encode(String text, Charset charset) {
    return text.getBytes(charset);
  }

  public static String decode(byte[] bytes, int offset, int length, Charset charset) {
    return new String(bytes, offset, length, charset);
  }
}
