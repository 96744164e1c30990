package SelroTo;

/** A parameter of an RPC request: name, status flags, type and value. */
public class RpcParameter {
  public String name;
  public byte status;
  public ColumnMeta typeInfo;
  public Object value;
}
