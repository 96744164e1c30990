package SelroTo;

import java.sql.Types;

/**
 * A column of a table or a result: its table (null for a computed column), name, SQL type
 * (java.sql.Types) and description.
 */
public class ColumnDescriptor {

  public final String table;
  public final String name;
  public final int sqlType;
  public final String description;

  public ColumnDescriptor(String table, String name, int sqlType, String description) {
    this.table = table;
    this.name = name;
    this.sqlType = sqlType;
    this.description = description;
  }

  /** The script type (xs:type) as a SQL type: integer, datetime, else VARCHAR. */
  public static int typeOf(String scriptType) {
    switch (scriptType.toLowerCase()) {
      case "integer": return Types.INTEGER;
      case "datetime": return Types.TIMESTAMP;
      default: return Types.VARCHAR;
    }
  }

  public String getTypeName() {
    switch (sqlType) {
      case Types.INTEGER: return "INTEGER";
      case Types.BIGINT: return "BIGINT";
      case Types.DOUBLE: return "DOUBLE";
      case Types.TIMESTAMP: return "TIMESTAMP";
      default: return "VARCHAR";
    }
  }

  /** The column size the JDBC metadata reports for the type. */
  public int getSize() {
    switch (sqlType) {
      case Types.INTEGER: return 10;
      case Types.BIGINT: return 19;
      case Types.DOUBLE: return 15;
      case Types.TIMESTAMP: return 23;
      default: return 2000;
    }
  }
}
