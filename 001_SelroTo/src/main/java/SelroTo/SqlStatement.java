package SelroTo;

import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;

/**
 * A parsed SQL statement of the model with its text. parseDefault reads a statement (JSqlParser,
 * with [bracket] names); only SELECT makes a statement here (a SelectStatement).
 */
public abstract class SqlStatement {

  private final String sql;

  protected SqlStatement(String sql) {
    this.sql = sql;
  }

  public static SqlStatement parseDefault(String sql) throws Exception {
    Statement parsed = CCJSqlParserUtil.parse(sql, p -> p.withSquareBracketQuotation(true));
    if (parsed instanceof Select && ((Select) parsed).getSelectBody() instanceof PlainSelect) {
      return new SelectStatement(sql, (PlainSelect) ((Select) parsed).getSelectBody());
    }
    throw new Exception("Only SELECT statements are supported: the tables are read-only.");
  }

  /** The statement itself: this, as a SelectStatement for a SELECT. */
  public SqlStatement getStatement() {
    return this;
  }

  /** The SQL text the statement was parsed from. */
  public String getSql() {
    return sql;
  }

  /** The tables the statement reads or writes, the first one first. */
  public abstract NodeList<TableName> getSources();

  /** The statement's (first) table, or null when it names none. */
  public TableName getTable() {
    return getSources().getFirst();
  }

  /** The statement's column list. */
  public abstract NodeList<Expression> getColumns();
}
