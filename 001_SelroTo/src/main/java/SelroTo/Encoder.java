package SelroTo;

import java.nio.charset.Charset;

/**
 * A TDS collation and the single-byte or multi-byte charset its text uses. The collation is kept
 * as its five wire bytes read big-endian (LCID and flags low byte first, then the sort id).
 */
public class Encoder {

  /** Latin1_General_CI_AS: LCID 0x0409, ignore case, kana and width; windows-1252. */
  public static final Encoder DEFAULT = new Encoder(0x0904D00000L);

  private final long collation;
  private final Charset charset;

  public Encoder(long collation) {
    this.collation = collation;
    int lcid = (int) (collation >>> 32 & 0xff | (collation >>> 16 & 0xff00) | (collation >>> 16 & 0x0f) << 16);
    this.charset = Charset.forName(codePage(lcid));
  }

  /** The Windows code page of a locale, by its primary language (and region for Chinese). */
  static String codePage(int lcid) {
    switch (lcid & 0x3ff) {
      case 0x11: return "windows-31j";
      case 0x12: return "x-windows-949";
      case 0x04: return lcid == 0x804 || lcid == 0x1004 ? "GBK" : "x-windows-950";
      case 0x1e: return "x-windows-874";
      case 0x2a: return "windows-1258";
      case 0x02: case 0x19: case 0x22: case 0x23: case 0x2f: return "windows-1251";
      case 0x05: case 0x0e: case 0x15: case 0x18: case 0x1a: case 0x1b: case 0x24: return "windows-1250";
      case 0x08: return "windows-1253";
      case 0x1f: return "windows-1254";
      case 0x0d: return "windows-1255";
      case 0x01: return "windows-1256";
      case 0x25: case 0x26: case 0x27: return "windows-1257";
      default: return "windows-1252";
    }
  }

  public long toCollation() {
    return collation;
  }

  public byte[] encode(String text) {
    return TextCodec.encode(text, charset);
  }

  public String decode(byte[] bytes) {
    return TextCodec.decode(bytes, 0, bytes.length, charset);
  }
}
