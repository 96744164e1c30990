package SelroTo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.schema.Column;

/**
 * The engine's connection to the Bing search API: the tables are the Bing scripts
 * (ResourceDefinitions), a SELECT runs its table's script page by page, and the tables are
 * read-only. The endpoint is Bing's v7.0 address unless the Other option sets BaseURL.
 */
public class BingDataConnection extends DataConnection {

  public static final String DEFAULT_ENDPOINT = "https://api.bing.microsoft.com/v7.0";
  public static final String CATALOG = "Bing";
  /** The most rows a query reads from Bing, as BingSearchSource caps them. */
  private static final int MAX_ROWS = 1000;

  private final ProviderConfig config;

  public BingDataConnection(ProviderConfig config) {
    super("Bing", "");
    this.config = config;
  }

  private String endpoint() {
    String base = config.getOther("BaseURL");
    return StringUtils.isEmpty(base) ? DEFAULT_ENDPOINT : base;
  }

  /** The parameters every script run gets: the key and the certificate to accept. */
  private Map<String, String> baseParameters() {
    Map<String, String> p = new HashMap<String, String>();
    p.put("ApiKey", config.getProperty("ApiKey"));
    p.put("SSLServerCert", config.getProperty("SSLServerCert"));
    return p;
  }

  /** Runs Sys_Connect: one request with the key, which fails when the key is refused. */
  @Override
  public void connect() throws Exception {
    Map<String, String> p = baseParameters();
    p.put("url", endpoint().replaceAll("/$", "") + "/search?q=test&count=1");
    TableScript.forTable("Sys_Connect").run(p);
  }

  @Override
  public void disconnect() {
  }

  @Override
  public void refresh() {
  }

  @Override
  public CatalogEntry[] getTables(String catalog, String pattern) throws Exception {
    List<CatalogEntry> list = new ArrayList<CatalogEntry>();
    for (String name : TableScript.getTableNames()) {
      if (pattern == null || Expression.like(name, pattern)) {
        list.add(new CatalogEntry(CATALOG, CATALOG, name, "TABLE", TableScript.forTable(name).getDescription()));
      }
    }
    return list.toArray(new CatalogEntry[0]);
  }

  @Override
  public CatalogEntry[] getViews(String catalog, String pattern) {
    return new CatalogEntry[0];
  }

  @Override
  public ColumnDescriptor[] getColumns(String catalog, String table, String pattern) throws Exception {
    List<ColumnDescriptor> list = new ArrayList<ColumnDescriptor>();
    for (CatalogEntry t : getTables(catalog, table)) {
      for (ColumnDescriptor c : columnsOf(TableScript.forTable(t.name))) {
        if (pattern == null || Expression.like(c.name, pattern)) list.add(c);
      }
    }
    return list.toArray(new ColumnDescriptor[0]);
  }

  private static ColumnDescriptor[] columnsOf(TableScript script) {
    List<ColumnDescriptor> list = new ArrayList<ColumnDescriptor>();
    for (ScriptColumn c : script.getColumns()) {
      list.add(new ColumnDescriptor(script.getTitle(), c.getName(), ColumnDescriptor.typeOf(c.getType()), c.getDescription()));
    }
    return list.toArray(new ColumnDescriptor[0]);
  }

