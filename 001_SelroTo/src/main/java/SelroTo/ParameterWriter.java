/*
 * Turns parameter values into the byte layout of a request, with one static method per column
 * type. The plain helpers at the top write primitives and length-prefixed strings straight to the
 * writer and let IOException through unchanged. Each typed method first converts the Object
 * through ValueConverter. It then writes the bare value, a length byte followed by the value, or a
 * null marker. Variable-length types choose between a chunked form, a two-byte length form and a
 * padded fixed-width form, based on the protocol version and maxLen.
 */
package SelroTo;

import java.io.IOException;

/**
 * Each writer converts an Object parameter and appends its wire bytes to the request. Fixed-length
 * types reject a Java null, while the nullable and variable types encode it as a zero length or a
 * NullLengths marker. Any exception inside a writer, including the TdsExceptions it throws itself,
 * is caught and rethrown as a new TdsException with code 20. Inner codes such as 1 or 16 therefore
 * never leave these methods. writeNVarChar rethrows with code 0 instead.
 */
public class ParameterWriter
{
    public static void writeBytes(PacketWriter writer, byte[] src) throws IOException { writer.writeBytes(src); }

    /**
     * The int is handed to writeShort unchanged; no range check happens here.
     */
    public static void writeUInt16(PacketWriter writer, int value) throws IOException { writer.writeShort(value); }

    public static void writeIntValue(PacketWriter writer, int value) throws IOException { writer.writeInt(value); }

    /**
     * Masking keeps only the low 32 bits before the cast, so an unsigned value up to 4294967295
     * fits in the int: 4294967295L becomes -1, which has the same 32 bits, and 0x100000005L writes
     * 5.
     */
    public static void writeUInt32(PacketWriter writer, long value) throws IOException { writer.writeInt((int)(0xffffffffL & value)); }

    /**
     * Same masking as writeUInt32; the high half of the long is dropped, so 0x123456789ABCDEF0L
     * writes 0x9ABCDEF0.
     */
    public static void writeLongLow(PacketWriter writer, long value) throws IOException { writer.writeInt((int)(0xffffffffL & value)); }

    public static void writeByte(PacketWriter writer, byte value) throws IOException{writer.writeByte(value);}

    /**
     * No length is written, so the caller must put any length prefix in front of these bytes.
     */
    public static void writeString(PacketWriter writer, String str)
            throws IOException
    {
        byte[] buf = TdsWriter.encode(str, Charsets.UNICODE);
        writer.writeBytes(buf);
    }

    public static void writeVarBytes(TdsWriter writer, byte[] value) throws IOException
    {
        // A one-byte length prefix comes first; a null array and an empty array both end up as the
        // single byte 0.
        if (value != null)
        {
            writer.writeByte(value.length);
            writer.writeBytes(value);
        }
        else
        {
            writer.writeByte(0);
        }
    }

    public static void writeBVarChar(TdsWriter writer, String str)
        throws IOException
    {
        // The prefix is str.length(), a count of Java chars, not of the bytes writeString
        // produces; null and the empty string both give a lone 0.
        if (str != null)
        {
            writer.writeByte(str.length());
            writer.writeString(str);
        }
        else
        {
            writer.writeByte(0);
        }
    }

    /**
     * A two-byte character-count prefix, then the text; null writes a two-byte 0.
     */
    public static void writeUsVarChar(TdsWriter tdsWriter, String str)
        throws IOException
    {
        if (str != null)
        {
            // The empty string also writes a two-byte 0, so it cannot be told apart from null on
            // the wire.
            tdsWriter.writeShort(str.length());
            tdsWriter.writeString(str);
        }
        else
        {
            tdsWriter.writeShort(0);
        }
    }

