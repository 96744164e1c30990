package SelroTo;

/**
 * Exception used by the SDK
 */
class RssbusException extends RssbusBaseException
{

  /**
   * Creates a new instance of the exception
   *
   * @param code The error code
   * @param message The human-readable error message
   */
  public RssbusException(final String code, final String message)
  {
    super(code, message);
  }

  /**
   * Creates a new instance of the exception
   *
   * @param code The error code
   * @param message The human-readable error message
   * @param details The additional error details
   */
  public RssbusException(final String code, final String message, final String details)
  {
    super(code, message, details);
  }

  /**
   * Creates a new instance of the exception
   *
   * @param ex The exception whose code, message and details are copied
   */
  public RssbusException(final RssbusBaseException ex)
  {
    // Only the code, message and details carry over; ex itself is not attached as the cause, so
    // its stack trace is not kept.
    super(ex.getCode(), ex.getMessage(), ex.getDetails());
  }
}
