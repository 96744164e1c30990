/*
 * Wraps a parsed JSqlParser expression tree together with its select-list alias and ORDER BY
 * direction, and evaluates it against one row given as a name-to-value map. evaluate hands the
 * tree to eval, which recurses node by node. Columns are read from the row map, and functions are
 * resolved through SqlFunction.lookup by way of function(). Comparisons and IN both go through
 * compare, and LIKE patterns become regular expressions in like. getType infers a java.sql.Types
 * code from a column descriptor, a function's declared type, or the kind of literal, with no row
 * needed.
 */
package SelroTo;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NotExpression;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.SignedExpression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.TimeKeyExpression;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.ComparisonOperator;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;

/**
 * A SQL value expression of the model: a parsed node (JSqlParser's), the alias it has in a select
 * list, and whether it sorts descending in an ORDER BY. evaluate gives its value on a row: literals,
 * columns, the SQL functions (SqlFunction.lookup), comparisons, AND/OR/NOT, LIKE, IN and IS NULL.
 */
public class Expression {

  private final net.sf.jsqlparser.expression.Expression node;
  private final String alias;
  private final boolean descending;

  /** The expression in a SQL text, such as "@name" or "Title = 'x'". */
  public Expression(String text) throws Exception {
    // Square-bracket quoting is enabled so that a name such as [Title] parses as a column; the
    // brackets are stripped later by unquote.
    this(CCJSqlParserUtil.parseExpression(text, false, p -> p.withSquareBracketQuotation(true)), null, false);
  }

  public Expression(Literal literal) {
    this(literal.node, null, false);
  }

  public Expression(net.sf.jsqlparser.expression.Expression node, String alias, boolean descending) {
    this.node = node;
    this.alias = alias;
    this.descending = descending;
  }

  /** The select list's "*". */
  public static Expression star() {
    // A Column named "*" is how isStar recognises the select-all marker.
    return new Expression(new Column("*"), null, false);
  }

  public net.sf.jsqlparser.expression.Expression getNode() {
    return node;
  }

  public String getAlias() {
    return alias;
  }

  public boolean isDescending() {
    return descending;
  }

  public boolean isStar() {
    return node instanceof Column && "*".equals(((Column) node).getColumnName());
  }

  /** The column name when the expression is a bare column, else null. */
  public String getColumnName() {
    return node instanceof Column ? unquote(((Column) node).getColumnName()) : null;
  }

  /** The name a result column of this expression gets: its alias, its column, or its text. */
  public String getLabel() {
    // Precedence runs alias, then column name, then the node's SQL text; for example an alias of
    // [Total] gives the label Total.
    return alias != null ? unquote(alias) : getColumnName() != null ? getColumnName() : node.toString();
  }

  /** The SQL type (java.sql.Types) of the value, with the columns of the source to look names up in. */
  public int getType(ColumnDescriptor[] columns) {
    if (node instanceof Column) {
      // The descriptor name is matched ignoring case. When no descriptor matches, the method falls
      // through to the function and literal checks and ends at VARCHAR.
      for (ColumnDescriptor c : columns) if (c.name.equalsIgnoreCase(getColumnName())) return c.sqlType;
    }
    SqlFunction f = function(node);
    if (f != null) return f.getType();
    // Whole-number literals report BIGINT because eval returns them as Long; string literals and
    // every other node report VARCHAR.
    if (node instanceof LongValue) return Types.BIGINT;
    if (node instanceof DoubleValue) return Types.DOUBLE;
    return Types.VARCHAR;
  }

  /** The value on a row whose keys are the column names (matched ignoring case). */
  public Object evaluate(Map<String, Object> row) throws Exception {
    return eval(node, row);
  }

  @Override
  public String toString() {
    return node.toString();
  }

  /** A name without its [..], ".." or `..` quotes (null stays null). */
  public static String unquote(String name) {
    // Only the first character is tested, and the first and last characters are both dropped; for
    // example [Title] and "Title" both become Title.
    if (name != null && name.length() > 1 && "[\"`".indexOf(name.charAt(0)) >= 0) return name.substring(1, name.length() - 1);
    return name;
  }

  private static SqlFunction function(net.sf.jsqlparser.expression.Expression e) {
    // A time keyword written with parentheses, such as CURRENT_TIMESTAMP(), has the parentheses
    // removed before lookup.
    if (e instanceof TimeKeyExpression) return SqlFunction.lookup(((TimeKeyExpression) e).getStringValue().replace("()", ""));
    if (e instanceof net.sf.jsqlparser.expression.Function) return SqlFunction.lookup(((net.sf.jsqlparser.expression.Function) e).getName());
    return null;
  }

