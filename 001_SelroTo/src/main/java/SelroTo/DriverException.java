package SelroTo;

/** An error of the TDS client side (reading a server's answer); its callers name a state such as "Protocol", which nothing reads. */
public class DriverException extends Exception {

  public DriverException(String state, String message) {
    super(message);
  }
}
