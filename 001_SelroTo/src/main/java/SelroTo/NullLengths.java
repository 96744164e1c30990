/*
 * Holds the numeric codes of the TDS wire protocol, plus static routines that write and read its
 * packets, login records, tokens, type descriptions and column values. Writers build a token body
 * in a scratch TdsWriter first, so the body's length can be written ahead of it. Readers walk a
 * PacketReader or TdsStreamReader forward and use mark and reset, or getPosition and setPosition,
 * to peek at bytes or jump over them. Many layout choices depend on a version number that is
 * compared with >= against the tdsVersion constants. Most routines catch every failure and rethrow
 * it as TdsException or DriverException with ExceptionText.of of the cause, so callers meet one
 * exception type per method.
 */
package SelroTo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 *  The encoding rules for TDS streams.
 */
public class NullLengths {

    /**
     * The version constants rise in numeric order from tdsVersion70 to tdsVersion74, and the code
     * gates features with tests such as serverTdsVersion >= tdsVersion72. A new version constant
     * must therefore be given a value that keeps this order.
     */
    public static final long tdsVersion70 = 112L;

    public static final long tdsVersion71 = 113L;

    public static final long tdsVersion71Rev1 = 16777329L;

    public static final long tdsVersion72 = 33556850L;

    public static final long tdsVersion73A = 50334323L;

    public static final long tdsVersion73B = 50334579L;

    public static final long tdsVersion74 = 67108980L;

    /**
     * Token codes are stored as signed bytes, so a code obtained through readUnsignedByte must be
     * cast to byte before it is compared with these. readRpcParameter does this cast; parseTokens
     * reads the code with TdsValueReader.readByte.
     */
    public static final byte tokenAltMetaData = (byte) -120;

    public static final byte tokenAltRow = (byte) -45;

    public static final byte tokenColInfo = (byte) -91;

    public static final byte tokenColMetaData = (byte) -127;

    public static final byte tokenDone = (byte) -3;

    public static final byte tokenDoneInProc = (byte) -1;

    public static final byte tokenDoneProc = (byte) -2;

    public static final byte tokenEnvChange = (byte) -29;

    public static final byte tokenError = (byte) -86;

    public static final byte tokenFeatureExtAck = (byte) -82;

    public static final byte tokenFedAuthInfo = (byte) -18;

    public static final byte tokenInfo = (byte) -85;

    public static final byte tokenLoginAck = (byte) -83;

    public static final byte tokenNbcRow = (byte) -46;

    public static final byte tokenOffset = (byte) 120;

    public static final byte tokenOrder = (byte) -87;

    public static final byte tokenReturnStatus = 121;

    public static final byte tokenReturnValue = -84;

    public static final byte tokenRow = (byte) -47;

    public static final byte tokenSessionState = (byte) -28;

    public static final byte tokenSspi = -19;

    public static final byte tokenTabName = -92;

    public static final byte enabled = 1;

    public static final byte disabled = 0;

    public static final byte defaultEnabled = (byte) 0x1;

    /**
     * The envXxx codes match the numbers that readEnvChange tests as literals, from 1 to 20.
     * Changing a value here does not change what that method accepts.
     */
    public static final byte envDatabase = 1;

    public static final byte envLanguage = (byte) 0x2;

    public static final byte envCharset = (byte) 0x3;

    public static final byte envPacketSize = (byte) 0x4;

    public static final byte envSortLocale = (byte) 0x5;

    public static final byte envSortFlags = (byte) 0x6;

    public static final byte envSqlCollation = (byte) 0x7;

    public static final byte envBeginTransaction = (byte) 0x8;

    public static final byte envCommitTransaction = (byte) 0x9;

    public static final byte envRollbackTransaction = (byte) 0xa;

    public static final byte envEnlistDtc = (byte) 0xb;

    public static final byte envDefectTransaction = (byte) 0xc;

    public static final byte envLogShipping = (byte) 0xd;

    public static final byte envPromoteTransaction = (byte) 0xf;

    public static final byte envTransactionManagerAddress = (byte) 0x10;

    public static final byte envTransactionEnded = (byte) 0x11;

    public static final byte envResetAck = (byte) 0x12;

    public static final byte envUserInstance = (byte) 0x13;

    public static final byte envRouting = (byte) 0x14;

    /**
     * These are the option keys of the PRELOGIN table. writePrelogin emits entries for version,
     * encryption, instance, thread id and MARS. readPrelogin accepts every key up to
     * preloginNonce.
     */
    public static final byte preloginVersion = (byte) 0;

    public static final byte preloginEncryption = (byte) 0x1;

    public static final byte preloginInstance = (byte) 0x2;

    public static final byte preloginThreadId = (byte) 0x3;

    public static final byte preloginMars = (byte) 0x4;

    public static final byte preloginTraceId = (byte) 0x5;

    public static final byte preloginFedAuthRequired = (byte) 0x6;

    public static final byte preloginNonce = (byte) 0x7;

    /**
     * A key read as unsigned and cast to byte turns 255 into -1, which is how readPrelogin
     * recognises this end marker.
     */
    public static final byte preloginTerminator = (byte) -1;

    /**
     * writePrelogin always sends encryptNotSupported as its encryption option value.
     */
    public static final byte encryptOff = (byte) 0;

    public static final byte encryptOn = (byte) 0x1;

    public static final byte encryptNotSupported = (byte) 0x2;

    public static final byte encryptRequired = (byte) 0x3;

    /**
     * Packet type codes go into byte 0 of the eight-byte header that buildPacket writes and
     * readPacket reads.
     */
    public static final short packetTypeNone = 0;

    public static final short packetTypeSqlBatch = 1;

    public static final short packetTypePreTds7Login = 2;

    public static final short packetTypeRpc = 3;

    public static final short packetTypeTabularResult = 4;

    public static final short packetTypeAttention = 6;

    public static final short packetTypeBulkLoad = 7;

    public static final short packetTypeTransactionManager = 14;

    public static final short packetTypeLogin7 = 16;

    public static final short packetTypeSspi = 17;

    public static final short packetTypePrelogin = 18;

    /**
     * Status values are bit flags for header byte 1 and can be combined; for example,
     * packetStatusEom | packetStatusResetConnection gives 9.
     */
    public static final short packetStatusNormal = (short) 0;

    public static final short packetStatusEom = (short) 0x1;

    public static final short packetStatusIgnore = (short) 0x2;

    public static final short packetStatusResetConnection = (short) 0x8;

    public static final short packetStatusResetSkipTransaction = (short) 0x10;

    /**
     * The login option constants are bit values to OR into the flag bytes passed to
     * writeLoginPacket. Several of them use distinct bits of one byte: useDbOn is 32, initDbFatal
     * is 64, and setLangOn is bit 7, which a signed byte holds as -128.
     */
    public static final byte byteOrderX86 = (byte) 0;

    public static final byte byteOrder68000 = (byte) 0x1;

    public static final byte charAscii = (byte) 0;

    public static final byte charEbcdic = (byte) 0x1;

    public static final byte floatIeee = (byte) 0;

    public static final byte floatVax = (byte) 0x1;

    public static final byte floatNd5000 = (byte) 0x2;

    public static final byte dumpLoadOn = (byte) 0;

    public static final byte dumpLoadOff = (byte) 0x1;

    public static final byte useDbOff = (byte) 0;

    public static final byte useDbOn = (byte) 32;

    public static final byte initDbWarn = (byte) 0;

    public static final byte initDbFatal = (byte) 64;

    public static final byte setLangOff = (byte) 0;

    public static final byte setLangOn = (byte) -128;

    public static final byte initLangWarn = (byte) 0;

    public static final byte initLangFatal = (byte) 0x1;

    public static final byte odbcOff = (byte) 0;

    public static final byte odbcOn = (byte) 0x2;

    public static final byte userNormal = (byte) 0;

    public static final byte userServer = (byte) 0x1;

    public static final byte userRemote = (byte) 0x2;

    public static final byte userReplication = (byte) 0x3;

    public static final byte integratedSecurityOff = (byte) 0;

    public static final byte integratedSecurityOn = (byte) 0x1;

    public static final byte sqlTypeDefault = (byte) 0;

    public static final byte sqlTypeTsql = (byte) 0x1;

    public static final byte oleDbOff = (byte) 0;

    public static final byte oleDbOn = (byte) 0x1;

    public static final byte readOnlyIntentOff = (byte) 0;

    public static final byte readOnlyIntentOn = (byte) 0x1;

    public static final byte changePasswordOff = (byte) 0;

    public static final byte changePasswordOn = (byte) 0x1;

    public static final byte userInstanceOff = (byte) 0;

    public static final byte userInstanceOn = (byte) 0x1;

    /**
     * These are DONE status bits. writeDone tests bit 16, doneCount, to decide whether to keep the
     * row count it was given.
     */
    public static final short doneMore = 1;

    public static final short doneError = 2;

    public static final short doneInTransaction = 4;

    public static final short doneCount = 16;

    public static final short doneAttention = 32;

    public static final short doneRpcInBatch = 128;

    public static final short doneServerError = 256;

    /**
     * These data type codes are shared by writeTypeInfo, readTypeInfo, dispatchWriteValue and
     * readValueByType, so a new code needs a case in each of them. Without one, the two type-info
     * methods throw, dispatchWriteValue writes nothing, and readValueByType returns null.
     */
    public static final byte typeNone = (byte) 0;

    public static final byte typeCodeEleven = (byte) 0xb;

    public static final byte typeCodeTwelve = (byte) 0xc;

    public static final byte typeCodeThirteen = (byte) 0xd;

    public static final byte typeCodeFourteen = (byte) 0xe;

    public static final byte typeCodeFifteen = (byte) 0xf;

    public static final byte typeCodeSixteen = (byte) 0x10;

    public static final byte typeCodeSeventeen = (byte) 0x11;

    public static final byte typeCodeEighteen = (byte) 0x12;

    public static final byte typeCodeTwenty = (byte) 0x14;

    public static final byte typeCodeTwentyOne = (byte) 0x15;

    public static final byte typeNull = (byte) 0x1f;

    public static final byte typeInt1 = (byte) 0x30;

    public static final byte typeBit = (byte) 0x32;

    public static final byte typeInt2 = (byte) 0x34;

    public static final byte typeInt4 = (byte) 0x38;

    public static final byte typeDateTime4 = (byte) 0x3a;

    public static final byte typeFloat4 = (byte) 0x3b;

    public static final byte typeMoney = (byte) 0x3c;

    public static final byte typeDateTime = (byte) 0x3d;

    public static final byte typeFloat8 = (byte) 0x3e;

    public static final byte typeMoney4 = (byte) 0x7a;

    public static final byte typeInt8 = (byte) 0x7f;

    public static final byte typeGuid = (byte) 0x24;

    public static final byte typeIntN = (byte) 0x26;

    public static final byte typeDecimal = (byte) 0x37;

    public static final byte typeNumeric = (byte) 0x3f;

    public static final byte typeBitN = (byte) 0x68;

    public static final byte typeDecimalN = (byte) 0x6a;

    public static final byte typeNumericN = (byte) 0x6c;

    public static final byte typeFloatN = (byte) 0x6d;

    public static final byte typeMoneyN = (byte) 0x6e;

    public static final byte typeDateTimeN = (byte) 0x6f;

    public static final byte typeDateN = (byte) 0x28;

    public static final byte typeTimeN = (byte) 0x29;

    public static final byte typeDateTime2N = (byte) 0x2a;

    public static final byte typeDateTimeOffsetN = (byte) 0x2b;

    public static final byte typeChar = (byte) 0x2f;

    public static final byte typeVarChar = (byte) 39;

    public static final byte typeBinary = (byte) 45;

    public static final byte typeVarBinary = (byte) 37;

    public static final byte typeBigVarBinary = (byte) -91;

    public static final byte typeBigVarChar = (byte) -89;

    public static final byte typeBigBinary = (byte) -83;

    public static final byte typeBigChar = (byte) -81;

    public static final byte typeNVarChar = (byte) -25;

    public static final byte typeNChar = (byte) -17;

    public static final byte typeXml = (byte) -15;

    public static final byte typeUdt = (byte) -16;

    public static final byte typeText = (byte) 35;

    public static final byte typeImage = (byte) 34;

    public static final byte typeNText = (byte) 99;

    public static final byte typeVariant = (byte) 98;

    /**
     * These are the column flag bits written by writeColumnInfo. columnReservedOdbc, 192, spans
     * two bits (64 and 128) rather than one.
     */
    public static final short columnNullable = 1;

    public static final short columnCaseSensitive = 2;

    public static final short columnUpdateable = 4;

    public static final short columnUpdateUnknown = 8;

    public static final short columnIdentity = 16;

    public static final short columnComputed = 32;

    public static final short columnReservedOdbc = 192;

    public static final short columnFixedLengthClr = 256;

