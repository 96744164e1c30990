package SelroTo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;

/**
 * A SELECT of one table (or of none): its columns, FROM table, WHERE conditions (the parts of an
 * AND chain), ORDER BY, and LIMIT/OFFSET (or TOP). select runs it on rows in memory.
 */
public class SelectStatement extends SqlStatement {

  private final NodeList<Expression> columns = new NodeList<Expression>();
  private TableSource from;
  private final NodeList<Expression> where = new NodeList<Expression>();
  private final NodeList<Expression> orderBy = new NodeList<Expression>();
  private final Expression limit;
  private final Expression offset;

  SelectStatement(String sql, PlainSelect p) throws Exception {
    super(sql);
    if (p.getJoins() != null || p.getGroupBy() != null || p.getHaving() != null || p.getDistinct() != null || p.getIntoTables() != null) {
      throw new Exception("JOIN, GROUP BY, HAVING, DISTINCT and INTO are not supported.");
    }
    for (SelectItem item : p.getSelectItems()) {
      if (item instanceof AllColumns) {
        columns.add(Expression.star());
      } else if (item instanceof SelectExpressionItem) {
        SelectExpressionItem s = (SelectExpressionItem) item;
        columns.add(new Expression(s.getExpression(), s.getAlias() == null ? null : s.getAlias().getName(), false));
      } else {
        throw new Exception("Unsupported select item: " + item + ".");
      }
    }
    if (p.getFromItem() != null && !(p.getFromItem() instanceof Table)) {
      throw new Exception("Only a table can follow FROM.");
    }
    Table t = (Table) p.getFromItem();
    from = t == null ? null : new TableSource(new TableName(t.getDatabase() == null || t.getDatabase().getDatabaseName() == null ? null : Expression.unquote(t.getDatabase().getDatabaseName()),
        t.getSchemaName() == null ? null : Expression.unquote(t.getSchemaName()), Expression.unquote(t.getName())),
        t.getAlias() == null ? null : t.getAlias().getName());
    addConditions(p.getWhere());
    if (p.getOrderByElements() != null) {
      for (OrderByElement o : p.getOrderByElements()) orderBy.add(new Expression(o.getExpression(), null, !o.isAsc()));
    }
    net.sf.jsqlparser.expression.Expression count = p.getTop() != null ? p.getTop().getExpression()
        : p.getLimit() != null ? p.getLimit().getRowCount() : null;
    net.sf.jsqlparser.expression.Expression skip = p.getOffset() != null ? p.getOffset().getOffset()
        : p.getLimit() != null ? p.getLimit().getOffset() : null;
    limit = count == null ? null : new Expression(count, null, false);
    offset = skip == null ? null : new Expression(skip, null, false);
  }

  /**
   * A SELECT built from the parts of another (the cursor's range rewrite). The model has no FETCH
   * source, joins, consolidation, grouping, DISTINCT or options, so those parts must be empty.
   */
  public SelectStatement(NodeList<Expression> columns, TableSource from, TableSource fetch, NodeList<?> joins, NodeList<Expression> where,
      Object consolidate, NodeList<?> groupBy, NodeList<Expression> orderBy, boolean distinct, Expression offset, Expression limit,
      Object options, Object context) {
    super(null);
    this.columns.addAll(columns);
    this.from = from;
    this.where.addAll(where);
    this.orderBy.addAll(orderBy);
    this.limit = limit;
    this.offset = offset;
  }

  private void addConditions(net.sf.jsqlparser.expression.Expression e) {
    if (e instanceof AndExpression) {
      addConditions(((BinaryExpression) e).getLeftExpression());
      addConditions(((BinaryExpression) e).getRightExpression());
    } else if (e != null) {
      where.add(new Expression(e, null, false));
    }
  }

  @Override
  public NodeList<Expression> getColumns() {
    return columns;
  }

  /** The FROM table, or null for a SELECT without one. */
  public TableSource getFrom() {
    return from;
  }

  public void setFrom(TableSource from) {
    this.from = from;
  }

