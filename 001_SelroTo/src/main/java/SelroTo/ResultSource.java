package SelroTo;

import java.util.List;

/**
 * A loadable source for row data and error information.
 */
public interface ResultSource {

  /**
   * Loads a result source based on a query.
   *
   * @param query the query used to create content for this source.
   */
  public void load(ResultQuery query) throws Exception;

  /**
   * Loads a result source based on a query and a set of rows.
   *
   * @param query the query used to create content for this source.
   * @param rowSet the rows for this source.
   */
  public void loadRows(ResultQuery query, List<Row> rowSet) throws Exception;

  /**
   * Unloads and closes this result source.
   */
  public void close() throws Exception;

  /**
   * Gets an array of indexes for this result source that correspond to the set
   * of queries that generate results in this source.
   *
   * @return an array of indexes corresponding to query indexes in this source.
   */
  public int[] getIndexes() throws Exception;

  /**
   * Gets the flags for a query's result set based on its index, which
   * represents the question's position inside a request aggregation.
   *
   * @param index the index (Nth question) in the request.
   *
   * @return the flags of the result set.
   */
  public int getFlags(int index);

  /**
   * Gets the error for a query's result set based on its index, which
   * represents the question's position inside a request aggregation.
   *
   * @param index the index (Nth question) in the request.
   *
   * @return the error of the result set, or null.
   */
  public Exception getError(int index);

  /**
   * Gets the rows associated with a query based on its index, which
   * represents the question's position inside a request aggregation.
   *
   * @param index the index (Nth question) in the request.
   *
   * @return the rows of the result set.
   */
  public List<Row> getRows(int index);

  /**
   * Returns the number of sets in this source.
   */
  public int size();

}
