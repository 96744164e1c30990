package SelroTo;

/** A TDS TYPE_INFO: type code, maximum length, precision, scale and collation. */
public class ColumnMeta {
  public byte type;
  public long length;
  public short precision;
  public short scale;
  public Encoder collation;
}