    public static void writeNull(TdsWriter tdsWriter, Object value)
        throws TdsException
    {
        try
        {
            // This throw runs on every call whatever value is, so the method never writes any
            // bytes.
            throw new TdsException(1, ErrorMessages.notSupported("TYPE_NULLTYPE"));
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeTinyInt(TdsWriter tdsWriter, Object value)
        throws TdsException
    {
        try
        {

            // Fixed-length types like this one write the bare value with no length byte, so they
            // have no way to encode null and reject it.
            if (value == null)
            {
                throw new TdsException(20, ErrorMessages.nullNotAllowed("INT1"));
            }
            // No range check is made here, so an int such as 300 is handed to writeByte unchanged.
            tdsWriter.writeByte(ValueConverter.toInt(value));
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeBit(TdsWriter tdsWriter, Object value)
        throws TdsException
    {
        try
        {
            boolean nativeValue;

            if (value == null)
            {
                throw new TdsException(20, ErrorMessages.nullNotAllowed("BIT"));
            }
            // ValueConverter decides which inputs count as true; only the resulting boolean is
            // used, mapped to 1 or 0 in a single byte.
            nativeValue = ValueConverter.toBoolean(value);
            tdsWriter.writeByte((nativeValue ? 1 : 0));
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeSmallInt(TdsWriter tdsWriter, Object value)
        throws TdsException
    {
        try
        {
            int nativeValue;

            if (value == null)
            {
                throw new TdsException(20, ErrorMessages.nullNotAllowed("INT2"));
            }
            nativeValue = ValueConverter.toInt(value);
            // The int is passed to writeShort without a range check, so 70000 is not rejected
            // here.
            tdsWriter.writeShort(nativeValue);
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeInt(TdsWriter tdsWriter, Object value)
        throws TdsException
    {
        try
        {
            int nativeValue;

            if (value == null)
            {
                throw new TdsException(20, ErrorMessages.nullNotAllowed("INT4"));
            }
            nativeValue = ValueConverter.toInt(value);
            // Four bytes, with no length byte before them.
            tdsWriter.writeInt(nativeValue);
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeSmallDateTime(TdsWriter tdsWriter, Object valueObj)
        throws TdsException
    {
        try
        {
            if (valueObj == null)
            {
                throw new TdsException(20, ErrorMessages.nullNotAllowed("DATETIM4"));
            }
            java.util.Date nativeValue = ValueConverter.toDate(valueObj);

            // A date that ValueConverter treats as the null small datetime is sent as one 0 byte
            // instead of the value bytes, so this call writes either 1 byte or the full converted
            // buffer.
            if (ValueConverter.isNullSmallDateTime(nativeValue))
            {
                tdsWriter.writeByte(0);
            }
            else
            {
                tdsWriter.writeBytes(ValueConverter.toSmallDateTimeBytes(nativeValue));
            }
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeReal(TdsWriter tdsWriter, Object valueObj)
        throws TdsException
    {
        try
        {
            float nf;

            if (valueObj == null)
            {
                throw new TdsException(20, ErrorMessages.nullNotAllowed("FLT4"));
            }
            // The value goes through a double before narrowing, so 0.1 becomes the nearest float,
            // about 0.10000000149, and anything beyond float range becomes Infinity under the Java
            // cast rules.
            nf = (float)ValueConverter.toDouble(valueObj);

            tdsWriter.writeFloat(nf);
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeMoney(TdsWriter tdsWriter, Object value)
        throws TdsException
    {
        try
        {
            if (value == null)
            {
                throw new TdsException(20, ErrorMessages.nullNotAllowed("MONEY"));
            }
            // Every call ends in an exception and writes nothing: null gets the null-not-allowed
            // text, any other value the not-supported text.
            throw new TdsException(20, ErrorMessages.notSupported("MONEY"));
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeDateTime(TdsWriter tdsWriter, Object valueObj)
        throws TdsException
    {
        try
        {
            if (valueObj == null)
            {
                throw new TdsException(20, ErrorMessages.nullNotAllowed("DATETIME"));
            }
            java.util.Date value = ValueConverter.toDate(valueObj);

            // Same rule as writeSmallDateTime: a date that counts as the null datetime becomes a
            // single 0 byte, otherwise the bytes toDateTimeBytes returns are written in full.
            if (ValueConverter.isNullDateTime(value))
            {
                tdsWriter.writeByte(0);
            }
            else
            {
                tdsWriter.writeBytes(ValueConverter.toDateTimeBytes(value));
            }
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeFloat(TdsWriter tdsWriter, Object value)
        throws TdsException
    {
        try
        {
            double nativeValue;

            if (value == null)
            {
                throw new TdsException(20, ErrorMessages.nullNotAllowed("FLT8"));
            }
            nativeValue = ValueConverter.toDouble(value);
            // Eight bytes with no narrowing, unlike writeReal which casts to float first.
            tdsWriter.writeDouble(nativeValue);
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeSmallMoney(TdsWriter tdsWriter, Object value)
        throws TdsException
    {
        try
        {
            if (value == null)
            {
                throw new TdsException(20, ErrorMessages.nullNotAllowed("MONEY4"));
            }
            // Like writeMoney, both branches throw, so no bytes are ever written.
            throw new TdsException(20, ErrorMessages.notSupported("MONEY4"));
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeBigInt(TdsWriter tdsWriter, Object value)
        throws TdsException
    {
        try
        {
            long nativeValue;

            if (value == null)
            {
                throw new TdsException(20, ErrorMessages.nullNotAllowed("INT8"));
            }
            // toLong keeps the full 64-bit range; the value is written as 8 bytes with no length
            // byte.
            nativeValue = ValueConverter.toLong(value);
            tdsWriter.writeLong(nativeValue);
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeGuid(TdsWriter tdsWriter, Object value)
        throws TdsException
    {
        try
        {
            byte[] nativeValue;

            // GUID uses the nullable form: null is a zero length byte, while any value is a length
            // byte of 16 followed by exactly 16 bytes.
            if (value == null)
            {
                tdsWriter.writeByte(0);
            }
            else
            {
                nativeValue = ValueConverter.toGuidBytes(value);

                tdsWriter.writeByte(16);

                // The converted array must hold exactly 16 bytes; any other size is turned down
                // with a cannot-convert message.
                if(nativeValue.length != 16)
                    throw new TdsException(20, ErrorMessages.cannotConvert(value, "GUID"));

                tdsWriter.writeBytes(nativeValue);
            }
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeIntN(TdsWriter tdsWriter, int typeLen, short precision, short scale, Object value)
        throws TdsException
    {
        try
        {
            // Null writes only a zero length byte; otherwise typeLen is both the length byte and
            // the width of the value that follows.
            if (value == null)
            {
                tdsWriter.writeByte(0);
            }
            else
            {
                tdsWriter.writeByte(typeLen);

                switch (typeLen)
                {
                case 1:
                    // The mask keeps the low byte, so -1 is sent as 255 and 300 as 44, with no
                    // overflow error.
                    tdsWriter.writeByte(ValueConverter.toInt(value) & 0xff);
                    break;
                case 2:
                    // The mask keeps the low 16 bits, so -1 becomes 65535 and 70000 becomes 4464.
                    tdsWriter.writeShort(ValueConverter.toInt(value) & 0xffff);
                    break;
                case 4:
                    tdsWriter.writeInt(ValueConverter.toInt(value));
                    break;
                case 8:
                    // Only this width reads the value through toLong, so values outside the int
                    // range are kept only here.
                    tdsWriter.writeLong(ValueConverter.toLong(value));
                    break;
                // Any width other than 1, 2, 4 or 8, for example 3, is refused.
                default:
                    throw new TdsException(16, ErrorMessages.notSupported("int(" + typeLen + ")"));
                }
            }
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeDecimal(TdsWriter tdsWriter, int typeLen, short precision, short scale, Object value)
        throws TdsException
    {
        try
        {
            // Only null is accepted, written as a single zero length byte; any value throws before
            // anything is written.
            if (value != null) throw new TdsException(20, ErrorMessages.notSupported("DECIMALTYPE and NUMERICTYPE"));
            tdsWriter.writeByte(0);
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeBitN(TdsWriter tdsWriter, int typeLen, Object value)
        throws TdsException
    {
        try
        {
            if (value == null)
            {
                tdsWriter.writeByte(0);
            }
            else
            {
                boolean nativeValue = ValueConverter.toBoolean(value);

                // The length byte echoes typeLen as given, but exactly one data byte follows it
                // for any typeLen.
                tdsWriter.writeByte(typeLen);
                tdsWriter.writeByte((nativeValue ? 1 : 0));
            }
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    /**
     * The value passes through a double, so digits beyond a double's precision are lost.
     */
    public static void writeDecimalN(TdsWriter tdsWriter, int typeLen, short precision, short scale, Object valueObj)
        throws TdsException
    {
        try
        {
            if (valueObj == null)
            {
                tdsWriter.writeByte(0);
            }
            else
            {
                double value;
                long conValue;
                boolean negative;
                int magnitudeLength;

                negative = false;
                value = ValueConverter.toDouble(valueObj);

                // The sign is taken off here and sent as its own byte below, so the magnitude that
                // follows is never negative. -0.0 fails the test and is sent as positive.
                if (value < 0)
                {
                    negative = true;
                    value *= -1;
                }

                // Scaling moves the decimal point right by scale digits before rounding: 12.5 with
                // scale 2 gives 1250, and 3.25 with scale 1 gives 32.5, which Math.round lifts to
                // 33.
                conValue = Math.round(value * Math.pow(10, scale));
                // Magnitudes from 1 to 999999999 fit the 4-byte form; everything else takes 8
                // bytes, including 0, so 0.001 at scale 2 rounds to 0 and is sent in 8 bytes.
                magnitudeLength = (1 <= conValue&&conValue <= 999999999) ? 4 : 8;
                // The length byte is therefore 5 for the 4-byte form and 9 for the 8-byte form.
                tdsWriter.writeByte(1 + magnitudeLength); // including sign byte
                // Sign byte: 1 for positive or zero, 0 for negative.
                tdsWriter.writeByte(negative ? 0 : 1);

                if (magnitudeLength == 4)
                {
                    tdsWriter.writeInt((int)conValue);
                }
                else
                {
                    tdsWriter.writeLong(conValue);
                }
            }
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeFloatN(TdsWriter tdsWriter, int typeLen, short precision, short scale, Object value)
        throws TdsException
    {
        try
        {
            if (value == null)
            {
                tdsWriter.writeByte(0);
            }
            else
            {
                double nativeValue = ValueConverter.toDouble(value);

                // Only typeLen 4 yields a float; any other typeLen, 8 or otherwise, sends an
                // 8-byte double with a length byte of 8.
                if (typeLen == 4)
                {
                    tdsWriter.writeByte(4);
                    tdsWriter.writeFloat((float)nativeValue);
                }
                else
                {
                    tdsWriter.writeByte(8);
                    tdsWriter.writeDouble(nativeValue);
                }
            }
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeMoneyN(TdsWriter tdsWriter, int typeLen, short precision, short scale, Object value)
        throws TdsException
    {
        try
        {
            // Only null is accepted and sent as one zero byte; any value throws.
            if (value != null) throw new TdsException(20, ErrorMessages.notSupported("MONEYNTYPE"));
            tdsWriter.writeByte(0);
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeDateTimeN(TdsWriter tdsWriter, int typeLen, short precision, short scale, Object value)
        throws TdsException
    {
        try
        {
            // Null returns early after a single zero length byte, so no conversion is tried.
            if (value == null)
            {
                tdsWriter.writeByte(0);
                return;
            }

            byte[] valueBuffer;
            int length;
            java.util.Date nativeValue = ValueConverter.toDate(value);

            // typeLen 4 picks the 4-byte small datetime; any other typeLen picks the 8-byte
            // datetime.
            if (typeLen == 4)
            {
                // A date counting as the null small datetime is sent like a Java null, as one zero
                // byte.
                if (ValueConverter.isNullSmallDateTime(nativeValue))
                {
                    tdsWriter.writeByte(0);
                    return;
                }
                valueBuffer = ValueConverter.toSmallDateTimeBytes(nativeValue);
                length = 4;
            }
            else
            {
                if (ValueConverter.isNullDateTime(nativeValue))
                {
                    tdsWriter.writeByte(0);
                    return;
                }
                valueBuffer = ValueConverter.toDateTimeBytes(nativeValue);
                length = 8;
            }

            // The length byte is the fixed 4 or 8 chosen above, not the size of valueBuffer.
            tdsWriter.writeByte(length);
            // Only the first length bytes of the converted buffer are sent.
            tdsWriter.writeRange(valueBuffer, 0, length);
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeDate(TdsWriter tdsWriter, Object value)
        throws TdsException
    {
        try
        {
            if (value == null)
            {
                tdsWriter.writeByte(0);
            }
            else
            {
                java.util.Date dtValue = ValueConverter.toDate(value);
                // A date that ValueConverter counts as the null date is sent as one zero byte, the
                // same as a Java null.
                if (ValueConverter.isNullDate(dtValue))
                {
                    tdsWriter.writeByte(0);
                }
                else
                {
                    byte[] dtBuf = ValueConverter.toDateBytes(dtValue);
                    tdsWriter.writeByte(3);
                    // The date always takes 3 bytes, so only the first three bytes of dtBuf are
                    // sent, after a length byte of 3.
                    tdsWriter.writeRange(dtBuf, 0, 3);
                }
            }
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    /**
     * The length byte is the caller's typeLen, not outValue.length. It must match the size
     * toTimeBytes yields for this scale.
     */
    public static void writeTime(TdsWriter tdsWriter, int typeLen, short scale, Object value)
        throws TdsException
    {
        try
        {
            if (value == null)
            {
                tdsWriter.writeByte(0);
            }
            else
            {
                java.util.Date tmValue = ValueConverter.toDate(value);
                byte[] outValue = ValueConverter.toTimeBytes(tmValue, scale);
                tdsWriter.writeByte(typeLen);
                tdsWriter.writeBytes(outValue);
            }
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeDateTime2(TdsWriter tdsWriter, int typeLen, short scale, Object value)
        throws TdsException
    {
        try
        {
            if (value == null)
            {
                tdsWriter.writeByte(0);
            }
            else
            {
                java.util.Date dt2Value = ValueConverter.toDate(value);

                // isNullDate decides the null case here, as in writeDate; a date it flags sends
                // one zero byte and no time bytes.
                if (ValueConverter.isNullDate(dt2Value))
                {
                    tdsWriter.writeByte(0);
                }
                else
                {
                    byte[] dateBytes = ValueConverter.toDateBytes(dt2Value);
                    byte[] timeBytes = ValueConverter.toTimeBytes(dt2Value, scale);

                    // The length byte is typeLen as passed, and the time bytes go before the date
                    // bytes; swapping the two writes would change the encoding.
                    tdsWriter.writeByte(typeLen);
                    tdsWriter.writeBytes(timeBytes);
                    tdsWriter.writeBytes(dateBytes);
                }
            }
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeDateTimeOffset(TdsWriter tdsWriter, int typeLen, short precision, short scale, Object value)
        throws TdsException
    {
        try
        {
            // Only null is accepted, as a single zero byte; any value is refused.
            if (value != null) throw new TdsException(20, ErrorMessages.notSupported("DATETIMEOFFSETNTYPE"));
            tdsWriter.writeByte(0);
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeChar(TdsWriter tdsWriter, int typeLen, short precision, short scale, Object value)
        throws TdsException
    {
        try
        {
            // Same null-only rule: one zero byte for null, an exception for any value.
            if (value != null) throw new TdsException(20, ErrorMessages.notSupported("CHARTYPE"));
            tdsWriter.writeByte(0);
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeVarChar(TdsWriter tdsWriter, int maxLen, short precision, short scale, Object value)
        throws TdsException
    {
        try
        {
            // Null-only: a zero byte for null, an exception otherwise.
            if (value != null) throw new TdsException(20, ErrorMessages.notSupported("VARCHARTYPE"));
            tdsWriter.writeByte(0);
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeBinary(TdsWriter tdsWriter, int typeLen, short precision, short scale, Object value)
        throws TdsException
    {
        try
        {
            // Null-only, as in writeChar.
            if (value != null) throw new TdsException(20, ErrorMessages.notSupported("BINARYTYPE"));
            tdsWriter.writeByte(0);
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeVarBinary(TdsWriter tdsWriter, int maxLen, short precision, short scale, Object value)
        throws TdsException
    {
        try
        {
            // Null-only, as in writeVarChar.
            if (value != null) throw new TdsException(20, ErrorMessages.notSupported("VARBINARYTYPE"));
            tdsWriter.writeByte(0);
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeBigVarBinary(TdsWriter tdsWriter, long version, int maxLen, short precision, short scale, Object valueObj)
        throws TdsException
    {
        try
        {
            boolean writePlp;
            // The chunked PLP form applies only when version is at least NullLengths.tdsVersion72 and maxLen is
            // 0xffff. Otherwise a two-byte length prefix is used.
            writePlp = (version >= NullLengths.tdsVersion72) && (maxLen == 0xffff);

            if (valueObj == null)
            {
                // Each form has its own null marker: PLP_NULL for the chunked form and VAR_NULL
                // for the length-prefixed form.
                if (writePlp)
                {
                    tdsWriter.writeBytes(NullLengths.PLP_NULL);
                }
                else
                {
                    tdsWriter.writeBytes(NullLengths.VAR_NULL);
                }
            }
            else
            {
                byte[] nativeValue = ValueConverter.toBytes(valueObj);

                if (writePlp)
                {
                    // Chunked form: the total length as a long, then one chunk whose size is
                    // written as an int, the data, and a zero terminator. For 3 data bytes that is
                    // the long 3, the int 3, the 3 bytes and the terminator.
                    tdsWriter.writeLong(nativeValue.length);

                    tdsWriter.writeInt(nativeValue.length);//write chunk size

                    tdsWriter.writeBytes(nativeValue);

                    tdsWriter.writeUInt(0); // terminate

                    // The return keeps the chunked output from also running the two-byte path
                    // below.
                    return;
                }

                // Longer data is cut to maxLen with no error: maxLen 10 and 25 bytes sends a
                // prefix of 10 and the first 10 bytes, dropping the other 15.
                if (nativeValue.length > maxLen)
                {
                    tdsWriter.writeShort(maxLen);

                    tdsWriter.writeRange(nativeValue, 0, maxLen);
                }
                else
                {
                    tdsWriter.writeShort(nativeValue.length);

                    tdsWriter.writeBytes(nativeValue);
                }
            }
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeBigVarChar(TdsWriter tdsWriter, long version, Encoder encoder, int maxLen, short precision, short scale, Object valueObj)
        throws TdsException
    {
        try
        {
            boolean writePlp;
            // Same choice of form as in writeBigVarBinary.
            writePlp = (version >= NullLengths.tdsVersion72) && (maxLen == 0xffff);

            if (valueObj == null)
            {
                if (writePlp)
                {
                    tdsWriter.writeBytes(NullLengths.PLP_NULL);
                }
                else
                {
                    tdsWriter.writeBytes(NullLengths.VAR_NULL);
                }
            }
            else
            {
                String nativeValue = ValueConverter.asString(valueObj);

                byte[] outValue;

                // Without an encoder the text falls back to Charsets.DEFAULT; either way the
                // lengths below count encoded bytes, not characters.
                if (encoder != null)
                {
                    outValue = encoder.encode(nativeValue);
                }
                else
                {
                    outValue = TdsWriter.encode(nativeValue, Charsets.DEFAULT);
                }

                if (writePlp)
                {
                    tdsWriter.writeLong(outValue.length);

                    tdsWriter.writeInt(outValue.length);//write chunk size

                    tdsWriter.writeBytes(outValue);

                    tdsWriter.writeUInt(0); // terminate
                }
                else if (outValue.length > maxLen)
                {
                    // Text whose encoded bytes exceed maxLen is cut at maxLen bytes without an
                    // error, the same as writeBigVarBinary.
                    tdsWriter.writeShort(maxLen);

                    tdsWriter.writeRange(outValue, 0, maxLen);
                }
                else
                {
                    tdsWriter.writeShort(outValue.length);

                    tdsWriter.writeBytes(outValue);
                }
            }
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeBigBinary(TdsWriter tdsWriter, int maxLen, short precision, short scale, Object valueObj)
        throws TdsException
    {
        try
        {
            if (valueObj == null)
            {
                tdsWriter.writeBytes(NullLengths.VAR_NULL);
            }
            else
            {
                byte[] nativeValue = ValueConverter.toBytes(valueObj);

                // The output is always exactly maxLen bytes: a fresh array is zero-filled, so
                // shorter data is padded with zeros and longer data is cut. With maxLen 4, {1, 2}
                // becomes 01 02 00 00 and six bytes keep only the first four. A negative maxLen
                // throws while allocating and ends in the catch below.
                byte[] outValue = new byte[maxLen];

                for (int i = 0; i < nativeValue.length && i < outValue.length; i++)
                {
                    outValue[i] = nativeValue[i];
                }

                tdsWriter.writeShort(outValue.length);
                tdsWriter.writeBytes(outValue);
            }
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeBigChar(TdsWriter tdsWriter, Encoder encoder, int maxLen, short precision, short scale, Object valueObj)
        throws TdsException
    {
        try
        {
            if (valueObj == null)
            {
                tdsWriter.writeBytes(NullLengths.VAR_NULL);
            }
            else
            {
                String nativeValue = ValueConverter.asString(valueObj);

                byte[] outValue = (encoder != null) ? encoder.encode(nativeValue) : TdsWriter.encode(nativeValue, Charsets.DEFAULT);

                // The prefix is always maxLen, because the text below is either cut or padded to
                // exactly maxLen bytes.
                tdsWriter.writeShort(maxLen);

                if (outValue.length >= maxLen)
                {
                    tdsWriter.writeRange(outValue, 0, maxLen);
                }
                else
                {
                    tdsWriter.writeBytes(outValue);

                    // Padding uses space bytes, not zeros: maxLen 5 with the two bytes of "ab"
                    // sends "ab" and three spaces.
                    int padLen = maxLen - outValue.length;

                    byte[] pad = new byte[padLen];

                    for (int i = 0; i < padLen; i++)
                    {
                        pad[i] = (byte)' ';
                    }

                    tdsWriter.writeBytes(pad);
                }
            }
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeNVarChar(TdsWriter tdsWriter, long version, int maxLen, short precision, short scale, Object valueObj)
        throws TdsException
    {
        try
        {
            boolean writePlp;
            // Same choice of form as in writeBigVarBinary; here maxLen is compared with the byte
            // count of the Charsets.UNICODE encoding.
            writePlp = (version >= NullLengths.tdsVersion72) && (maxLen == 0xffff);

            if (valueObj == null)
            {
                if (writePlp)
                {
                    tdsWriter.writeBytes(NullLengths.PLP_NULL);
                }
                else
                {
                    tdsWriter.writeBytes(NullLengths.VAR_NULL);
                }
            }
            else
            {
                String value = ValueConverter.asString(valueObj);
                byte[] nativeValue = TdsWriter.encode(value, Charsets.UNICODE);

                // Chunked form, laid out as in writeBigVarBinary: total length, one chunk size,
                // the bytes and a zero terminator.
                if (writePlp)
                {
                    tdsWriter.writeLong(nativeValue.length);

                    tdsWriter.writeInt(nativeValue.length);//write chunk size

                    tdsWriter.writeBytes(nativeValue);

                    tdsWriter.writeUInt(0); // terminate
                }
                else if (nativeValue.length > maxLen)
                {
                    // Over-long text is cut at maxLen bytes without an error.
                    tdsWriter.writeShort(maxLen);

                    tdsWriter.writeRange(nativeValue, 0, maxLen);
                }
                else
                {
                    tdsWriter.writeShort(nativeValue.length);

                    tdsWriter.writeBytes(nativeValue);
                }
            }
        }
        catch (Exception e)
        {
            throw new TdsException(0, ExceptionText.describe(e));
        }
    }

    public static void writeNChar(TdsWriter tdsWriter, int maxLen, short precision, short scale, Object valueObj)
        throws TdsException
    {
        try
        {
            if (valueObj == null)
            {
                tdsWriter.writeBytes(NullLengths.VAR_NULL);
            }
            else
            {
                String value = ValueConverter.asString(valueObj);
                byte[] nativeValue = TdsWriter.encode(value, Charsets.UNICODE);

                // The prefix is always maxLen, since the text is cut or padded to exactly that
                // many bytes.
                tdsWriter.writeShort(maxLen);

                if (nativeValue.length >= maxLen)
                {
                    tdsWriter.writeRange(nativeValue, 0, maxLen);
                }
                else
                {
                    tdsWriter.writeBytes(nativeValue);

                    int padLen = maxLen - nativeValue.length;

                    byte[] pad = new byte[padLen];

                    // Each step writes a space byte and then a 0 byte, so each pad unit is two
                    // bytes; maxLen 8 with 4 encoded bytes gives padLen 4 and the pad 20 00 20 00.
                    // An odd padLen makes the last pad[i + 1] index past the array, which ends in
                    // the catch below.
                    for (int i = 0; i < padLen; i+=2)
                    {
                        pad[i] = (byte)' ';
                        pad[i + 1] = 0;
                    }

                    tdsWriter.writeBytes(pad);
                }
            }
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeXml(TdsWriter tdsWriter, int typeLen, short precision, short scale, Object value)
        throws TdsException
    {
        try
        {
            // Every call throws, whatever value is, and writes nothing.
            throw new TdsException(1, ErrorMessages.notSupported("XMLTYPE"));
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeUdt(TdsWriter tdsWriter, int typeLen, short precision, short scale, Object value)
        throws TdsException
    {
        try
        {
            // Every call throws, as in writeXml.
            throw new TdsException(1, ErrorMessages.notSupported("UDTTYPE"));
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeText(TdsWriter tdsWriter, Encoder encoder, int maxLen, short precision, short scale, Object valueObj)
        throws TdsException
    {
        try
        {
            // Null is a single zero byte; otherwise a 4-byte int length, then every encoded byte,
            // with no cut at maxLen.
            if (valueObj == null)
            {
                tdsWriter.writeByte(0);
            }
            else
            {
                String value = ValueConverter.asString(valueObj);
                // Without an encoder the text is encoded with Charsets.DEFAULT.
                byte[] nativeValue = encoder != null ? encoder.encode(value) : TdsWriter.encode(value, Charsets.DEFAULT);

                tdsWriter.writeInt(nativeValue.length);

                tdsWriter.writeBytes(nativeValue);
            }
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeImage(TdsWriter tdsWriter, int typeLen, short precision, short scale, Object value)
        throws TdsException
    {
        try
        {
            // Only null is accepted and is written as the IMAGE_NULL marker rather than a single
            // zero byte.
            if (value != null) throw new TdsException(1, ErrorMessages.notSupported("IMAGETYPE"));
            tdsWriter.writeBytes(NullLengths.IMAGE_NULL);
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeNText(TdsWriter tdsWriter, int typeLen, short precision, short scale, Object valueObj)
        throws TdsException
    {
        try
        {
            // Like writeText, but always encoded with Charsets.UNICODE: null is one zero byte,
            // anything else a 4-byte length and the bytes, with no cut.
            if (valueObj == null)
            {
                tdsWriter.writeByte(0);
            }
            else
            {
                String value = ValueConverter.asString(valueObj);
                byte[] nativeValue = TdsWriter.encode(value, Charsets.UNICODE);

                tdsWriter.writeInt(nativeValue.length);

                tdsWriter.writeBytes(nativeValue);
            }
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

    public static void writeVariant(TdsWriter tdsWriter, int typeLen, short precision, short scale, Object value)
        throws TdsException
    {
        try
        {
            // Only null is accepted; it is written with writeUInt(0), not the single zero byte the
            // other null-only writers use.
            if (value != null) throw new TdsException(20, ErrorMessages.notSupported("SSVARIANTTYPE"));
            tdsWriter.writeUInt(0);
        }
        catch (Exception e)
        {
            throw new TdsException(20, ExceptionText.describe(e));
        }
    }

}
