package SelroTo;

/**
 * Interface for the connector log.
 */
public interface Logger2 {

  /**
   * Logs a message such that it is associated with a connection.
   *
   * @param connectionId the connection associated with this message.
   * @param message the message to log.
   */
  public void logConnection(int connectionId, String message);

  /**
   * Logs data such that it is associated with a connection.
   *
   * @param connectionId the connection associated with this data.
   * @param offset the start of the data to log.
   * @param length the amount of data to log.
   * @param data flags for the logged data.
   */
  public void logData(long connectionId, int offset, int length, boolean[] data);

  /**
   * Logs a message for a named connector.
   *
   * @param name the name for the connector.
   * @param opening true of this message corresponds to an opening connection.
   */
  public void logConnector(String name, boolean opening);

  /**
   * Logs an arbitrary message.
   *
   * @param message the message string.
   */
  public void log(String message);

}
