package SelroTo;

/** The MySQL names of the SQL types, as MySQL's INFORMATION_SCHEMA gives them. */
public class MySqlDialectSupport extends DialectSupport
{
  @Override
  public String typeName(ColumnDescriptor column)
  {
    String name = super.typeName(column);
    return name.equals("INTEGER") ? "int" : name.equals("TIMESTAMP") ? "datetime" : name.toLowerCase();
  }
}
