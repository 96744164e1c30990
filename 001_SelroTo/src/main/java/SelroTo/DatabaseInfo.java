package SelroTo;

/** A database registered in INFORMATION_SCHEMA, by name. */
public class DatabaseInfo
{
  public final String name;

  public DatabaseInfo(String name) { this.name = name; }
}
