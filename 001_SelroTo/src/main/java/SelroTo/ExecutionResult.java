package SelroTo;

import java.util.List;

/**
 * The result of a query: its columns and its rows (one value per column, in column order).
 */
public class ExecutionResult {

  private final ColumnDescriptor[] columns;
  private final List<Object[]> rows;
  private int updateCount = -1;

  public ExecutionResult(ColumnDescriptor[] columns, List<Object[]> rows) {
    this.columns = columns;
    this.rows = rows;
  }

  /** The result of a statement that changed updateCount rows. */
  public ExecutionResult(int updateCount) {
    this(new ColumnDescriptor[0], new java.util.ArrayList<Object[]>());
    this.updateCount = updateCount;
  }

  public ColumnDescriptor[] getColumns() {
    return columns;
  }

  public List<Object[]> getRows() {
    return rows;
  }

  public int getRowCount() {
    return rows.size();
  }

  /** The rows a statement changed; -1 for a query. */
  public int getUpdateCount() {
    return updateCount;
  }
}
