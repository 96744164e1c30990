package SelroTo;

/** Gives the Encoder of a collation read from the wire. */
public class EncoderFactory {

  public static Encoder fromCollation(long collation) {
    return new Encoder(collation);
  }
}
