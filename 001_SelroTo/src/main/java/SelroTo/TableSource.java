package SelroTo;

/**
 * A table named in a FROM clause, with its alias (null when none).
 */
public class TableSource {

  private final TableName name;
  private final String alias;

  public TableSource(TableName name, String alias) {
    this.name = name;
    this.alias = alias;
  }

  public TableName getName() {
    return name;
  }

  public String getAlias() {
    return alias;
  }
}
