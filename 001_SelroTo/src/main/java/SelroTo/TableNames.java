package SelroTo;

import java.util.ArrayList;
import java.util.List;

/** A table name as the parts COLMETADATA sends for text columns: database, schema, table, those that are set. */
public class TableNames
{
  public static String[] split(TableName table)
  {
    List<String> parts = new ArrayList<>();
    for (String part : new String[] { table.getDatabase(), table.getSchema(), table.getTable() }) {
      if (part != null) {
        parts.add(part);
      }
    }
    return parts.toArray(new String[0]);
  }
}
