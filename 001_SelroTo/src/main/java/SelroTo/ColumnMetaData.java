package SelroTo;

/** A COLMETADATA token: its columns. */
public class ColumnMetaData {

  public final ColumnMetaEntry[] columns;

  public ColumnMetaData(ColumnMetaEntry[] columns) {
    this.columns = columns;
  }
}
