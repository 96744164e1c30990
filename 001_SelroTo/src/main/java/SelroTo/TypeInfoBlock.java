package SelroTo;

/** A transaction manager request: its type, isolation level, name, flags and data. */
public class TypeInfoBlock {
  public ColumnValueType headers;
  public short requestType;
  public byte isolationLevel;
  public byte[] name;
  public byte flags;
  public byte[] data;
}
