package SelroTo;

/** The ALL_HEADERS block of a request: total length and its first header. */
public class ColumnValueType {
  public int totalLength;
  public int headerLength;
  public int headerType;
  /** Header type 2 (transaction descriptor). */
  public long transactionDescriptor;
  public int outstandingRequests;
  /** Any other header's data. */
  public byte[] data;
}
