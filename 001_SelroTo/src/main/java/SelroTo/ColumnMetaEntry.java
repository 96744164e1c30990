/*
 * Keeps one column's description in final fields that the constructor sets once and nothing
 * changes after; the type details sit in a separate ColumnMeta.
 */
package SelroTo;

/** One column of a COLMETADATA token. */
public class ColumnMetaEntry {

  public final long userType;
  public final int flags;
  public final ColumnMeta typeInfo;
  public final String[] tableName;
  public final String name;

  public ColumnMetaEntry(long userType, int flags, ColumnMeta typeInfo, String[] tableName, String name) {
    this.userType = userType;
    this.flags = flags;
    this.typeInfo = typeInfo;
    this.tableName = tableName;
    this.name = name;
  }
}
