package SelroTo;

/** A fixed TDS type description, usable wherever a ColumnMeta is. */
public class TdsType extends ColumnMeta {

  /** INT (INT4). */
  public static final TdsType INT = new TdsType(NullLengths.typeInt4, 4);

  public final byte code;

  public TdsType(byte code, long length) {
    this.type = this.code = code;
    this.length = length;
  }

  /** A nullable integer (INTN) of length bytes. */
  public static TdsType intType(short length) {
    return new TdsType(NullLengths.typeIntN, length);
  }
}
