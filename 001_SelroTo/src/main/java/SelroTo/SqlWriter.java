/*
 * Turns a model statement into SQL text for one dialect. An insert is rebuilt from its column
 * assignments and a select from its parts; any other statement gives back the text it was parsed
 * from. For a select, the dialect decides where the row count goes: CLIENT puts TOP n after SELECT
 * and OFFSET n ROWS at the end, while STANDARD appends LIMIT n and then OFFSET n. join renders
 * each list of expressions.
 */
package SelroTo;

import java.util.List;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;

/** Writes a statement of the model as SQL text in a dialect; a statement read from text keeps its text. */
public class SqlWriter
{
  private final SqlDialect dialect;

  private SqlWriter(SqlDialect dialect) { this.dialect = dialect; }

  public static SqlWriter forDialect(SqlDialect dialect) { return new SqlWriter(dialect); }

  public static SqlWriter standard() { return forDialect(SqlDialect.STANDARD); }

  public String write(SqlStatement statement)
  {
    // Names are bracketed and paired with values in order, so the assignments a=1 and b=2 give
    // "([a], [b]) VALUES (1, 2)".
    if (statement instanceof InsertStatement)
    {
      InsertStatement insert = (InsertStatement)statement;
      StringBuilder names = new StringBuilder();
      StringBuilder values = new StringBuilder();
      for (ColumnAssignment a : insert.getValues())
      {
        names.append(names.length() == 0 ? "" : ", ").append('[').append(a.column).append(']');
        values.append(values.length() == 0 ? "" : ", ").append(a.value);
      }
      return "INSERT INTO " + insert.getTable() + " (" + names + ") VALUES (" + values + ")";
    }
    // An UPDATE, for example, comes back as the text it was parsed from.
    if (!(statement instanceof SelectStatement)) {
      return statement.getSql();
    }
    SelectStatement select = (SelectStatement)statement;
    Expression limit = select.getLimit();
    StringBuilder sql = new StringBuilder("SELECT ");
    // With limit 10 and offset 20, CLIENT gives "SELECT TOP 10 ... OFFSET 20 ROWS" and STANDARD
    // gives "SELECT ... LIMIT 10 OFFSET 20".
    if (dialect == SqlDialect.CLIENT && limit != null) {
      sql.append("TOP ").append(limit).append(' ');
    }
    sql.append(join(select.getColumns(), ", ", false));
    if (select.getFrom() != null) {
      sql.append(" FROM ").append(select.getFrom().getName()).append(select.getFrom().getAlias() == null ? "" : " " + select.getFrom().getAlias());
    }
    if (!select.getWhere().isEmpty()) {
      // The WHERE list holds the parts of an AND chain, so joining them with AND rebuilds it; an
      // OR part is wrapped in parentheses, so "a=1 AND (b=2 OR c=3)" keeps its grouping.
      sql.append(" WHERE ").append(join(select.getWhere(), " AND ", true));
    }
    if (!select.getOrderBy().isEmpty()) {
      sql.append(" ORDER BY ").append(join(select.getOrderBy(), ", ", false));
    }
    if (dialect != SqlDialect.CLIENT && limit != null) {
      sql.append(" LIMIT ").append(limit);
    }
    if (select.getOffset() != null) {
      sql.append(dialect == SqlDialect.CLIENT ? " OFFSET " + select.getOffset() + " ROWS" : " OFFSET " + select.getOffset());
    }
    return sql.toString();
  }

  /** The expressions with their aliases and sort order; an OR condition in parentheses, so it keeps its meaning. */
  private static String join(List<Expression> list, String separator, boolean conditions)
  {
    StringBuilder text = new StringBuilder();
    for (Expression e : list)
    {
      text.append(text.length() == 0 ? "" : separator).append(conditions && e.getNode() instanceof OrExpression ? "(" + e + ")" : e.toString());
      // Only select-list items carry aliases, and only ORDER BY items are descending.
      if (e.getAlias() != null) {
        text.append(" AS ").append(e.getAlias());
      }
      if (e.isDescending()) {
        text.append(" DESC");
      }
    }
    return text.toString();
  }
}
