package SelroTo;

/** A value given to a column by an INSERT. */
public class ColumnAssignment
{
  public final String column;
  public final Expression value;

  public ColumnAssignment(String column, Expression value)
  {
    this.column = column;
    this.value = value;
  }
}