    public static final byte collationIgnoreKana = 4;

    public static final byte collationIgnoreWidth = 8;

    public static final byte collationBinary = 16;

    public static final byte collationBinary2 = 32;

    /**
     *  The TDS packet has a fixed header size.
     */
    public static final short headerSize = 8;

    /**
     * All-ones arrays of two, four and eight bytes. PLP_NULL, VAR_NULL and IMAGE_NULL below refer
     * to the same array objects, so writing into one array changes the other name too.
     */
    public static final byte[/*(len = 2)*/] nullTwoBytes = { (byte) -1, (byte) -1 };

    public static final byte[/*(len = 4)*/] nullFourBytes = { (byte) -1, (byte) -1, (byte) -1, (byte) -1 };

    public static final byte zeroByte = (byte) 0;

    public static final int zeroInt = 0;

    public static final byte[/*(len = 8)*/] nullEightBytes = { (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1 };

    /**
     * A separate array holding the same two -1 bytes. readRpcRequest compares against it to tell a
     * procedure id from a procedure name.
     */
    public static final byte[] nullTwoBytesAlt = { (byte) -1, (byte) -1 };

    /** The NULL markers under ParameterWriter's names: PLP, two-byte and four-byte length. */
    public static final byte[] PLP_NULL = nullEightBytes, VAR_NULL = nullTwoBytes, IMAGE_NULL = nullFourBytes;

    /**
     * procXxx (short) and procIdXxx (int) further down hold the same numbers, 1 to 15, in two
     * widths.
     */
    public static final short procCursor = 1;

    public static final short procCursorOpen = 2;

    public static final short procCursorPrepare = 3;

    public static final short procCursorExecute = 4;

    public static final short procCursorPrepExec = 5;

    public static final short procCursorUnprepare = 6;

    public static final short procCursorFetch = 7;

    public static final short procCursorOption = 8;

    public static final short procCursorClose = 9;

    public static final short procExecuteSql = 10;

    public static final short procPrepare = 11;

    public static final short procExecute = 12;

    public static final short procPrepExec = 13;

    public static final short procPrepExecRpc = 14;

    public static final short procUnprepare = 15;

    public static final int lengthPrefixByte = 1;

    public static final int lengthPrefixShort = 2;

    public static final int lengthPrefixLong = 3;

    /**
     * These are bits of the option flags that readRpcRequest stores in md.optionFlags.
     */
    public static final short rpcWithRecompile = 1;

    public static final short rpcNoMetaData = 2;

    public static final short rpcReuseMetaData = 4;

    /**
     * These are bits of the parameter status byte that readRpcParameter stores in
     * RowColumn.status.
     */
    public static final short paramByReference = (short) 0x1;

    public static final short paramDefaultValue = (short) 0x2;

    /**
     * Byte lengths of time values per scale. timeScaleLength looks them up at index max(scale - 1,
     * 0), so scales 0 and 1 both give 3, and scale 7 gives 5.
     */
    public static final byte[/*(len = 7)*/] timeNLengths = { (byte) 3, (byte) 3, (byte) 4, (byte) 4, (byte) 5, (byte) 5, (byte) 5 };

    /**
     * datetime2 uses the same indexing; each entry is three more than the time entry at the same
     * index.
     */
    public static final byte[/*(len = 7)*/] datetime2NLengths = { (byte) 6, (byte) 6, (byte) 7, (byte) 7, (byte) 8, (byte) 8, (byte) 8 };

    /**
     * Each datetimeoffset entry is two more than the datetime2 entry at the same index.
     */
    public static final byte[/*(len = 7)*/] datetimeOffsetNLengths = { (byte) 8, (byte) 8, (byte) 9, (byte) 9, (byte) 10, (byte) 10, (byte) 10 };

    public static final int procIdCursor = 1;

    public static final int procIdCursorOpen = 2;

    public static final int procIdCursorPrepare = 3;

    public static final int procIdCursorExecute = 4;

    public static final int procIdCursorPrepExec = 5;

    public static final int procIdCursorUnprepare = 6;

    public static final int procIdCursorFetch = 7;

    public static final int procIdCursorOption = 8;

    public static final int procIdCursorClose = 9;

    public static final int procIdExecuteSql = 10;

    public static final int procIdPrepare = 11;

    public static final int procIdExecute = 12;

    public static final int procIdPrepExec = 13;

    public static final int procIdPrepExecRpc = 14;

    public static final int procIdUnprepare = 15;

    /**
     * Transaction manager request types. readTransactionRequest switches on the same numbers: 5 is
     * begin, 7 and 8 are commit and rollback, 9 is save, 0 and 1 carry a data blob, and 6 has no
     * body.
     */
    public static final int tmGetDtcAddress = 0;

    public static final int tmPropagateTransaction = 1;

    public static final int tmBeginTransaction = 5;

    public static final int tmPromoteTransaction = 6;

    public static final int tmCommitTransaction = 7;

    public static final int tmRollbackTransaction = 8;

    public static final int tmSaveTransaction = 9;

    /**
     * If readRpcParameter finds this byte where the type info should start, it consumes the byte
     * and leaves the parameter without type info or a value.
     */
    public static final byte tokenEncryptionMarker = (byte) -13;

    /**
     *  Read a TDS packet.
     * 
     * @return a TDS packet.
     */
    public static TdsPacket readPacket(byte[] value) throws TdsException {
        PacketReader streamReader = new PacketReader(value);
        try {
            // The eight header bytes are read in order: type, status, a big-endian size, a
            // big-endian packet number, then one byte for spid and one for channel.
            short type = (short) streamReader.readUnsignedByte();
            short status = (short) streamReader.readUnsignedByte();
            int size = streamReader.readUnsignedShortBigEndian();
            int packetNumber = streamReader.readUnsignedShortBigEndian();
            short spid = (short) streamReader.readUnsignedByte();
            byte channel = (byte) streamReader.readUnsignedByte();
            // A declared size larger than the buffer means the buffer does not hold the whole
            // packet. The method then returns null instead of throwing, so callers must check for
            // null.
            if (size > value.length) {
                return null;
            }
            PacketHeader header = new PacketHeader();
            header.type = type;
            header.status = status;
            header.size = size;
            header.packetNumber = packetNumber;
            header.spid = spid;
            header.channel = channel;
            TdsPacket packet = new TdsPacket(header);
            // The payload is the declared size minus the eight header bytes, and any bytes past
            // size in value are ignored. Example: a size of 108 yields a 100-byte payload.
            packet.payload = streamReader.readBytes(size - 8);
            return packet;
        } catch (Exception ex) {
            throw new TdsException(1, ExceptionText.of(ex));
        }
    }

    /**
     *  Build TDS packet.
     */
    public static byte[] buildPacket(short type, short status, short spid, short packetNumber, byte[] taskArray, int size) {
        // Reducing the number modulo 256 keeps the counter to one byte. A negative short stays
        // negative after %, but the & 255 below still yields its low byte; for example, -1 is
        // written as 255.
        packetNumber = (short) (packetNumber % 256);
        int packetSize = 8 + size;
        byte[] array = new byte[packetSize];
        array[0] = (byte) (type & 255);
        array[1] = (byte) (status & 255);
        // The size field counts the header as well as the body. A 100-byte body gives packetSize
        // 108, written big-endian as 0x00 0x6C. Sizes above 65535 lose their high bits in this
        // two-byte field.
        array[2] = (byte) ((packetSize >>> 8) & 255);
        array[3] = (byte) (packetSize & 255);
        // buildPacket writes spid as a big-endian pair in bytes 4 and 5, and the packet number's
        // low byte in byte 6.
        array[4] = (byte) ((spid >>> 8) & 255);
        array[5] = (byte) (spid & 255);
        array[6] = (byte) (packetNumber & 255);
        // Byte 7 is always written as zero.
        array[7] = 0;
        // Copies exactly size bytes of taskArray. A shorter array makes arraycopy throw
        // IndexOutOfBoundsException, and any extra bytes are left out.
        System.arraycopy(taskArray, 0, array, 8, size);
        return array;
    }

    /**
     * Writes a four-byte unsigned value, a two-byte unsigned value and the given bytes, in that
     * order, all through ParameterWriter. Any failure is rewrapped as DriverException.
     */
    public static void writeTokenValues(PacketWriter streamWriter, long serverTdsVersion, int i, byte[] value) throws DriverException {
        try {
            ParameterWriter.writeUInt32(streamWriter, serverTdsVersion);
            ParameterWriter.writeUInt16(streamWriter, i);
            ParameterWriter.writeBytes(streamWriter, value);
        } catch (Exception ex) {
            throw new DriverException("", ExceptionText.of(ex));
        }
    }

    public static void writeLoginPacket(PacketWriter streamWriter, long serverTdsVersion, long tdsVersion, long packetSize, long clientProgVer, long clientPid, byte optionFlags1, byte optionFlags2, byte typeFlags, byte optionFlags3, long clientTimeZone, byte[] clientId, String hostName, String userName, String password, String appName, String server, String ext, String lib, String database, byte[] sspiContext) throws DriverException {
        try {
            // Two buffers are used. h holds the fixed fields and one offset/length pair per
            // variable field; p holds the variable field data and is appended to h at the end.
            // dataOffset starts at header_len + 58 = 94, which is the offset given to the first
            // variable field.
            int header_len = 4 + 32;
            BufferWriter h = new BufferWriter();
            h.writeIntBigEndian((int) (serverTdsVersion & (~0L)));
            ParameterWriter.writeUInt32(h, tdsVersion);
            ParameterWriter.writeUInt32(h, packetSize);
            ParameterWriter.writeUInt32(h, clientProgVer);
            ParameterWriter.writeUInt32(h, clientPid);
            ParameterWriter.writeByte(h, optionFlags1);
            ParameterWriter.writeByte(h, optionFlags2);
            ParameterWriter.writeByte(h, typeFlags);
            ParameterWriter.writeByte(h, optionFlags3);
            ParameterWriter.writeUInt32(h, clientTimeZone);
            ParameterWriter.writeBytes(h, clientId);
            int dataOffset = header_len + 58;
            int i = 0;
            BufferWriter p = new BufferWriter();
            // Each variable field follows the same pattern. The field is encoded with
            // Charsets.unicode and its bytes are appended to p. The current dataOffset and the
            // field's char count go into h, and dataOffset then advances by the byte count.
            // Example: if hostName "ab" encodes to four bytes, it gets offset 94 and length 2, and
            // the next field starts at 98.
            byte[] valueArray = TextCodec.encode(hostName, Charsets.unicode);
            p.writeBytes(valueArray);
            ParameterWriter.writeUInt16(h, dataOffset);
            ParameterWriter.writeUInt16(h, hostName.length());
            dataOffset += valueArray.length;
            byte[] valueArray2 = TextCodec.encode(userName, Charsets.unicode);
            p.writeBytes(valueArray2);
            ParameterWriter.writeUInt16(h, dataOffset);
            ParameterWriter.writeUInt16(h, userName.length());
            dataOffset += valueArray2.length;
            password = obfuscateString(password);
            byte[] valueArray3 = TextCodec.encode(password, Charsets.unicode);
            p.writeBytes(valueArray3);
            ParameterWriter.writeUInt16(h, dataOffset);
            ParameterWriter.writeUInt16(h, password.length());
            dataOffset += valueArray3.length;
            byte[] valueArray4 = TextCodec.encode(appName, Charsets.unicode);
            p.writeBytes(valueArray4);
            ParameterWriter.writeUInt16(h, dataOffset);
            ParameterWriter.writeUInt16(h, appName.length());
            dataOffset += valueArray4.length;
            byte[] valueArray5 = TextCodec.encode(server, Charsets.unicode);
            p.writeBytes(valueArray5);
            ParameterWriter.writeUInt16(h, dataOffset);
            ParameterWriter.writeUInt16(h, server.length());
            dataOffset += valueArray5.length;
            // A zero offset/length pair fills the slot between server and ext. readLogin7 reads
            // and discards the pair in the same position.
            ParameterWriter.writeUInt16(h, 0);
            ParameterWriter.writeUInt16(h, 0);
            byte[] valueArray7 = TextCodec.encode(ext, Charsets.unicode);
            p.writeBytes(valueArray7);
            ParameterWriter.writeUInt16(h, dataOffset);
            ParameterWriter.writeUInt16(h, ext.length());
            dataOffset += valueArray7.length;
            byte[] valueArray8 = TextCodec.encode(lib, Charsets.unicode);
            p.writeBytes(valueArray8);
            ParameterWriter.writeUInt16(h, dataOffset);
            ParameterWriter.writeUInt16(h, lib.length());
            dataOffset += valueArray8.length;
            byte[] valueArray9 = TextCodec.encode(database, Charsets.unicode);
            p.writeBytes(valueArray9);
            ParameterWriter.writeUInt16(h, dataOffset);
            ParameterWriter.writeUInt16(h, database.length());
            dataOffset += valueArray9.length;
            // The sspiContext bytes go straight into h, between the database pair and the
            // following pairs, rather than into p. No offset points at them, and dataOffset does
            // not move.
            h.writeBytes(sspiContext);
            ParameterWriter.writeUInt16(h, 0);
            ParameterWriter.writeUInt16(h, 0);
            // An empty field whose length i stays 0 is given the current dataOffset without
            // advancing it.
            p.writeBytes(new byte[0]);
            ParameterWriter.writeUInt16(h, dataOffset);
            ParameterWriter.writeUInt16(h, i);
            dataOffset += i;
            // From tdsVersion72 on, one more empty offset/length pair and a four-byte zero are
            // added to h.
            if (serverTdsVersion >= tdsVersion72) {
                byte[] valueArray12 = new byte[0];
                p.writeBytes(valueArray12);
                ParameterWriter.writeUInt16(h, dataOffset);
                ParameterWriter.writeUInt16(h, valueArray12.length);
                dataOffset += valueArray12.length;
                ParameterWriter.writeUInt32(h, 0L);
            }
            // At this point h holds the variable data as well. The total length written first
            // counts h plus the four bytes of the length field itself.
            h.writeBytes(p.toByteArray());
            ParameterWriter.writeUInt32(streamWriter, (long) (h.size() + 4));
            streamWriter.writeBytes(h.toByteArray());
        } catch (Exception ex) {
            throw new DriverException("", ExceptionText.of(ex));
        }
    }

    /**
     *  Writes the PRELOGIN options.
     */
    public static void writePrelogin(TdsWriter data, int version, short subBuild, boolean mars) throws TdsException {
        try {
            // The option table has five entries of five bytes each (key, big-endian offset,
            // big-endian length) plus the terminator byte. The first value therefore sits at
            // offset 5 * 5 + 1 = 26.
            int dataOffset = 5 * 5 + 1;
            data.writeByte(preloginVersion);
            data.writeShortBigEndian(dataOffset);
            // The version value is six bytes, four of version and two of subBuild. This puts the
            // encryption value at 32 and the instance value at 33.
            data.writeShortBigEndian(6);
            dataOffset += 6;
            data.writeByte(preloginEncryption);
            data.writeShortBigEndian(dataOffset);
            data.writeShortBigEndian(1);
            dataOffset += 1;
            // The instance name is encoded from a literal. Its declared length adds one for the
            // zero byte written after it.
            byte[] valueArray = TdsWriter.encode("", Charsets.singleByte);
            int valLen = valueArray.length;
            data.writeByte(preloginInstance);
            data.writeShortBigEndian(dataOffset);
            data.writeShortBigEndian(valLen + 1);
            dataOffset += valLen + 1;
            data.writeByte(preloginThreadId);
            data.writeShortBigEndian(dataOffset);
            // Thread id is declared with length 0, so no value bytes are written for it and the
            // MARS offset equals the thread id offset.
            data.writeShortBigEndian(0);
            dataOffset += 0;
            data.writeByte(preloginMars);
            data.writeShortBigEndian(dataOffset);
            data.writeShortBigEndian(1);
            // The values must follow the terminator in the same order as their table entries,
            // because the offsets above assume that layout. The order is version, subBuild, the
            // encryption byte, the instance bytes and their zero byte, then the MARS flag.
            data.writeByte(preloginTerminator);
            data.writeIntBigEndian(version);
            data.writeShortBigEndian(subBuild);
            data.writeByte(encryptNotSupported);
            data.writeBytes(valueArray);
            data.writeByte(0);
            data.writeByte(mars ? 1 : 0);
        } catch (Exception ex) {
            throw new TdsException(0, ExceptionText.of(ex));
        }
    }

    /**
     * Writes an INFO token. The body is built in a scratch writer so that its length can be
     * written as a two-byte prefix after the token byte. The line number takes four bytes from
     * tdsVersion72 on and two bytes before that.
     */
    public static void writeInfo(TdsWriter data, long serverTdsVersion, int number, byte state, byte severity, String message, String serverName, String procName, int lineNumber) throws TdsException {
        try {
            TdsWriter packetWriter = new TdsWriter();
            packetWriter.writeInt(number);
            packetWriter.writeByte(state);
            packetWriter.writeByte(severity);
            ParameterWriter.writeUsVarChar(packetWriter, message);
            ParameterWriter.writeBVarChar(packetWriter, serverName);
            ParameterWriter.writeBVarChar(packetWriter, procName);
            if (serverTdsVersion >= tdsVersion72) {
                packetWriter.writeInt(lineNumber);
            } else {
                packetWriter.writeShort(lineNumber);
            }
            byte[] valueArray6 = packetWriter.toByteArray();
            data.writeByte(tokenInfo);
            data.writeShort(valueArray6.length);
            data.writeBytes(valueArray6);
        } catch (Exception ex) {
            throw new TdsException(0, ExceptionText.of(ex));
        }
    }

    /**
     * Uses the same body layout as writeInfo and differs only in the leading tokenError byte. If
     * the layout changes, the two methods have to be changed together.
     */
    public static void writeError(TdsWriter data, long serverTdsVersion, int number, byte state, byte severity, String message, String serverName, String procName, int lineNumber) throws TdsException {
        try {
            TdsWriter packetWriter = new TdsWriter();
            packetWriter.writeInt(number);
            packetWriter.writeByte(state);
            packetWriter.writeByte(severity);
            ParameterWriter.writeUsVarChar(packetWriter, message);
            ParameterWriter.writeBVarChar(packetWriter, serverName);
            ParameterWriter.writeBVarChar(packetWriter, procName);
            if (serverTdsVersion >= tdsVersion72) {
                packetWriter.writeInt(lineNumber);
            } else {
                packetWriter.writeShort(lineNumber);
            }
            byte[] valueArray6 = packetWriter.toByteArray();
            data.writeByte(tokenError);
            data.writeShort(valueArray6.length);
            data.writeBytes(valueArray6);
        } catch (Exception ex) {
            throw new TdsException(0, ExceptionText.of(ex));
        }
    }

    /**
     * Writes an ENVCHANGE token. Its body is the change type byte followed by the new and old
     * strings, both written with writeBVarChar. readEnvChange reads types 1, 2 and 4 back with
     * readBVarChar in the same order.
     */
    public static void writeStringPair(TdsWriter data, byte type, String newString, String oldString) throws TdsException {
        try {
            TdsWriter packetWriter = new TdsWriter();
            packetWriter.writeByte(type);
            ParameterWriter.writeBVarChar(packetWriter, newString);
            ParameterWriter.writeBVarChar(packetWriter, oldString);
            byte[] writerData = packetWriter.toByteArray();
            data.writeByte(tokenEnvChange);
            data.writeShort(writerData.length);
            data.writeBytes(writerData);
        } catch (Exception ex) {
            throw new TdsException(0, ExceptionText.of(ex));
        }
    }

    /**
     * The byte-array form of writeStringPair; both values are written through
     * ParameterWriter.writeBytes.
     */
    public static void writeBytePair(TdsWriter streamWriter, byte type, byte[] newBytes, byte[] oldBytes) throws TdsException {
        try {
            TdsWriter packetWriter = new TdsWriter();
            packetWriter.writeByte(type);
            ParameterWriter.writeBytes(packetWriter, newBytes);
            ParameterWriter.writeBytes(packetWriter, oldBytes);
            byte[] writerData = packetWriter.toByteArray();
            streamWriter.writeByte(tokenEnvChange);
            streamWriter.writeShort(writerData.length);
            streamWriter.writeBytes(writerData);
        } catch (Exception ex) {
            throw new TdsException(0, ExceptionText.of(ex));
        }
    }

    /**
     * The body is the interface byte, tdsVersion narrowed to a four-byte int (only its low 32 bits
     * are kept), the program name, and then progVersion written big-endian.
     */
    public static void writeLoginAck(TdsWriter streamWriter, long tdsVersion, byte interfaceType, String progName, int progVersion) throws TdsException {
        try {
            TdsWriter packetWriter = new TdsWriter();
            packetWriter.writeByte(interfaceType);
            packetWriter.writeInt((int) tdsVersion);
            ParameterWriter.writeBVarChar(packetWriter, progName);
            packetWriter.writeIntBigEndian(progVersion);
            byte[] writerData = packetWriter.toByteArray();
            streamWriter.writeByte(tokenLoginAck);
            streamWriter.writeShort(writerData.length);
            streamWriter.writeBytes(writerData);
        } catch (Exception ex) {
            throw new TdsException(0, ExceptionText.of(ex));
        }
    }

    /**
     * Writes a DONE token with no length prefix: the token byte, status, the current command and
     * the row count.
     */
    public static void writeDone(TdsWriter streamWriter, long serverTdsVersion, short status, short currentCmd, long rowCount) throws TdsException {
        try {
            streamWriter.writeByte(tokenDone);
            streamWriter.writeShort(status);
            streamWriter.writeShort(currentCmd);
            // If the doneCount bit (16) is clear, the row count is forced to zero, so callers may
            // pass any count. Example: status 17 keeps the count, while status 1 writes 0.
            if ((status & 16) == 0) {
                rowCount = 0L;
            }
            // The row count is eight bytes from tdsVersion72 on. Before that, the cast to int
            // keeps only the low 32 bits.
            if (serverTdsVersion >= tdsVersion72) {
                streamWriter.writeLong(rowCount);
            } else {
                streamWriter.writeInt((int) rowCount);
            }
        } catch (Exception ex) {
            throw new TdsException(0, ExceptionText.of(ex));
        }
    }

    public static void writeCollation(TdsWriter streamWriter, long serverTdsVersion, Encoder encoder) throws TdsException {
        try {
            // The collation value is split into five bytes: the bits above the low byte go out as
            // a big-endian int, followed by the low byte. Example: 0x0102030405 is written as 01
            // 02 03 04 and then 05, and readCollation rebuilds it.
            long encoding = encoder.toCollation();
            byte c1 = (byte) (encoding & 255);
            streamWriter.writeIntBigEndian((int) ((encoding >>> 8) & (~0L)));
            streamWriter.writeByte(c1);
        } catch (Exception ex) {
            throw new TdsException(0, ExceptionText.of(ex));
        }
    }

    /**
     * Clamps before writing. Precision above 38 becomes 38, and then a scale above the precision
     * becomes the precision; so precision 40 with scale 45 is written as 38, 38. Bytes are signed,
     * so inputs from 128 to 255 arrive negative and pass both checks unchanged.
     */
    public static void writePrecisionScale(TdsWriter streamWriter, long serverTdsVersion, byte precision, byte scale) throws TdsException {
        if (precision > 38) {
            precision = 38;
        }
        if (scale > precision) {
            scale = precision;
        }
        try {
            streamWriter.writeByte(precision);
            streamWriter.writeByte(scale);
        } catch (Exception ex) {
            throw new TdsException(0, ExceptionText.of(ex));
        }
    }

    public static void writeColumnMeta(TdsWriter streamWriter, long serverTdsVersion, ColumnMeta columnMetaData) throws TdsException {
        // Forwards a ColumnMeta to writeTypeInfo. The length is narrowed to short, so lengths
        // above 32767 change sign and higher bits are lost; precision and scale are narrowed to
        // byte.
        writeTypeInfo(streamWriter, serverTdsVersion, columnMetaData.type, (short) columnMetaData.length, (byte) columnMetaData.precision, (byte) columnMetaData.scale, columnMetaData.collation);
    }

    public static void writeTypeInfo(TdsWriter streamWriter, long serverTdsVersion, byte type, short dataLength, byte precision, byte scale, Encoder encoding) throws TdsException {
        try {
            // Writes the type byte plus whatever that type's description needs. Fixed-size types
            // need nothing more. The big binary and char types take a two-byte length, the N types
            // a one-byte length, character types a collation, and decimalN and numericN a
            // precision and scale.
            switch(type) {
                case typeBigVarBinary:
                    streamWriter.writeByte(type);
                    streamWriter.writeShort(dataLength);
                    break;
                case typeBigVarChar:
                    streamWriter.writeByte(type);
                    streamWriter.writeShort(dataLength);
                    writeCollation(streamWriter, serverTdsVersion, encoding);
                    break;
                case typeBigBinary:
                    streamWriter.writeByte(type);
                    streamWriter.writeShort(dataLength);
                    break;
                case typeBigChar:
                    streamWriter.writeByte(type);
                    streamWriter.writeShort(dataLength);
                    writeCollation(streamWriter, serverTdsVersion, encoding);
                    break;
                case typeNVarChar:
                    streamWriter.writeByte(type);
                    streamWriter.writeShort(dataLength);
                    writeCollation(streamWriter, serverTdsVersion, encoding);
                    break;
                case typeNChar:
                    streamWriter.writeByte(type);
                    streamWriter.writeShort(dataLength);
                    writeCollation(streamWriter, serverTdsVersion, encoding);
                    break;
                case typeUdt:
                    // Types with no writer here throw. The catch at the end rewraps that
                    // exception, so the caller sees a TdsException whose message is built by
                    // ExceptionText.of from the inner exception.
                    throw new TdsException(0, ErrorMessages.unsupportedType("UDTTYPE"));
                case typeXml:
                    throw new TdsException(0, ErrorMessages.unsupportedType("XMLTYPE"));
                case typeInt1:
                case typeNull:
                case typeInt4:
                case typeInt2:
                case typeDateTime:
                case typeFloat8:
                case typeFloat4:
                case typeDateTime4:
                case typeMoney4:
                case typeInt8:
                case typeMoney:
                case typeBit:
                    streamWriter.writeByte(type);
                    break;
                case typeImage:
                    throw new TdsException(0, ErrorMessages.unsupportedType("IMAGETYPE"));
                case typeText:
                    streamWriter.writeByte(type);
                    // Text is described with length Integer.MAX_VALUE and ntext with
                    // Integer.MAX_VALUE - 1. readValueWithNull checks for exactly these values to
                    // decide whether a text pointer and timestamp come before the data.
                    streamWriter.writeInt(Integer.MAX_VALUE);
                    writeCollation(streamWriter, serverTdsVersion, encoding);
                    break;
                case typeGuid:
                    streamWriter.writeByte(type);
                    // Guid and intN take a one-byte length cast from dataLength, so only the low
                    // byte of dataLength survives.
                    streamWriter.writeByte((byte) dataLength);
                    break;
                case typeVarBinary:
                    throw new TdsException(0, ErrorMessages.unsupportedType("VARBINARYTYPE"));
                case typeIntN:
                    streamWriter.writeByte(type);
                    streamWriter.writeByte((byte) dataLength);
                    break;
                case typeVarChar:
                    throw new TdsException(0, ErrorMessages.unsupportedType("VARCHARTYPE"));
                // Date writes no length field; readTypeInfo sets its length to 3.
                case typeDateN:
                    streamWriter.writeByte(type);
                    break;
                case typeTimeN:
                    streamWriter.writeByte(type);
                    // Time and datetime2 send their scale instead of a length, and the reader
                    // derives the length from the scale through timeScaleLength.
                    streamWriter.writeByte(scale);
                    break;
                case typeDateTime2N:
                    streamWriter.writeByte(type);
                    streamWriter.writeByte(scale);
                    break;
                case typeDateTimeOffsetN:
                    throw new TdsException(0, ErrorMessages.unsupportedType("DATETIMEOFFSETNTYPE"));
                case typeBinary:
                    throw new TdsException(0, ErrorMessages.unsupportedType("BINARYTYPE"));
                case typeChar:
                    throw new TdsException(0, ErrorMessages.unsupportedType("CHARTYPE"));
                case typeDecimal:
                    throw new TdsException(0, ErrorMessages.unsupportedType("DECIMALTYPE"));
                case typeNumeric:
                    throw new TdsException(0, ErrorMessages.unsupportedType("NUMERICTYPE"));
                case typeVariant:
                    streamWriter.writeByte(type);
                    // Variant is always described with length 8009.
                    streamWriter.writeInt(8009);
                    break;
                case typeNText:
                    streamWriter.writeByte(type);
                    streamWriter.writeInt(Integer.MAX_VALUE - 1);
                    writeCollation(streamWriter, serverTdsVersion, encoding);
                    break;
                case typeBitN:
                    streamWriter.writeByte(type);
                    streamWriter.writeByte(dataLength);
                    break;
                case typeDecimalN:
                    streamWriter.writeByte(type);
                    streamWriter.writeByte(dataLength);
                    // decimalN and numericN follow their length byte with a precision and scale,
                    // which writePrecisionScale clamps.
                    writePrecisionScale(streamWriter, serverTdsVersion, precision, scale);
                    break;
                case typeFloatN:
                    streamWriter.writeByte(type);
                    streamWriter.writeByte(dataLength);
                    break;
                case typeNumericN:
                    streamWriter.writeByte(type);
                    streamWriter.writeByte(dataLength);
                    writePrecisionScale(streamWriter, serverTdsVersion, precision, scale);
                    break;
                case typeMoneyN:
                    streamWriter.writeByte(type);
                    streamWriter.writeByte(dataLength);
                    break;
                case typeDateTimeN:
                    streamWriter.writeByte(type);
                    streamWriter.writeByte(dataLength);
                    break;
                default:
                    // Any code not listed above throws an unknown-type error.
                    throw new TdsException(0, ErrorMessages.unknownDataType(type));
            }
        } catch (Exception ex) {
            throw new TdsException(0, ExceptionText.of(ex));
        }
    }

    public static void writeColumnInfo(TdsWriter streamWriter, long serverTdsVersion, String[] tableName, String name, int userType, ColumnMeta columnMetaData, short flags) throws TdsException {
        // Forwards a ColumnMeta to the full overload, with the same narrowing as writeColumnMeta.
        writeColumnInfo(streamWriter, serverTdsVersion, tableName, name, userType, columnMetaData.type, (short) columnMetaData.length, (byte) columnMetaData.precision, (byte) columnMetaData.scale, flags, columnMetaData.collation);
    }

    public static void writeColumnInfo(TdsWriter streamWriter, long serverTdsVersion, String[] tableName, String name, int userType, byte type, short dataLength, byte precision, byte scale, short flags, Encoder encoding) throws TdsException {
        try {
            // Writes one column entry in this order: user type (four bytes from tdsVersion72, two
            // before), flags, type info, table name parts for text-like types, and the column
            // name. readColumnMetaData reads entries in the same order.
            if (serverTdsVersion >= tdsVersion72) {
                streamWriter.writeInt(userType);
            } else {
                streamWriter.writeShort(userType);
            }
            streamWriter.writeShort(flags);
            writeTypeInfo(streamWriter, serverTdsVersion, type, dataLength, precision, scale, encoding);
            switch(type) {
                case typeText:
                case typeImage:
                case typeNText:
                    // A null tableName is written as zero parts. Otherwise a count byte is
                    // written, followed by each part.
                    int tableNameArrayLength = tableName == null ? 0 : tableName.length;
                    streamWriter.writeByte(tableNameArrayLength);
                    for (int i = 0; i < tableNameArrayLength; i++) {
                        ParameterWriter.writeUsVarChar(streamWriter, tableName[i]);
                    }
                    break;
                default:
                    break;
            }
            ParameterWriter.writeBVarChar(streamWriter, name);
        } catch (Exception ex) {
            throw new TdsException(0, ExceptionText.of(ex));
        }
    }

    public static void writeTableNames(TdsWriter data, long serverTdsVersion, String[] tableName) throws TdsException {
        try {
            data.writeByte(tokenTabName);
            // The token byte has already been written when a version below tdsVersion71 throws
            // here, so a caller that recovers finds that byte in data.
            if (serverTdsVersion < tdsVersion71) {
                throw new TdsException(0, ErrorMessages.notSupportedBefore("write TABNAME", "<7.1"));
            }
            TdsWriter packetWriter = new TdsWriter();
            // The body is a part count byte followed by each name. The body goes behind a two-byte
            // length, like the other token writers.
            packetWriter.writeByte(tableName.length);
            for (String s : tableName) {
                ParameterWriter.writeUsVarChar(packetWriter, s);
            }
            byte[] writerData = packetWriter.toByteArray();
            data.writeShort(writerData.length);
            data.writeBytes(writerData);
        } catch (Exception ex) {
            throw new TdsException(0, ExceptionText.of(ex));
        }
    }

    public static void writeColInfo(TdsWriter streamWriter, byte[] data) throws TdsException {
        try {
            streamWriter.writeByte(tokenColInfo);
            TdsWriter packetWriter = new TdsWriter();
            // Each entry of data produces three bytes: the 1-based column number, the constant 1,
            // and the entry's own byte. Example: data {4, 8} gives 1 1 4 2 1 8 after the two-byte
            // length. The column number is a byte, so a 256th entry wraps to 0.
            for (int i = 0; i < data.length; i++) {
                writeThreeBytes(packetWriter, (byte) (i + 1), (byte) 1, data[i]);
            }
            byte[] writerData = packetWriter.toByteArray();
            streamWriter.writeShort(writerData.length);
            streamWriter.writeBytes(writerData);
        } catch (Exception ex) {
            throw new TdsException(0, ExceptionText.of(ex));
        }
    }

    public static void writeThreeBytes(TdsWriter streamWriter, byte byte1, byte byte2, byte byte3) throws TdsException {
        try {
            streamWriter.writeByte(byte1);
            streamWriter.writeByte(byte2);
            streamWriter.writeByte(byte3);
        } catch (Exception ex) {
            throw new TdsException(0, ExceptionText.of(ex));
        }
    }

    /**
     * Uses the same layout as writeDone, with tokenDoneInProc. Unlike writeDone, the row count is
     * written as given, whatever the doneCount bit says.
     */
    public static void writeDoneInProc(TdsWriter streamWriter, long clientTdsVersion, short status, short currentCmd, long rowCount) throws TdsException {
        try {
            streamWriter.writeByte(tokenDoneInProc);
            streamWriter.writeShort(status);
            streamWriter.writeShort(currentCmd);
            if (clientTdsVersion >= tdsVersion72) {
                streamWriter.writeLong(rowCount);
            } else {
                streamWriter.writeInt((int) rowCount);
            }
        } catch (Exception ex) {
            throw new TdsException(0, ExceptionText.of(ex));
        }
    }

    public static void writeReturnStatus(TdsWriter streamWriter, int retVal) throws TdsException {
        try {
            // Writes the token byte and then the four-byte return value, with no length prefix.
            streamWriter.writeByte(tokenReturnStatus);
            streamWriter.writeInt(retVal);
        } catch (Exception ex) {
            throw new TdsException(0, ExceptionText.of(ex));
        }
    }

    public static void writeReturnValue(TdsWriter streamWriter, long clientTdsVersion, short ordinal, String paramName, byte status, int userType, short dataLength, ColumnMeta columnMetaData, Object data) throws TdsException {
        try {
            // Writes a RETURNVALUE token: ordinal, parameter name, status byte, user type (its
            // width depends on the version), dataLength, then the type info and the value taken
            // from columnMetaData. The value goes through writeValueFromMeta, which does not add
            // the text pointer and timestamp that writeValue adds.
            streamWriter.writeByte(tokenReturnValue);
            streamWriter.writeShort(ordinal);
            ParameterWriter.writeBVarChar(streamWriter, paramName);
            streamWriter.writeByte(status);
            if (clientTdsVersion >= tdsVersion72) {
                streamWriter.writeInt(userType);
            } else {
                streamWriter.writeShort(userType);
            }
            // dataLength is written with writeShortBigEndian, whereas the other two-byte fields in
            // this token use writeShort.
            streamWriter.writeShortBigEndian(dataLength);
            writeColumnMeta(streamWriter, clientTdsVersion, columnMetaData);
            writeValueFromMeta(streamWriter, clientTdsVersion, columnMetaData, data);
        } catch (Exception ex) {
            throw new TdsException(0, ExceptionText.of(ex));
        }
    }

    public static void writeTextPointer(TdsWriter data) throws TdsException {
        try {
            // A text pointer is a length byte of 16 followed by 16 zero bytes. skipTextPointer
            // passes over it by skipping as many bytes as the length byte gives.
            data.writeByte(16);
            data.writeBytes(new byte[16]);
        } catch (Exception ex) {
            throw new TdsException(0, ExceptionText.of(ex));
        }
    }

    public static void writeTextTimestamp(TdsWriter streamWriter) throws TdsException {
        try {
            // Writes eight zero bytes, the same count that skipTextTimestamp skips.
            streamWriter.writeBytes(new byte[8]);
        } catch (Exception ex) {
            throw new TdsException(0, ExceptionText.of(ex));
        }
    }

    public static void writeValue(TdsWriter streamWriter, long clientTdsVersion, byte type, Encoder encoding, int maxLength, short dataPrecision, short scale, Object data) throws TdsException {
        // For text, image and ntext, a non-null value is preceded by a text pointer and a
        // timestamp. A null value gets neither and goes straight to the type's writer.
        switch(type) {
            case typeText:
            case typeImage:
            case typeNText:
                if (data != null) {
                    writeTextPointer(streamWriter);
                    writeTextTimestamp(streamWriter);
                }
                break;
            default:
                break;
        }
        dispatchWriteValue(streamWriter, clientTdsVersion, type, encoding, maxLength, dataPrecision, scale, data);
    }

    public static void writeValueFromMeta(TdsWriter streamWriter, long clientTdsVersion, ColumnMeta columnMetaData, Object data) throws TdsException {
        // Passes the meta fields straight to dispatchWriteValue, so no text pointer or timestamp
        // is added here.
        dispatchWriteValue(streamWriter, clientTdsVersion, columnMetaData.type, columnMetaData.collation, (int) columnMetaData.length, columnMetaData.precision, columnMetaData.scale, data);
    }

    /**
     *  Dispatch TDS values.
     */
    public static void dispatchWriteValue(TdsWriter streamWriter, long clientTdsVersion, byte type, Encoder encoding, int maxLength, short dataPrecision, short scale, Object data) throws TdsException {
        try {
            // Routes the value to the ParameterWriter method for its type code. Decimal and
            // numeric share writeDecimal, and decimalN and numericN share writeDecimalN. An
            // unknown code falls to the default case and writes nothing, without an exception.
            switch(type) {
                case typeBigVarBinary:
                    ParameterWriter.writeBigVarBinary(streamWriter, clientTdsVersion, maxLength, dataPrecision, scale, data);
                    break;
                case typeBigVarChar:
                    ParameterWriter.writeBigVarChar(streamWriter, clientTdsVersion, encoding, maxLength, dataPrecision, scale, data);
                    break;
                case typeBigBinary:
                    ParameterWriter.writeBigBinary(streamWriter, maxLength, dataPrecision, scale, data);
                    break;
                case typeBigChar:
                    ParameterWriter.writeBigChar(streamWriter, encoding, maxLength, dataPrecision, scale, data);
                    break;
                case typeNVarChar:
                    ParameterWriter.writeNVarChar(streamWriter, clientTdsVersion, maxLength, dataPrecision, scale, data);
                    break;
                case typeNChar:
                    ParameterWriter.writeNChar(streamWriter, maxLength, dataPrecision, scale, data);
                    break;
                case typeUdt:
                    ParameterWriter.writeUdt(streamWriter, maxLength, dataPrecision, scale, data);
                    break;
                case typeXml:
                    ParameterWriter.writeXml(streamWriter, maxLength, dataPrecision, scale, data);
                    break;
                case typeNull:
                    ParameterWriter.writeNull(streamWriter, data);
                    break;
                case typeImage:
                    ParameterWriter.writeImage(streamWriter, maxLength, dataPrecision, scale, data);
                    break;
                case typeText:
                    ParameterWriter.writeText(streamWriter, encoding, maxLength, dataPrecision, scale, data);
                    break;
                case typeGuid:
                    ParameterWriter.writeGuid(streamWriter, data);
                    break;
                case typeVarBinary:
                    ParameterWriter.writeVarBinary(streamWriter, maxLength, dataPrecision, scale, data);
                    break;
                case typeIntN:
                    ParameterWriter.writeIntN(streamWriter, maxLength, dataPrecision, scale, data);
                    break;
                case typeVarChar:
                    ParameterWriter.writeVarChar(streamWriter, maxLength, dataPrecision, scale, data);
                    break;
                case typeDateN:
                    ParameterWriter.writeDate(streamWriter, data);
                    break;
                case typeTimeN:
                    ParameterWriter.writeTime(streamWriter, maxLength, scale, data);
                    break;
                case typeDateTime2N:
                    ParameterWriter.writeDateTime2(streamWriter, maxLength, scale, data);
                    break;
                case typeDateTimeOffsetN:
                    ParameterWriter.writeDateTimeOffset(streamWriter, maxLength, dataPrecision, scale, data);
                    break;
                case typeBinary:
                    ParameterWriter.writeBinary(streamWriter, maxLength, dataPrecision, scale, data);
                    break;
                case typeChar:
                    ParameterWriter.writeChar(streamWriter, maxLength, dataPrecision, scale, data);
                    break;
                case typeInt1:
                    ParameterWriter.writeTinyInt(streamWriter, data);
                    break;
                case typeBit:
                    ParameterWriter.writeBit(streamWriter, data);
                    break;
                case typeInt2:
                    ParameterWriter.writeSmallInt(streamWriter, data);
                    break;
                case typeDecimal:
                case typeNumeric:
                    ParameterWriter.writeDecimal(streamWriter, maxLength, dataPrecision, scale, data);
                    break;
                case typeInt4:
                    ParameterWriter.writeInt(streamWriter, data);
                    break;
                case typeDateTime4:
                    ParameterWriter.writeSmallDateTime(streamWriter, data);
                    break;
                case typeFloat4:
                    ParameterWriter.writeReal(streamWriter, data);
                    break;
                case typeMoney:
                    ParameterWriter.writeMoney(streamWriter, data);
                    break;
                case typeDateTime:
                    ParameterWriter.writeDateTime(streamWriter, data);
                    break;
                case typeFloat8:
                    ParameterWriter.writeFloat(streamWriter, data);
                    break;
                case typeVariant:
                    ParameterWriter.writeVariant(streamWriter, maxLength, dataPrecision, scale, data);
                    break;
                case typeNText:
                    ParameterWriter.writeNText(streamWriter, maxLength, dataPrecision, scale, data);
                    break;
                case typeBitN:
                    ParameterWriter.writeBitN(streamWriter, maxLength, data);
                    break;
                case typeDecimalN:
                case typeNumericN:
                    ParameterWriter.writeDecimalN(streamWriter, maxLength, dataPrecision, scale, data);
                    break;
                case typeFloatN:
                    ParameterWriter.writeFloatN(streamWriter, maxLength, dataPrecision, scale, data);
                    break;
                case typeMoneyN:
                    ParameterWriter.writeMoneyN(streamWriter, maxLength, dataPrecision, scale, data);
                    break;
                case typeDateTimeN:
                    ParameterWriter.writeDateTimeN(streamWriter, maxLength, dataPrecision, scale, data);
                    break;
                case typeMoney4:
                    ParameterWriter.writeSmallMoney(streamWriter, data);
                    break;
                case typeInt8:
                    ParameterWriter.writeBigInt(streamWriter, data);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            throw new TdsException(0, ExceptionText.of(ex));
        }
    }

    /**
     * Uses the same layout as writeDoneInProc, with tokenDoneProc, and writes the row count as
     * given.
     */
    public static void writeDoneProc(TdsWriter streamWriter, long serverTdsVersion, short status, short currentCmd, long rowCount) throws TdsException {
        try {
            streamWriter.writeByte(tokenDoneProc);
            streamWriter.writeShort(status);
            streamWriter.writeShort(currentCmd);
            if (serverTdsVersion >= tdsVersion72) {
                streamWriter.writeLong(rowCount);
            } else {
                streamWriter.writeInt((int) rowCount);
            }
        } catch (Exception ex) {
            throw new TdsException(0, ExceptionText.of(ex));
        }
    }

    public static SessionSettings readPrelogin(PacketReader streamReader) throws TdsException {
        try {
            SessionSettings ss = new SessionSettings();
            // Walks the option table until the terminator key. For each entry it marks the table
            // position, jumps to the entry's offset, reads the value into ss, and resets so that
            // the next key is read from the table.
            while (true) {
                byte key = (byte) streamReader.readUnsignedByte();
                if (key == preloginTerminator) {
                    break;
                }
                int offset = streamReader.readUnsignedShortBigEndian();
                int length = streamReader.readUnsignedShortBigEndian();
                try {
                    streamReader.mark();
                    streamReader.setPosition(offset);
                    // If no bytes remain at the offset, the field is left unset instead of
                    // failing.
                    if (streamReader.hasRemaining()) {
                        if (key == preloginVersion) {
                            ss.version = streamReader.readIntBigEndian();
                            ss.subBuild = (short) streamReader.readUnsignedShortBigEndian();
                        } else if (key == preloginEncryption) {
                            ss.encryption = (byte) streamReader.readUnsignedByte();
                        } else if (key == preloginInstance) {
                            // The declared instance length counts the trailing zero byte that
                            // writePrelogin adds, so one is taken off.
                            ss.instance = streamReader.readString(length - 1);
                        } else if (key == preloginThreadId) {
                            ss.threadId = streamReader.readIntBigEndian();
                        } else if (key == preloginMars) {
                            ss.mars = (byte) streamReader.readUnsignedByte();
                        } else if (key == preloginTraceId) {
                            // The trace id value is read as 16 bytes into connectionId and then 20
                            // bytes into activityId, using the arrays ss already holds.
                            streamReader.readFully(ss.connectionId, 16);
                            streamReader.readFully(ss.activityId, 20);
                        } else if (key == preloginFedAuthRequired) {
                            ss.fedAuthRequired = (byte) streamReader.readUnsignedByte();
                        } else if (key == preloginNonce) {
                            streamReader.readFully(ss.nonce, 32);
                        } else {
                            // An unknown key throws. Because reset runs in finally, the reader is
                            // back in the table even then, but the exception still ends the loop.
                            throw new TdsException(1, ErrorMessages.unknownPreloginOption(key));
                        }
                    }
                } finally {
                    streamReader.reset();
                }
            }
            return ss;
        } catch (Exception ex) {
            throw new TdsException(1, ExceptionText.of(ex));
        }
    }

    public static ServerInfo readLogin7(PacketReader streamReader) throws TdsException {
        try {
            ServerInfo data = new ServerInfo();
            // Reads the fixed LOGIN7 fields in order. tdsVersion is the one four-byte field read
            // big-endian.
            data.length = streamReader.readInt();
            data.tdsVersion = streamReader.readIntBigEndian();
            data.packetSize = streamReader.readInt();
            data.clientProgVer = streamReader.readInt();
            data.clientPid = streamReader.readInt();
            data.connectionId = streamReader.readInt();
            data.optionFlags1 = (byte) streamReader.readUnsignedByte();
            data.optionFlags2 = (byte) streamReader.readUnsignedByte();
            data.typeFlags = (byte) streamReader.readUnsignedByte();
            data.optionFlags3 = (byte) streamReader.readUnsignedByte();
            data.clientTimeZone = streamReader.readInt();
            streamReader.readFully(data.clientLcid, 4);
            int currentPos = 0;
            // For each variable field, the offset/length pair is read and the field is fetched
            // through TdsValueReader. Java evaluates the arguments left to right, so the first
            // readUnsignedShort is the offset and the second is the length.
            data.hostName = TdsValueReader.readStringAt(streamReader, streamReader.readUnsignedShort(), streamReader.readUnsignedShort());
            data.userName = TdsValueReader.readStringAt(streamReader, streamReader.readUnsignedShort(), streamReader.readUnsignedShort());
            data.password = TdsValueReader.readPasswordAt(streamReader, streamReader.readUnsignedShort(), streamReader.readUnsignedShort());
            data.appName = TdsValueReader.readStringAt(streamReader, streamReader.readUnsignedShort(), streamReader.readUnsignedShort());
            data.serverName = TdsValueReader.readStringAt(streamReader, streamReader.readUnsignedShort(), streamReader.readUnsignedShort());
            // The pair after serverName is read and dropped; writeLoginPacket puts a zero pair in
            // this slot.
            streamReader.readUnsignedShort();
            streamReader.readUnsignedShort();
            data.libraryName = TdsValueReader.readStringAt(streamReader, streamReader.readUnsignedShort(), streamReader.readUnsignedShort());
            data.language = TdsValueReader.readStringAt(streamReader, streamReader.readUnsignedShort(), streamReader.readUnsignedShort());
            data.database = TdsValueReader.readStringAt(streamReader, streamReader.readUnsignedShort(), streamReader.readUnsignedShort());
            // Six raw client id bytes sit between the database pair and the SSPI pair.
            streamReader.readFully(data.clientId, 6);
            data.sspi = TdsValueReader.readBytesAt(streamReader, streamReader.readUnsignedShort(), streamReader.readUnsignedShort());
            data.attachDbFile = TdsValueReader.readStringAt(streamReader, streamReader.readUnsignedShort(), streamReader.readUnsignedShort());
            data.changePassword = TdsValueReader.readPasswordAt(streamReader, streamReader.readUnsignedShort(), streamReader.readUnsignedShort());
            data.sspiLong = streamReader.readInt();
            return data;
        } catch (Exception ex) {
            throw new TdsException(1, ExceptionText.of(ex));
        }
    }

    public static RowHeader readSqlBatch(PacketReader streamReader) throws TdsException {
        try {
            RowHeader rh = new RowHeader();
            rh.headers = readAllHeaders(streamReader);
            // Jumps to headers.totalLength as an absolute position, which assumes the headers
            // block starts at position 0 of the reader. Everything after that point is returned as
            // the batch text.
            streamReader.setPosition((int) rh.headers.totalLength);
            rh.text = streamReader.readRemaining();
            return rh;
        } catch (Exception ex) {
            throw new TdsException(1, ExceptionText.of(ex));
        }
    }

    /**
     *  Reads an RPC request: headers, procedure, option flags and parameters.
     */
    public static ResultSetMeta readRpcRequest(PacketReader streamReader, long serverTdsVersion) throws TdsException {
        try {
            ResultSetMeta md = new ResultSetMeta();
            md.headers = readAllHeaders(streamReader);
            streamReader.mark();
            // Two bytes equal to nullTwoBytesAlt (both -1) mean that a two-byte procedure id
            // follows. Otherwise the reader is reset, and the same bytes begin a procedure name.
            byte[] v = streamReader.readBytes(2);
            if (v[0] == nullTwoBytesAlt[0] && v[1] == nullTwoBytesAlt[1]) {
                md.procId = (short) streamReader.readUnsignedShort();
            } else {
                streamReader.reset();
                md.procName = TdsValueReader.readUsVarChar(streamReader);
            }
            md.optionFlags = (short) streamReader.readUnsignedShort();
            Vector v2 = new Vector();
            // Parameters are read until the data ends or hasMoreParameters sees a stop byte. The
            // Vector is then copied into a RowColumn array.
            while (streamReader.hasRemaining() && hasMoreParameters(streamReader, serverTdsVersion)) {
                v2.add(readRpcParameter(streamReader, serverTdsVersion));
            }
            md.parameters = (RowColumn[]) v2.toArray(new RowColumn[v2.size()]);
            return md;
        } catch (Exception ex) {
            throw new TdsException(1, ExceptionText.of(ex));
        }
    }

    public static boolean hasMoreParameters(PacketReader streamReader, long serverTdsVersion) throws TdsException {
        // Peeks at one byte without consuming it. From tdsVersion72 on, the stop bytes are -1 and
        // -2; before that they are -128 and -2. The position is restored in every case that does
        // not throw.
        boolean hasMore = true;
        int nullByte = -128;
        if (serverTdsVersion >= tdsVersion72) {
            nullByte = -1;
        }
        int switchByte = -2;
        try {
            int next = streamReader.getPosition();
            byte got = (byte) streamReader.readUnsignedByte();
            if (got == nullByte || got == switchByte) {
                hasMore = false;
            }
            streamReader.setPosition(next);
        } catch (Exception ex) {
            throw new TdsException(1, ExceptionText.of(ex));
        }
        return hasMore;
    }

    /**
     *  Parses TDS tokens and its values.
     */
    public static void parseTokens(TdsPacket packet, TdsStreamReader streamReader, List<Token> tokens, long serverTdsVersion) throws DriverException {
        try {
            // Reads tokens until the stream ends. Some are skipped by their length field, byte 1
            // is ignored, and INFO, ERROR, LOGINACK, ENVCHANGE and DONE become Token objects added
            // to tokens. Any other code, including column metadata and row tokens, throws, so a
            // single unknown token stops the parse. Tokens parsed before a failure stay in the
            // caller's list.
            int state = 0;
            while (streamReader.hasRemaining()) {
                byte num = TdsValueReader.readByte(streamReader);
                Token token = null;
                switch(num) {
                    case tokenAltMetaData:
                    case tokenColInfo:
                    case tokenFeatureExtAck:
                    case tokenNbcRow:
                    case tokenAltRow:
                    case tokenFedAuthInfo:
                        throw ResourceFormatter.error("parseTokens", "The token type {0} is not supported.", new Object[] { num });
                    case tokenTabName:
                    case tokenSspi:
                        // TABNAME and SSPI bodies are skipped using a two-byte length, and session
                        // state bodies using a four-byte length.
                        streamReader.skip(TdsValueReader.readUnsignedShort(streamReader));
                        break;
                    case tokenSessionState:
                        streamReader.skip(TdsValueReader.readInt(streamReader));
                        break;
                    // Byte 1 is consumed on its own, with no body skipped.
                    case (byte) 1:
                        break;
                    case tokenInfo:
                        token = readInfoToken(streamReader, serverTdsVersion);
                        break;
                    case tokenError:
                        token = readErrorToken(streamReader, serverTdsVersion);
                        break;
                    case tokenLoginAck:
                        token = readLoginAckToken(streamReader);
                        break;
                    case tokenEnvChange:
                        token = readEnvChange(streamReader, serverTdsVersion);
                        break;
                    case tokenDone:
                        token = readDone(streamReader, serverTdsVersion);
                        break;
                    default:
                        throw ResourceFormatter.error("parseTokens", "The token type {0} is not supported.", new Object[] { num });
                }
                if (token != null) {
                    tokens.add(token);
                }
            }
        } catch (Exception ex) {
            // Every failure, including the not-supported errors raised above, leaves this method
            // as a DriverException tagged Protocol.
            throw new DriverException("Protocol", ExceptionText.of(ex));
        }
    }

    public static ParseResult parseResponse(TdsStreamReader streamReader, long serverTdsVersion) throws DriverException {
        ArrayList<Token> tokens = new ArrayList<>();
        try {
            // Parses the whole stream, then scans the tokens. A later ERROR or LOGINACK replaces
            // an earlier one, so the result holds the last of each, or null where none arrived.
            parseTokens(null, streamReader, tokens, serverTdsVersion);
            ErrorToken errorToken = null;
            LoginAckToken loginAckToken = null;
            for (Token t : tokens) {
                if (t instanceof ErrorToken) {
                    errorToken = (ErrorToken) t;
                }
                if (t instanceof LoginAckToken) {
                    loginAckToken = (LoginAckToken) t;
                }
            }
            return new ParseResult(loginAckToken, errorToken);
        } catch (Exception ex) {
            throw new DriverException("Protocol", ExceptionText.of(ex));
        }
    }

    /**
     *  Reads a DONE token.
     */
    public static ReturnStatusToken readDone(TdsStreamReader streamReader, long serverTdsVersion) throws Exception {
        try {
            // Reads the body of a DONE token after its code byte: two unsigned shorts, then a row
            // count of eight bytes from tdsVersion72 on and four bytes before. The three values
            // are passed to ReturnStatusToken in that order.
            int packetNum = TdsValueReader.readUnsignedShort(streamReader);
            int status = TdsValueReader.readUnsignedShort(streamReader);
            long value = 0L;
            if (serverTdsVersion >= tdsVersion72) {
                value = TdsValueReader.readLong(streamReader);
            } else {
                value = TdsValueReader.readInt(streamReader);
            }
            return new ReturnStatusToken(packetNum, status, value);
        } catch (Exception ex) {
            throw new DriverException("Protocol", ExceptionText.of(ex));
        }
    }

    public static ErrorToken readErrorToken(TdsStreamReader streamReader, long serverTdsVersion) throws DriverException {
        try {
            // The leading two-byte length is read to move past it, but it does not limit the
            // fields, which are read one after another. The line number is a signed four-byte int
            // from tdsVersion72 on and an unsigned short before.
            int numBytes = TdsValueReader.readUnsignedShort(streamReader);
            int infoNumber = TdsValueReader.readInt(streamReader);
            byte state = TdsValueReader.readByte(streamReader);
            byte classVal = TdsValueReader.readByte(streamReader);
            String message = TdsValueReader.readUsVarChar(streamReader);
            String serverName = TdsValueReader.readBVarChar(streamReader);
            String procName = TdsValueReader.readBVarChar(streamReader);
            int lineNum = 0;
            if (serverTdsVersion >= tdsVersion72) {
                lineNum = TdsValueReader.readInt(streamReader);
            } else {
                lineNum = TdsValueReader.readUnsignedShort(streamReader);
            }
            return new ErrorToken(infoNumber, state, classVal, message, serverName, procName, lineNum);
        } catch (Exception ex) {
            throw new DriverException("Protocol", ExceptionText.of(ex));
        }
    }

    public static InfoToken readInfoToken(TdsStreamReader streamReader, long serverTdsVersion) throws DriverException {
        try {
            // Uses the same field order as readErrorToken, except that the four-byte line number
            // is read unsigned into a long.
            int numBytes = TdsValueReader.readUnsignedShort(streamReader);
            int infoNumber = TdsValueReader.readInt(streamReader);
            byte state = TdsValueReader.readByte(streamReader);
            byte classVal = TdsValueReader.readByte(streamReader);
            String message = TdsValueReader.readUsVarChar(streamReader);
            String serverName = TdsValueReader.readBVarChar(streamReader);
            String procName = TdsValueReader.readBVarChar(streamReader);
            long lineNum = 0;
            if (serverTdsVersion >= tdsVersion72) {
                lineNum = TdsValueReader.readUnsignedInt(streamReader);
            } else {
                lineNum = TdsValueReader.readUnsignedShort(streamReader);
            }
            return new InfoToken(infoNumber, state, classVal, message, serverName, procName, lineNum);
        } catch (Exception ex) {
            throw new DriverException("Protocol", ExceptionText.of(ex));
        }
    }

    /**
     *  Reads the environment change token.
     */
    public static EnvChangeToken readEnvChange(TdsStreamReader streamReader, long serverTdsVersion) throws DriverException {
        try {
            int numBytes = TdsValueReader.readUnsignedShort(streamReader);
            // end marks where the token body stops. After the type-specific reads, the position is
            // set to end, so unread value bytes are skipped and the stream stays aligned. Example:
            // a length of 10 read when the position is 3 gives end 13.
            int end = streamReader.getPosition() + numBytes;
            byte envType = TdsValueReader.readByte(streamReader);
            Object newValue = null;
            Object oldValue = null;
            boolean isKnown = false;
            // Types 1, 2 and 4 carry new and old strings, and type 7 carries new and old byte
            // values. Types 3, 5 and 6 are accepted without reading their values.
            if (envType == 1) {
                newValue = TdsValueReader.readBVarChar(streamReader);
                oldValue = TdsValueReader.readBVarChar(streamReader);
                isKnown = true;
            } else if (envType == 2) {
                newValue = TdsValueReader.readBVarChar(streamReader);
                oldValue = TdsValueReader.readBVarChar(streamReader);
                isKnown = true;
            } else if (envType == 3) {
                isKnown = true;
            } else if (envType == 4) {
                newValue = TdsValueReader.readBVarChar(streamReader);
                oldValue = TdsValueReader.readBVarChar(streamReader);
                isKnown = true;
            } else if (envType == 5) {
                isKnown = true;
            } else if (envType == 6) {
                isKnown = true;
            } else if (envType == 7) {
                newValue = TdsValueReader.readBVarByte(streamReader);
                oldValue = TdsValueReader.readBVarByte(streamReader);
                isKnown = true;
            }
            // From tdsVersion72 on, types 8 to 19 are accepted except 11 and 14, which therefore
            // throw. Type 20 also requires tdsVersion74.
            if (serverTdsVersion >= tdsVersion72) {
                if (envType == 8) {
                    isKnown = true;
                } else if (envType == 9) {
                    isKnown = true;
                } else if (envType == 10) {
                    isKnown = true;
                } else if (envType == 12) {
                    isKnown = true;
                } else if (envType == 13) {
                    isKnown = true;
                } else if (envType == 15) {
                    isKnown = true;
                } else if (envType == 16) {
                    isKnown = true;
                } else if (envType == 17) {
                    isKnown = true;
                } else if (envType == 18) {
                    isKnown = true;
                } else if (envType == 19) {
                    isKnown = true;
                }
            }
            if (serverTdsVersion >= tdsVersion74 && envType == 20) {
                isKnown = true;
            }
            if (!isKnown) {
                throw ResourceFormatter.error("", "The ENVCHANGE type '{0}' is not supported.", new Object[] { envType });
            }
            streamReader.setPosition(end);
            return new EnvChangeToken(numBytes, envType, oldValue, newValue);
        } catch (Exception ex) {
            throw new DriverException("Protocol", ExceptionText.of(ex));
        }
    }

    public static LoginAckToken readLoginAckToken(TdsStreamReader streamReader) throws DriverException {
        try {
            int numBytes = TdsValueReader.readUnsignedShort(streamReader);
            byte interfaceType = TdsValueReader.readByte(streamReader);
            // The TDS version is read as an unsigned big-endian four-byte value. The program
            // version is read as four separate bytes, kept in wire order.
            long tdsVersion = TdsValueReader.readUnsignedIntBigEndian(streamReader);
            String progName = TdsValueReader.readBVarChar(streamReader);
            byte[] progVersion = new byte[4];
            progVersion[0] = TdsValueReader.readByte(streamReader);
            progVersion[1] = TdsValueReader.readByte(streamReader);
            progVersion[2] = TdsValueReader.readByte(streamReader);
            progVersion[3] = TdsValueReader.readByte(streamReader);
            return new LoginAckToken(interfaceType, tdsVersion, progName, progVersion);
        } catch (Exception ex) {
            throw new DriverException("Protocol", ExceptionText.of(ex));
        }
    }

    public static ColumnMetaData readColumnMetaData(TdsStreamReader streamReader, long serverTdsVersion) throws DriverException {
        try {
            // Reads a column count, then for each column the fields that writeColumnInfo writes:
            // user type (four bytes from tdsVersion72, two before), flags, type info, table name
            // parts for text, ntext and image, and the name.
            int columnCount = TdsValueReader.readUnsignedShort(streamReader);
            ColumnMetaEntry[] entries = new ColumnMetaEntry[columnCount];
            boolean fourByteLengths = serverTdsVersion >= tdsVersion72;
            for (int i = 0; i < columnCount; i++) {
                long userType = 0;
                if (fourByteLengths) {
                    userType = TdsValueReader.readUnsignedInt(streamReader);
                } else {
                    userType = TdsValueReader.readUnsignedShort(streamReader);
                }
                int flags = TdsValueReader.readUnsignedShort(streamReader);
                ColumnMeta columnData = readTypeInfo(streamReader, serverTdsVersion);
                // Columns of other types keep a null table name.
                String[] multiPartTableName = null;
                if (columnData.type == typeText || columnData.type == typeNText || columnData.type == typeImage) {
                    // numParts is a signed byte, so a count above 127 becomes negative and the
                    // array allocation throws, which surfaces as DriverException.
                    byte numParts = TdsValueReader.readByte(streamReader);
                    multiPartTableName = new String[numParts];
                    for (int j = 0; j < numParts; j++) {
                        multiPartTableName[j] = TdsValueReader.readUsVarChar(streamReader);
                    }
                }
                String columnName = TdsValueReader.readBVarChar(streamReader);
                ColumnMetaEntry entry = new ColumnMetaEntry(userType, flags, columnData, multiPartTableName, columnName);
                entries[i] = entry;
            }
            return new ColumnMetaData(entries);
        } catch (Exception ex) {
            throw new DriverException("Protocol", ExceptionText.of(ex));
        }
    }

    public static void readBitFlags(TdsStreamReader streamReader, boolean[] flags) throws DriverException {
        try {
            // Reads (flags.length + 7) / 8 bytes and fills flags from bit 0 upward, with bit 0 of
            // the first byte going to flags[0]. Example: 10 flags read two bytes; the loop fills
            // flags 0 to 7 from the first byte, and the tail loop fills flags 8 and 9 from bits 0
            // and 1 of the second. An empty flags array gives numBytes 0, so bytes[numBytes - 1]
            // throws.
            int numBytes = (flags.length + 7) / 8;
            byte[] bytes = streamReader.readBytes(numBytes);
            int dest = 0;
            for (int i = 0; i < numBytes - 1; i++) {
                byte value = bytes[i];
                flags[(dest)] = (value & (1 << 0)) > 0 ? true : false;
                flags[(dest + 1)] = (value >>> 1 & (1 << 0)) > 0 ? true : false;
                flags[(dest + 2)] = (value >>> 2 & (1 << 0)) > 0 ? true : false;
                flags[(dest + 3)] = (value >>> 3 & (1 << 0)) > 0 ? true : false;
                flags[(dest + 4)] = (value >>> 4 & (1 << 0)) > 0 ? true : false;
                flags[(dest + 5)] = (value >>> 5 & (1 << 0)) > 0 ? true : false;
                flags[(dest + 6)] = (value >>> 6 & (1 << 0)) > 0 ? true : false;
                flags[(dest + 7)] = (value >>> 7 & (1 << 0)) > 0 ? true : false;
                dest = dest + 8;
            }
            // The last byte may be only partly used. Each right shift brings the next bit to
            // position 0. When the byte is negative, sign extension during the shift never reaches
            // the bits still to be read, since at most eight are used.
            byte nextValue = bytes[numBytes - 1];
            for (; dest < flags.length; dest++) {
                flags[dest] = (nextValue & (1 << 0)) > 0 ? true : false;
                nextValue >>>= 1;
            }
        } catch (Exception ex) {
            throw new DriverException("Protocol", ExceptionText.of(ex));
        }
    }

    /**
     *  Reads an RPC parameter.
     * 
     *  @return the parameter with its type and value.
     */
    public static RowColumn readRpcParameter(PacketReader streamReader, long serverTdsVersion) throws TdsException {
        try {
            RowColumn columnValue = new RowColumn();
            columnValue.name = TdsValueReader.readBVarChar(streamReader);
            columnValue.status = (byte) streamReader.readUnsignedByte();
            boolean readType = true;
            // From tdsVersion73A on, a peeked byte equal to tokenEncryptionMarker is consumed, and
            // the parameter keeps no type info or value. Any other byte is put back by reset.
            if (serverTdsVersion >= tdsVersion73A) {
                streamReader.mark();
                byte mark = (byte) streamReader.readUnsignedByte();
                readType = mark != tokenEncryptionMarker;
                if (readType) {
                    streamReader.reset();
                }
            }
            if (readType) {
                columnValue.typeInfo = readTypeInfo(streamReader, serverTdsVersion);
                // The value is read through readValueWithNull, which handles the null marker and
                // the text pointer for text types.
                columnValue.value = readValueWithNull(streamReader, serverTdsVersion, columnValue.typeInfo.type, columnValue.typeInfo.collation, (int) columnValue.typeInfo.length, columnValue.typeInfo.precision, columnValue.typeInfo.scale);
            }
            return columnValue;
        } catch (Exception ex) {
            throw new TdsException(1, ExceptionText.of(ex));
        }
    }

    /**
     *  Read column meta data.
     * 
     *  @return the column meta data.
     */
    public static ColumnMeta readTypeInfo(TdsStreamReader streamReader, long serverTdsVersion) throws TdsException {
        try {
            ColumnMeta md = new ColumnMeta();
            md.type = (byte) streamReader.readUnsignedByte();
            // Reads the type byte, then that type's length fields in the widths writeTypeInfo
            // uses. These are two bytes for the big binary and char kinds, one byte for the N
            // kinds, and four bytes for text, ntext and variant, plus a collation for character
            // types.
            switch(md.type) {
                case typeBigChar:
                    md.length = (long) streamReader.readUnsignedShort();
                    md.collation = readCollation(streamReader, serverTdsVersion);
                    break;
                case typeBigBinary:
                    md.length = (long) streamReader.readUnsignedShort();
                    break;
                case typeNChar:
                    md.length = (long) streamReader.readUnsignedShort();
                    md.collation = readCollation(streamReader, serverTdsVersion);
                    break;
                case typeXml:
                    throw new TdsException(0, ErrorMessages.unsupportedType("XMLTYPE"));
                case typeUdt:
                    throw new TdsException(0, ErrorMessages.unsupportedType("UDTTYPE"));
                case typeNVarChar:
                    md.length = (long) streamReader.readUnsignedShort();
                    md.collation = readCollation(streamReader, serverTdsVersion);
                    break;
                case typeBigVarChar:
                    md.length = (long) streamReader.readUnsignedShort();
                    md.collation = readCollation(streamReader, serverTdsVersion);
                    break;
                case typeBigVarBinary:
                    md.length = (long) streamReader.readUnsignedShort();
                    break;
                case typeGuid:
                    md.length = (long) streamReader.readUnsignedByte();
                    break;
                case typeVarBinary:
                    throw new TdsException(0, ErrorMessages.unsupportedType("VARBINARYTYPE"));
                case typeIntN:
                    md.length = (long) streamReader.readUnsignedByte();
                    break;
                case typeVarChar:
                    throw new TdsException(0, ErrorMessages.unsupportedType("VARCHARTYPE"));
                case typeChar:
                    throw new TdsException(0, ErrorMessages.unsupportedType("CHARTYPE"));
                case typeDateN:
                    // Date has no length on the wire, so its length is set to 3.
                    md.length = 3L;
                    break;
                case typeBinary:
                    throw new TdsException(0, ErrorMessages.unsupportedType("BINARYTYPE"));
                case typeBitN:
                    md.length = (long) streamReader.readUnsignedByte();
                    break;
                case typeImage:
                    throw new TdsException(0, ErrorMessages.unsupportedType("IMAGETYPE"));
                case typeText:
                    md.length = (long) streamReader.readInt();
                    md.collation = readCollation(streamReader, serverTdsVersion);
                    break;
                case typeVariant:
                    md.length = (long) streamReader.readInt();
                    break;
                case typeNText:
                    md.length = (long) streamReader.readInt();
                    md.collation = readCollation(streamReader, serverTdsVersion);
                    break;
                case typeFloatN:
                    md.length = (long) streamReader.readUnsignedByte();
                    break;
                case typeNumericN:
                case typeDecimalN:
                    md.length = (long) streamReader.readUnsignedByte();
                    md.precision = (short) streamReader.readUnsignedByte();
                    md.scale = (short) streamReader.readUnsignedByte();
                    break;
                // Fixed-size types read nothing beyond the type byte.
                case typeFloat8:
                    break;
                case typeDateTime:
                    break;
                case typeMoneyN:
                    md.length = (long) streamReader.readUnsignedByte();
                    break;
                case typeNumeric:
                    throw new TdsException(0, ErrorMessages.unsupportedType("NUMERICTYPE"));
                case typeDecimal:
                    throw new TdsException(0, ErrorMessages.unsupportedType("DECIMALTYPE"));
                case typeBit:
                    break;
                case typeInt2:
                    break;
                case typeMoney4:
                    break;
                case typeMoney:
                    break;
                case typeNull:
                    break;
                case typeDateTime4:
                    break;
                case typeFloat4:
                    break;
                case typeInt1:
                    break;
                case typeDateTimeN:
                    md.length = (long) streamReader.readUnsignedByte();
                    break;
                case typeInt4:
                    break;
                case typeTimeN:
                    // Time and datetime2 send a scale, and the byte length comes from
                    // timeScaleLength. Example: time at scale 3 gives timeNLengths[2] = 4.
                    md.scale = (short) streamReader.readUnsignedByte();
                    md.length = (long) timeScaleLength(md.type, (byte) md.scale);
                    break;
                case typeDateTime2N:
                    md.scale = (short) streamReader.readUnsignedByte();
                    md.length = (long) timeScaleLength(md.type, (byte) md.scale);
                    break;
                case typeDateTimeOffsetN:
                    throw new TdsException(0, ErrorMessages.unsupportedType("DATETIMEOFFSETNTYPE"));
                case typeInt8:
                    break;
                default:
                    // Any code not listed above throws an unknown-type error, which the catch
                    // rewraps with code 1.
                    throw new TdsException(0, ErrorMessages.unknownDataType(md.type));
            }
            return md;
        } catch (Exception ex) {
            throw new TdsException(1, ExceptionText.of(ex));
        }
    }

    /**
     *  Reads the column value.
     * 
     *  @return the column data.
     */
    public static Object readColumnValue(TdsStreamReader streamReader, long serverTdsVersion, ColumnMeta meta) throws TdsException {
        // Forwards the meta fields to readValueByType; the length is narrowed from long to int.
        return readValueByType(streamReader, serverTdsVersion, meta.type, meta.collation, (int) meta.length, meta.precision, meta.scale);
    }

    /**
     *  Read a TDS value by its type.
     * 
     *  @return the TDS value.
     */
    public static Object readValueByType(TdsStreamReader streamReader, long serverTdsVersion, byte type, Encoder encoding, int maxLength, short dataPrecision, short scale) throws TdsException {
        try {
            Object object = null;
            // Routes to the TdsValueReader method for the type. BigVarBinary, BigVarChar and
            // NVarChar also receive the version and maxLength. BigVarChar, BigChar and Text
            // receive the encoding, decimalN and numericN the precision and scale, and time and
            // datetime2 the scale. An unknown code returns null instead of throwing.
            switch(type) {
                case typeBigVarBinary:
                    object = TdsValueReader.readBigVarBinary(streamReader, serverTdsVersion, maxLength);
                    break;
                case typeBigVarChar:
                    object = TdsValueReader.readBigVarChar(streamReader, serverTdsVersion, maxLength, encoding);
                    break;
                case typeBigBinary:
                    object = TdsValueReader.readBigBinary(streamReader);
                    break;
                case typeBigChar:
                    object = TdsValueReader.readBigChar(streamReader, encoding);
                    break;
                case typeNVarChar:
                    object = TdsValueReader.readNVarChar(streamReader, serverTdsVersion, maxLength);
                    break;
                case typeNChar:
                    object = TdsValueReader.readNChar(streamReader);
                    break;
                case typeUdt:
                    object = TdsValueReader.readUdt(streamReader);
                    break;
                case typeXml:
                    object = TdsValueReader.readXml(streamReader);
                    break;
                case typeNull:
                    object = TdsValueReader.readNullValue(streamReader);
                    break;
                case typeImage:
                    object = TdsValueReader.readImage(streamReader);
                    break;
                case typeText:
                    object = TdsValueReader.readText(streamReader, encoding);
                    break;
                case typeGuid:
                    object = TdsValueReader.readGuid(streamReader);
                    break;
                case typeVarBinary:
                    object = TdsValueReader.readVarBinary(streamReader);
                    break;
                case typeIntN:
                    object = TdsValueReader.readIntN(streamReader);
                    break;
                case typeVarChar:
                    object = TdsValueReader.readVarChar(streamReader);
                    break;
                case typeDateN:
                    object = TdsValueReader.readDate(streamReader);
                    break;
                case typeTimeN:
                    object = TdsValueReader.readTime(streamReader, scale);
                    break;
                case typeDateTime2N:
                    object = TdsValueReader.readDateTime2(streamReader, scale);
                    break;
                case typeDateTimeOffsetN:
                    object = TdsValueReader.readDateTimeOffset(streamReader);
                    break;
                case typeBinary:
                    object = TdsValueReader.readBinary(streamReader);
                    break;
                case typeChar:
                    object = TdsValueReader.readChar(streamReader);
                    break;
                case typeInt1:
                    object = TdsValueReader.readTinyInt(streamReader);
                    break;
                case typeBit:
                    object = TdsValueReader.readBit(streamReader);
                    break;
                case typeInt2:
                    object = TdsValueReader.readSmallInt(streamReader);
                    break;
                case typeDecimal:
                case typeNumeric:
                    object = TdsValueReader.readDecimal(streamReader);
                    break;
                case typeInt4:
                    object = TdsValueReader.readIntValue(streamReader);
                    break;
                case typeDateTime4:
                    object = TdsValueReader.readSmallDateTime(streamReader);
                    break;
                case typeFloat4:
                    object = TdsValueReader.readReal(streamReader);
                    break;
                case typeMoney:
                    object = TdsValueReader.readMoney(streamReader);
                    break;
                case typeDateTime:
                    object = TdsValueReader.readDateTime(streamReader);
                    break;
                case typeFloat8:
                    object = TdsValueReader.readFloat(streamReader);
                    break;
                case typeVariant:
                    object = TdsValueReader.readVariant(streamReader);
                    break;
                case typeNText:
                    object = TdsValueReader.readNText(streamReader);
                    break;
                case typeBitN:
                    object = TdsValueReader.readBitN(streamReader);
                    break;
                case typeDecimalN:
                case typeNumericN:
                    object = TdsValueReader.readDecimalN(streamReader, dataPrecision, scale);
                    break;
                case typeFloatN:
                    object = TdsValueReader.readFloatN(streamReader);
                    break;
                case typeMoneyN:
                    object = TdsValueReader.readMoneyN(streamReader);
                    break;
                case typeDateTimeN:
                    object = TdsValueReader.readDateTimeN(streamReader);
                    break;
                case typeMoney4:
                    object = TdsValueReader.readSmallMoney(streamReader);
                    break;
                case typeInt8:
                    object = TdsValueReader.readBigInt(streamReader);
                    break;
                default:
                    break;
            }
            return object;
        } catch (Exception ex) {
            throw new TdsException(1, ExceptionText.of(ex));
        }
    }

    public static Encoder readCollation(TdsStreamReader streamReader, long serverTdsVersion) throws TdsException {
        try {
            // Reads five bytes and rebuilds the value that writeCollation split: the big-endian
            // int shifted left by 8 and ORed with the unsigned byte. Example: bytes 01 02 03 04 05
            // give 0x0102030405. The int is sign-extended when it is widened, so a first byte of
            // 0x80 or above sets every bit above bit 39.
            return EncoderFactory.fromCollation((long)(streamReader.readIntBigEndian()) << 8 | ((long)(streamReader.readUnsignedByte())) & ~0);
        } catch (Exception ex) {
            throw new TdsException(1, ExceptionText.of(ex));
        }
    }

    public static ColumnValueType readAllHeaders(PacketReader streamReader) throws TdsException {
        try {
            ColumnValueType cv = new ColumnValueType();
            // Reads the total length and then one header: its length, its type, and for type 2 an
            // eight-byte value and a four-byte count. Other types read headerLength - 6 raw bytes,
            // the six being the length and type fields just read. Example: headerLength 18 gives
            // 12 bytes, the same 12 that type 2 reads.
            cv.totalLength = streamReader.readInt();
            cv.headerLength = streamReader.readInt();
            cv.headerType = streamReader.readUnsignedShort();
            switch(cv.headerType) {
                case 2:
                    cv.transactionDescriptor = streamReader.readLong();
                    cv.outstandingRequests = streamReader.readInt();
                    break;
                default:
                    cv.data = streamReader.readBytes((int) cv.headerLength - 4 - 2);
                    break;
            }
            return cv;
        } catch (Exception ex) {
            throw new TdsException(1, ExceptionText.of(ex));
        }
    }

    public static Object readValueWithNull(PacketReader streamReader, long serverTdsVersion, byte type, Encoder encoding, int maxLength, short dataPrecision, short scale) throws TdsException {
        try {
            switch(type) {
                case typeText:
                case typeImage:
                case typeNText:
                    // For text, image and ntext, the first byte is peeked. A zero means null and
                    // returns at once, with that byte consumed.
                    streamReader.mark();
                    int theByte = streamReader.readUnsignedByte();
                    if (theByte == 0) {
                        return null;
                    }
                    streamReader.reset();
                    // && binds tighter than ||, so this test is (ntext and Integer.MAX_VALUE - 1)
                    // or (text and Integer.MAX_VALUE), matching the lengths that writeTypeInfo
                    // writes. Only then are the text pointer and timestamp skipped; image never
                    // skips them here.
                    if (type == typeNText && maxLength == Integer.MAX_VALUE - 1 || type == typeText && maxLength == Integer.MAX_VALUE) {
                        skipTextPointer(streamReader);
                        skipTextTimestamp(streamReader);
                        break;
                    }
                    break;
                default:
                    break;
            }
            return readValueByType((TdsStreamReader) streamReader, serverTdsVersion, type, encoding, maxLength, dataPrecision, scale);
        } catch (Exception ex) {
            throw new TdsException(1, ExceptionText.of(ex));
        }
    }

    public static TypeInfoBlock readTransactionRequest(PacketReader streamReader, long serverTdsVersion) throws TdsException {
        TypeInfoBlock typeMeta = new TypeInfoBlock();
        // The headers are read outside the try, so their TdsException propagates without being
        // rewrapped.
        typeMeta.headers = readAllHeaders(streamReader);
        try {
            typeMeta.requestType = (short) streamReader.readUnsignedShort();
            // The layout depends on the request type. Type 5 has an isolation level and a name; 9
            // has a name; 0 and 1 have a data blob; and 6 has nothing.
            switch(typeMeta.requestType) {
                case 5:
                    typeMeta.isolationLevel = (byte) streamReader.readUnsignedByte();
                    typeMeta.name = TdsValueReader.readBVarByte(streamReader);
                    break;
                case 7:
                case 8:
                    typeMeta.name = TdsValueReader.readBVarByte(streamReader);
                    typeMeta.flags = (byte) streamReader.readUnsignedByte();
                    // For types 7 and 8, flag bit 0 means an isolation level and a second name
                    // follow, and the second name replaces the first.
                    if ((typeMeta.flags & (1 << 0)) == (1 << 0)) {
                        typeMeta.isolationLevel = (byte) streamReader.readUnsignedByte();
                        typeMeta.name = TdsValueReader.readBVarByte(streamReader);
                    }
                    break;
                case 9:
                    typeMeta.name = TdsValueReader.readBVarByte(streamReader);
                    break;
                case 0:
                case 1:
                    typeMeta.data = TdsValueReader.readUsVarByte(streamReader);
                    break;
                case 6:
                    break;
                default:
                    throw new TdsException(1, ErrorMessages.unknownRequestType(typeMeta.requestType));
            }
        } catch (Exception ex) {
            throw new TdsException(1, ExceptionText.of(ex));
        }
        return typeMeta;
    }

    public static String decodeObfuscatedString(byte[] obfuscatedPassword) throws IOException {
        byte[] valueArray = new byte[obfuscatedPassword.length];
        // Bytes are taken in pairs, so an odd-length array reads past its end and throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < obfuscatedPassword.length; i += 2) {
            byte b1 = (byte) (obfuscatedPassword[i] ^ (byte) 0xa5);
            byte b2 = (byte) (obfuscatedPassword[i + 1] ^ (byte) 0xa5);
            valueArray[i] = (byte) ((b1 & 0x0f) << 4 | (b1 & 0xff) >>> 4);
            valueArray[i + 1] = (byte) ((b2 & 0x0f) << 4 | (b2 & 0xff) >>> 4);
        }
        return PacketReader.decode(valueArray, 0, valueArray.length, Charsets.unicode);
    }

    public static void skipTextPointer(PacketReader streamReader) throws TdsException {
        try {
            // Skips a length byte and then that many bytes, so a pointer of any length is passed
            // over. The form written by writeTextPointer takes 17 bytes.
            int numBytes = streamReader.readUnsignedByte();
            streamReader.skip(numBytes);
        } catch (Exception ex) {
            throw new TdsException(0, ExceptionText.of(ex));
        }
    }

    public static void skipTextTimestamp(PacketReader streamReader) throws TdsException {
        try {
            // Skips the eight bytes written by writeTextTimestamp.
            streamReader.skip(8);
        } catch (Exception ex) {
            throw new TdsException(0, ExceptionText.of(ex));
        }
    }

    private static ColumnMeta newMeta(PacketReader streamReader, byte type, long serverTdsVersion) throws TdsException {
        try {
            ColumnMeta md = new ColumnMeta();
            md.type = type;
            return md;
        } catch (Exception ex) {
            throw new TdsException(1, ExceptionText.of(ex));
        }
    }

    private static ColumnMeta newMetaWithByte(PacketReader streamReader, byte type, long serverTdsVersion) throws TdsException {
        try {
            ColumnMeta md = new ColumnMeta();
            md.type = type;
            md.length = (long) streamReader.readUnsignedByte();
            return md;
        } catch (Exception ex) {
            throw new TdsException(1, ExceptionText.of(ex));
        }
    }

    private static ColumnMeta newMetaWithShort(PacketReader streamReader, byte type, long serverTdsVersion) throws TdsException {
        try {
            ColumnMeta md = new ColumnMeta();
            md.type = type;
            md.length = (long) streamReader.readUnsignedShort();
            return md;
        } catch (Exception ex) {
            throw new TdsException(1, ExceptionText.of(ex));
        }
    }

    private static ColumnMeta newMetaWithInt(PacketReader streamReader, byte type, long serverTdsVersion) throws TdsException {
        try {
            ColumnMeta md = new ColumnMeta();
            md.type = type;
            md.length = (long) streamReader.readInt();
            return md;
        } catch (Exception ex) {
            throw new TdsException(1, ExceptionText.of(ex));
        }
    }

    public static byte timeScaleLength(byte type, byte scale) throws TdsException {
        try {
            // Looks up the byte length for a scale at index max(scale - 1, 0). Example: datetime2
            // at scale 7 gives datetime2NLengths[6] = 8, and scale 0 gives the same as scale 1. A
            // scale above 7 indexes past the end of the seven-entry tables and fails.
            byte result = 0;
            switch(type) {
                case typeTimeN:
                    result = (byte) NullLengths.timeNLengths[Math.max(scale - 1, 0)];
                    break;
                case typeDateTime2N:
                    result = (byte) NullLengths.datetime2NLengths[Math.max(scale - 1, 0)];
                    break;
                case typeDateTimeOffsetN:
                    result = (byte) NullLengths.datetimeOffsetNLengths[Math.max(scale - 1, 0)];
                    break;
                default:
                    throw new TdsException(1, ErrorMessages.unknownDataType(type));
            }
            return result;
        } catch (Exception ex) {
            // Every failure, including the unknown-type exception thrown above, is replaced by a
            // single invalidValue message, so callers never receive unknownDataType from this
            // method.
            throw new TdsException(1, ErrorMessages.invalidValue("TIMENTYPE/DATETIME2NTYPE/DATETIMEOFFSETNTYPE"));
        }
    }

    /**
     *  Obfuscates a LOGIN7 password: each char is XORed with 0x5A5A and
     *  the nibbles of each of its bytes are swapped.
     */
    private static String obfuscateString(String originalText) {
        // 23130 is 0x5A5A.
        int xorChar = 23130;
        int strLen = originalText.length();
        char[] chars = new char[strLen];
        for (int i = 0; i < strLen; i++) {
            char word = (char) (originalText.charAt(i) ^ xorChar);
            // The masks keep each shifted nibble inside its own byte, so the two bytes of the char
            // are swapped independently. Example: 'A' (0x0041) XORs to 0x5A1B, and swapping its
            // nibbles gives 0xA5B1.
            chars[i] = (char) ((word >>> 4 & 0x0f0f) | (word << 4 & 0xf0f0));
        }
        return new String(chars);
    }
}
