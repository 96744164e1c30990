package SelroTo;

/** A result column as the TDS writers describe it: name, TDS type, length, scale, precision and flags. */
public class ColumnInfo
{
  public String name;
  public byte type;
  public int length;
  public int scale;
  public int precision;
  public boolean nullable = true;
  public boolean readOnly;
  public boolean optional;
  public boolean keyColumn;
}