  /** The parts the model does not have: no FETCH source, joins, consolidation, grouping, DISTINCT or options. */
  public TableSource getFetch() {
    return null;
  }

  public NodeList<Expression> getJoins() {
    return new NodeList<Expression>();
  }

  public Object getConsolidate() {
    return null;
  }

  public NodeList<Expression> getGroupBy() {
    return new NodeList<Expression>();
  }

  public boolean isDistinct() {
    return false;
  }

  public Object getOptions() {
    return null;
  }

  /** The WHERE conditions, which all must hold. */
  public NodeList<Expression> getWhere() {
    return where;
  }

  public NodeList<Expression> getOrderBy() {
    return orderBy;
  }

  /** The row count of LIMIT or TOP, or null. */
  public Expression getLimit() {
    return limit;
  }

  public Expression getOffset() {
    return offset;
  }

  @Override
  public NodeList<TableName> getSources() {
    NodeList<TableName> list = new NodeList<TableName>();
    if (from != null) list.add(from.getName());
    return list;
  }

  /** A LIMIT or OFFSET value as a number, or -1 when there is none. */
  public static int toCount(Expression e) throws Exception {
    return e == null ? -1 : Convert.toInt(e.evaluate(new TreeMap<String, Object>()), -1);
  }

  /**
   * Runs the statement on rows of the given columns: keeps the rows for which all conditions hold
   * (pass getWhere(), or the part of it the source has not applied), sorts them, applies
   * OFFSET/LIMIT and computes the select list ("*" gives every column).
   */
  public ExecutionResult select(ColumnDescriptor[] source, List<Object[]> rows, List<Expression> conditions) throws Exception {
    List<Map<String, Object>> kept = new ArrayList<Map<String, Object>>();
    for (Object[] values : rows) {
      Map<String, Object> row = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
      for (int i = 0; i < source.length; i++) row.put(source[i].name, values[i]);
      boolean keep = true;
      for (Expression c : conditions) keep = keep && Boolean.TRUE.equals(c.evaluate(row));
      if (keep) kept.add(row);
    }
    for (int k = orderBy.size() - 1; k >= 0; k--) {
      Expression o = orderBy.get(k);
      List<Object[]> keyed = new ArrayList<Object[]>();
      for (Map<String, Object> row : kept) keyed.add(new Object[] { o.evaluate(row), row });
      Comparator<Object[]> byKey = (a, b) -> a[0] == null ? (b[0] == null ? 0 : -1) : b[0] == null ? 1 : Expression.compare(a[0], b[0]);
      keyed.sort(o.isDescending() ? byKey.reversed() : byKey);
      kept.clear();
      for (Object[] pair : keyed) kept.add((Map<String, Object>) pair[1]);
    }
    int skip = Math.max(0, toCount(offset));
    int count = toCount(limit);
    kept = kept.subList(Math.min(skip, kept.size()), count < 0 ? kept.size() : Math.min(kept.size(), skip + count));

    List<Expression> items = new ArrayList<Expression>();
    List<ColumnDescriptor> out = new ArrayList<ColumnDescriptor>();
    for (Expression e : columns) {
      if (e.isStar()) {
        for (ColumnDescriptor c : source) {
          items.add(new Expression(new Column(c.name), null, false));
          out.add(c);
        }
      } else {
        items.add(e);
        String name = e.getColumnName();
        ColumnDescriptor known = null;
        for (ColumnDescriptor c : source) if (c.name.equalsIgnoreCase(name)) known = c;
        out.add(new ColumnDescriptor(known == null ? null : known.table, e.getLabel(), e.getType(source),
            known == null ? null : known.description));
      }
    }
    List<Object[]> result = new ArrayList<Object[]>();
    for (Map<String, Object> row : kept) {
      Object[] values = new Object[items.size()];
      for (int i = 0; i < values.length; i++) values[i] = items.get(i).evaluate(row);
      result.add(values);
    }
    return new ExecutionResult(out.toArray(new ColumnDescriptor[0]), result);
  }
}
