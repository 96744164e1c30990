package cdata.jdbc.bing;

import SelroTo.ExecutionResult;
import SelroTo.SqlStatement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.List;

/**
 * What the driver's Statement does (it is a proxy, see BingConnection.proxy): it runs SELECT
 * text on the Bing tables; its other calls throw SQLFeatureNotSupportedException.
 */
public class BingStatement {

  private final BingConnection connection;
  private ResultSet current;
  private int maxRows;

  BingStatement(BingConnection connection) {
    this.connection = connection;
  }

  public ResultSet executeQuery(String sql) throws SQLException {
    try {
      ExecutionResult result = connection.data.executeQuery(SqlStatement.parseDefault(sql), null, 0);
      List<Object[]> rows = result.getRows();
      current = BingConnection.resultSet(result.getColumns(), maxRows > 0 && rows.size() > maxRows ? rows.subList(0, maxRows) : rows);
      return current;
    } catch (Exception ex) {
      throw BingConnection.error(ex);
    }
  }

  /** Runs the query; its rows are then in getResultSet. */
  public boolean execute(String sql) throws SQLException {
    executeQuery(sql);
    return true;
  }

  public ResultSet getResultSet() {
    return current;
  }

  public int getUpdateCount() {
    return -1;
  }

  public boolean getMoreResults() {
    current = null;
    return false;
  }

  public void setMaxRows(int max) {
    maxRows = max;
  }

  public SQLWarning getWarnings() {
    return null;
  }

  public void close() {
    current = null;
  }
}
