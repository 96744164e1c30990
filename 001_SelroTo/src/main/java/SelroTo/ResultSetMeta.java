package SelroTo;

/** An RPC request: headers, procedure (id or name), option flags and parameters. */
public class ResultSetMeta {
  public ColumnValueType headers;
  /** A well-known procedure (NullLengths.procId...), or 0 when procName is set. */
  public short procId;
  public String procName;
  public short optionFlags;
  public RpcParameter[] parameters;
}