  /**
   * Runs a SELECT: WHERE equalities on the script's inputs become the request, the script runs
   * page by page (Rows@Next) up to the rows the query needs and the 1000 cap, and the other
   * conditions, ORDER BY, OFFSET/LIMIT and the select list are applied to the rows.
   */
  @Override
  public ExecutionResult executeQuery(SqlStatement sql, List<NamedParameter> params, int flags) throws Exception {
    if (!(sql.getStatement() instanceof SelectStatement)) {
      executeUpdate(sql, params);
    }
    SelectStatement select = (SelectStatement) sql.getStatement();
    if (select.getFrom() == null) {
      List<Object[]> one = new ArrayList<Object[]>();
      one.add(new Object[0]);
      return select.select(new ColumnDescriptor[0], one, select.getWhere());
    }
    TableScript script = TableScript.forTable(select.getFrom().getName().getTable());
    Map<String, String> inputs = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    List<Expression> filters = new ArrayList<Expression>();
    for (Expression condition : select.getWhere()) {
      String input = inputValue(script, condition, inputs);
      if (input == null) filters.add(condition);
    }
    int limit = SelectStatement.toCount(select.getLimit());
    // Only a query whose conditions all went into the request can stop at LIMIT (plus OFFSET).
    int needed = limit < 0 || !filters.isEmpty() || !select.getOrderBy().isEmpty()
        ? -1 : limit + Math.max(0, SelectStatement.toCount(select.getOffset()));

    Map<String, String> p = baseParameters();
    p.putAll(inputs);
    p.put("url", script.requestUrl(endpoint(), inputs));
    p.put("limit", needed < 0 ? "" : "" + needed);
    p.put("resultsSoFar", "0");
    ColumnDescriptor[] columns = columnsOf(script);
    List<Object[]> rows = new ArrayList<Object[]>();
    ScriptResult page = script.run(p);
    while (true) {
      for (Map<String, String> values : page.getRows()) rows.add(toRow(columns, values));
      if (page.getNext() == null || (needed >= 0 && rows.size() >= needed) || rows.size() >= MAX_ROWS) break;
      p.put("Rows@Next", page.getNext());
      page = script.run(p);
    }
    return select.select(columns, rows, filters);
  }

  /**
   * When the condition is "input = value" on one of the script's inputs (or a column with a URL
   * name), puts the value in inputs and returns it; else returns null.
   */
  private static String inputValue(TableScript script, Expression condition, Map<String, String> inputs) throws Exception {
    if (!(condition.getNode() instanceof EqualsTo)) return null;
    EqualsTo eq = (EqualsTo) condition.getNode();
    boolean left = eq.getLeftExpression() instanceof Column;
    Expression name = new Expression(left ? eq.getLeftExpression() : eq.getRightExpression(), null, false);
    Expression value = new Expression(left ? eq.getRightExpression() : eq.getLeftExpression(), null, false);
    if (name.getColumnName() == null || value.getColumnName() != null) return null;
    List<ScriptColumn> candidates = new ArrayList<ScriptColumn>(script.getInputs());
    for (ScriptColumn c : script.getColumns()) if (c.getUrlName() != null) candidates.add(c);
    for (ScriptColumn c : candidates) {
      if (c.getName().equalsIgnoreCase(name.getColumnName()) && !c.getName().equalsIgnoreCase("Rows@Next")) {
        Object v = value.evaluate(new TreeMap<String, Object>());
        if (v == null) return null;
        inputs.put(c.getName(), v.toString());
        return v.toString();
      }
    }
    return null;
  }

  /** A script row (text values by column name) as values of the columns' SQL types. */
  private static Object[] toRow(ColumnDescriptor[] columns, Map<String, String> values) {
    Object[] row = new Object[columns.length];
    for (int i = 0; i < columns.length; i++) {
      String text = values.get(columns[i].name);
      if (text == null || text.isEmpty()) continue;
      if (columns[i].sqlType == Types.TIMESTAMP) {
        row[i] = DateTime.parse(text);
      } else if (columns[i].sqlType == Types.INTEGER) {
        try {
          row[i] = Integer.valueOf(text.trim());
        } catch (NumberFormatException ex) {
          row[i] = null;
        }
      } else {
        row[i] = text;
      }
    }
    return row;
  }

  /** The Bing tables are read-only. */
  @Override
  public int executeUpdate(SqlStatement sql, List<NamedParameter> params) throws Exception {
    throw new Exception("The Bing tables are read-only: " + sql.getTable() + " cannot be changed.");
  }

  /** A SELECT's rows; any other statement is refused (executeQuery refuses it). */
  @Override
  public ExecutionResult executeStatement(SqlStatement sql, List<NamedParameter> params) throws Exception {
    return executeQuery(sql, params, 0);
  }
}
