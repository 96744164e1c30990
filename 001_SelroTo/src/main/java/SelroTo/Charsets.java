package SelroTo;

/** The TDS charsets under the name the codec's callers use; the constants are TextCodec's. */
public class Charsets extends TextCodec {
}
