/*
 * Turns the inherited lengths array into a run-length coded symbol stream. Nonzero lengths are
 * copied as literal symbols, symbol 16 repeats the previous length, and symbols 17 and 18 stand
 * for short and long runs of zeros, each carrying extra bits. encode fills codes, extraValues and
 * extraBits and advances size. countFrequencies and writeTo read only the first size entries, so
 * encode must run before either of them.
 */
package SelroTo;

class CodeLengthEncoder extends Huffman
{
    byte[] codes;
    int[] extraValues;
    int[] extraBits;
    int size = 0;

    public CodeLengthEncoder(int symbols, int maxBits)
    {
        super(symbols, maxBits);
        size = 0;
    }

    /**
     * Counts the consecutive entries from pos that equal length, stopping at the array end or
     * after limit matches; the pos++ in the test only moves the local copy.
     */
    private int countRun(int length, int pos, int limit)
    {
        int len = 0;
        while ((pos < lengths.length) &&
               (len < limit) && (lengths[pos++] == length))
            len++;
            return len;
    }

    public void encode()
    {
        codes = new byte[lengths.length];
        extraValues = new int[lengths.length];
        extraBits = new int[lengths.length];
        int pos = 0;
        while (pos < lengths.length) {
            if (lengths[pos] == 0) {
                // cope with runs of zeros, at most 138 per run
                int len = 1 + countRun(0, pos + 1, 137);

                // trailing zeros are not encoded
                if (pos + len == lengths.length) {
                    // An all-zero input still emits one 0 symbol so the stream is never empty; in
                    // every other case trailing zeros are simply dropped.
                    if (size == 0) {
                        codes[size++] = 0;
                    }
                    return;
                }


                // Runs of 11 to 138 zeros use symbol 18 with len-11 in 7 bits, so 20 zeros give
                // extra value 9; runs of 3 to 10 use symbol 17 with len-3 in 3 bits.
                if (len >= (3 + 8)) {
                    // long run
                    extraBits[size] = 7; extraValues[size] = len - (3 + 8);
                    codes[size++] = 18;
                    pos += len;
                }
                else if (len >= 3) {
                    // short run
                    extraBits[size] = 3; extraValues[size] = len - 3;
                    codes[size++] = 17;
                    pos += len;
                }
                else {
                    // single zero
                    codes[size++] = 0;
                    pos++;
                }
            }
            else {
                // cope with short run of non-zeros
                int len = 1 + countRun(lengths[pos], pos + 1, 6);
                codes[size++] = lengths[pos];
                pos++;
                // With at least four equal lengths the literal is written once, then symbol 16
                // covers the len-1 repeats with len-4 in 2 bits; the limit of 6 caps len at 7, so
                // seven 8s give 8, then 16 with extra value 3.
                if (len >= 4) {
                    extraValues[size] = len - 4;
                    extraBits[size] = 2;
                    codes[size++] = 16;
                    pos += len - 1;
                }
            }
        }
    }

    public void writeTo(BitWriter b, Huffman huffman)
    {
        huffman.start(b);
        for (int i = 0; i < size; i++) {
            huffman.writeSymbol(codes[i]);
            // Only symbols 16, 17 and 18 carry extra bits, and those bits are written right after
            // their symbol.
            if (codes[i] > 15)
                b.writeBits(extraValues[i], extraBits[i]);
        }
    }

    public void countFrequencies(Huffman f)
    {
        for (int i = 0; i < size; i++) {
            f.frequencies[codes[i]]++;
        }
    }
}
