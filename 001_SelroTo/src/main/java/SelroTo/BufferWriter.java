package SelroTo;

/** The TDS byte writer under the name NullLengths uses for LOGIN7 parts. */
public class BufferWriter extends TdsWriter {
}
