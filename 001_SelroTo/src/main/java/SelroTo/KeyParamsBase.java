package SelroTo;

import java.math.BigInteger;

/** The decoded integers of a key, in the order of its encoding, and the key's password. */
class KeyParamsBase {
  protected BigInteger value1;
  protected BigInteger value2;
  protected BigInteger value3;
  protected BigInteger value4;
  protected BigInteger value5;
  protected String password;

  public void setPassword(String password) {
    this.password = password;
  }
}
