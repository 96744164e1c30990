package SelroTo;

/** A SQL batch request: its headers and SQL text. */
public class RowHeader {
  public ColumnValueType headers;
  public String text;
}
