package SelroTo;

/** How a kind of database names the SQL types: the standard names by default. */
public class DialectSupport
{
  public String typeName(ColumnDescriptor column) { return column.getTypeName(); }
}