  private static Object eval(net.sf.jsqlparser.expression.Expression e, Map<String, Object> row) throws Exception {
    // Doubled quotes inside the literal are collapsed, so 'it''s' evaluates to it's.
    if (e instanceof StringValue) return ((StringValue) e).getValue().replace("''", "'");
    if (e instanceof LongValue) return ((LongValue) e).getValue();
    if (e instanceof DoubleValue) return ((DoubleValue) e).getValue();
    if (e instanceof NullValue) return null;
    if (e instanceof Parenthesis) return eval(((Parenthesis) e).getExpression(), row);
    if (e instanceof SignedExpression) {
      Object v = eval(((SignedExpression) e).getExpression(), row);
      // Only a minus sign changes the value, and null passes through unchanged. A Long stays a
      // Long, so -5 stays whole; any other number becomes a Double.
      if (((SignedExpression) e).getSign() != '-' || v == null) return v;
      return v instanceof Long ? (Object) (-(Long) v) : (Object) (-((Number) v).doubleValue());
    }
    if (e instanceof Column) {
      String name = unquote(((Column) e).getColumnName());
      // The lookup uses the map's own key matching. A key that is present but holds null evaluates
      // to SQL NULL, while a key that is absent is an error.
      if (!row.containsKey(name)) throw new Exception("Unknown column: " + name + ".");
      return row.get(name);
    }
    if (e instanceof TimeKeyExpression || e instanceof net.sf.jsqlparser.expression.Function) {
      SqlFunction f = function(e);
      if (f == null) throw new Exception("Unknown function: " + e + ".");
      List<Object> args = new ArrayList<Object>();
      // A time keyword has no argument list, and a function written with empty parentheses may
      // have null parameters; both cases pass an empty array.
      if (e instanceof net.sf.jsqlparser.expression.Function && ((net.sf.jsqlparser.expression.Function) e).getParameters() != null) {
        for (net.sf.jsqlparser.expression.Expression a : ((net.sf.jsqlparser.expression.Function) e).getParameters().getExpressions()) {
          args.add(eval(a, row));
        }
      }
      return f.evaluate(args.toArray());
    }
    // Only Boolean.TRUE counts as true, so a NULL operand acts as false; Java's && and || skip the
    // right side once the result is known.
    if (e instanceof AndExpression) return isTrue(eval(((AndExpression) e).getLeftExpression(), row)) && isTrue(eval(((AndExpression) e).getRightExpression(), row));
    if (e instanceof OrExpression) return isTrue(eval(((OrExpression) e).getLeftExpression(), row)) || isTrue(eval(((OrExpression) e).getRightExpression(), row));
    if (e instanceof NotExpression) return !isTrue(eval(((NotExpression) e).getExpression(), row));
    // The null test is XORed with isNot; for example a null value under IS NOT NULL gives true !=
    // true, which is false.
    if (e instanceof IsNullExpression) return (eval(((IsNullExpression) e).getLeftExpression(), row) == null) != ((IsNullExpression) e).isNot();
    if (e instanceof ComparisonOperator) {
      ComparisonOperator c = (ComparisonOperator) e;
      Object a = eval(c.getLeftExpression(), row);
      Object b = eval(c.getRightExpression(), row);
      // A NULL on either side makes every operator false, including <>.
      if (a == null || b == null) return false;
      int cmp = compare(a, b);
      switch (c.getStringExpression()) {
        case "=": return cmp == 0;
        case "<>": case "!=": return cmp != 0;
        case "<": return cmp < 0;
        case "<=": return cmp <= 0;
        case ">": return cmp > 0;
        case ">=": return cmp >= 0;
        default: throw new Exception("Unsupported operator: " + c.getStringExpression() + ".");
      }
    }
    if (e instanceof LikeExpression) {
      LikeExpression l = (LikeExpression) e;
      Object a = eval(l.getLeftExpression(), row);
      Object p = eval(l.getRightExpression(), row);
      if (a == null || p == null) return false;
      // Both sides are compared as text, so the number 12 LIKE '1%' is true; isNot flips the
      // result for NOT LIKE.
      return like(a.toString(), p.toString()) != l.isNot();
    }
    // Only literal item lists are handled here; any other right-hand side ends at the
    // unsupported-expression error.
    if (e instanceof InExpression && ((InExpression) e).getRightItemsList() instanceof ExpressionList) {
      InExpression in = (InExpression) e;
      Object a = eval(in.getLeftExpression(), row);
      boolean found = false;
      for (net.sf.jsqlparser.expression.Expression item : ((ExpressionList) in.getRightItemsList()).getExpressions()) {
        Object b = eval(item, row);
        // Every item is evaluated with no early exit, so an unknown column in a later item still
        // throws.
        found |= a != null && b != null && compare(a, b) == 0;
      }
      // A NULL left side yields false for both IN and NOT IN.
      return a != null && found != in.isNot();
    }
    throw new Exception("Unsupported expression: " + e + ".");
  }

  private static boolean isTrue(Object value) {
    return Boolean.TRUE.equals(value);
  }

  /** Compares numbers as numbers, timestamps as timestamps, and text ignoring case. */
  static int compare(Object a, Object b) {
    Double x = toDouble(a);
    Double y = toDouble(b);
    // Numbers compare as numbers only when at least one side is already a Number. compare("10",
    // 9L) gives 10 > 9, which is positive, while compare("10", "9") falls through to text
    // comparison and is negative.
    if (x != null && y != null && (a instanceof Number || b instanceof Number)) return x.compareTo(y);
    if (a instanceof Timestamp || b instanceof Timestamp) {
      Timestamp s = a instanceof Timestamp ? (Timestamp) a : DateTime.parse(a.toString());
      Timestamp t = b instanceof Timestamp ? (Timestamp) b : DateTime.parse(b.toString());
      // If either side cannot be turned into a Timestamp, the comparison falls through to text.
      if (s != null && t != null) return s.compareTo(t);
    }
    return a.toString().compareToIgnoreCase(b.toString());
  }

  private static Double toDouble(Object v) {
    if (v instanceof Number) return ((Number) v).doubleValue();
    try {
      // The text is trimmed first so that " 42 " still reads as 42; text that is not a number
      // gives null.
      return Double.valueOf(v.toString().trim());
    } catch (NumberFormatException ex) {
      return null;
    }
  }

  /** SQL LIKE (% any text, _ one character), ignoring case. */
  public static boolean like(String value, String pattern) {
    StringBuilder regex = new StringBuilder();
    for (char ch : pattern.toCharArray()) {
      // Every character other than % and _ is quoted, so regex metacharacters such as . match only
      // themselves. For example A_% matches abc, and DOTALL lets % span line breaks.
      regex.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
    }
    return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
  }
}
