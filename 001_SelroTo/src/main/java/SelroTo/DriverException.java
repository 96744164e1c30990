package SelroTo;

/** An error of the TDS client side (reading a server's answer), with its state such as "Protocol". */
public class DriverException extends Exception {

  private final String state;

  public DriverException(String state, String message) {
    super(message);
    this.state = state;
  }

  public String getState() {
    return state;
  }
}
