package SelroTo;

import java.math.BigInteger;

/*==============================================================================
  Class EncryptedKeyParams
  Description: Represents the parameters of an encrypted key.
==============================================================================*/
class EncryptedKeyParams extends KeyParamsBase {

  // Constructor of EncryptedKeyParams
  public EncryptedKeyParams(byte[] encodedKey, String password) throws ConnectorException {
    super();
    ByteReader reader = new ByteReader(encodedKey);
    // Any decoding failure is reported as error 280, an incorrect password.
    try {
      // skip the two leading fields
      reader.skipField();
      reader.skipField();

      // Five values follow the two skipped fields, in this order. Signum 1 keeps each value
      // non-negative whatever its leading bit.
      value1 = new BigInteger(1, reader.readBytes());
      value2 = new BigInteger(1, reader.readBytes());
      value3 = new BigInteger(1, reader.readBytes());
      value4 = new BigInteger(1, reader.readBytes());
      value5 = new BigInteger(1, reader.readBytes());
    }
    catch (Exception ex) {
      // throw error if input key data cannot be decoded.
      throw new ConnectorException(280,
          "Error decoding key: password was incorrect.");
    }
    // The password is stored only after all five values have been decoded.
    setPassword(password);
  }

}
