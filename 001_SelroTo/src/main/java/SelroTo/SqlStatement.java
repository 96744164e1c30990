package SelroTo;

import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;

/**
 * A parsed SQL statement of the model with its text. parseDefault reads a statement (JSqlParser,
 * with [bracket] names): a SelectStatement, an InsertStatement or an UpdateStatement.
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
    if (parsed instanceof Insert) {
      InsertStatement insert = new InsertStatement(sql);
      insert.setTable(TableNameParser.parse(((Insert) parsed).getTable().getFullyQualifiedName()));
      return insert;
    }
    if (parsed instanceof Update) {
      return new UpdateStatement(sql, TableNameParser.parse(((Update) parsed).getTable().getFullyQualifiedName()));
    }
    throw new Exception("Only SELECT, INSERT and UPDATE statements are supported.");
  }

  /** Reads a statement; the parser takes both dialects' text. A text that is no statement here gives IllegalArgumentException. */
  public static SqlStatement parse(String sql, SqlDialect dialect) {
    try {
      return parseDefault(sql);
    } catch (Exception e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  /** The context a statement built in code starts with; this model keeps none. */
  public static Object newContext() {
    return null;
  }

  /** Applies normalization rules; NormalizationRules defines none yet, so nothing changes. */
  public void normalize(NormalizationRules rules) {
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
