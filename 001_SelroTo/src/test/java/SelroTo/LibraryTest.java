/*
 * Tests the package's hashing, key derivation, DER key parsing, DIGEST-MD5, deflate code-length
 * encoding, packet codec, regex and word-joining helpers. Hash and derivation results are compared
 * with the JDK's MessageDigest and Mac, or with BouncyCastle's PKCS12 generator, where one exists,
 * and with fixed hex values otherwise. Each test builds its own objects and shares only the HEX
 * formatter and the bytes of "abc".
 */
package SelroTo;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.generators.PKCS12ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.util.DigestFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;

/** The library calls of the package, checked against published vectors and the JDK's digests. */
class LibraryTest {
  static final HexFormat HEX = HexFormat.of();
  static final byte[] ABC = "abc".getBytes();

  static byte[] jdk(String name, byte[] data) throws Exception {
    return MessageDigest.getInstance(name).digest(data);
  }

  @Test
  void combinedDigestIsMd5ThenSha1() throws Exception {
    byte[] data = new byte[300];
    Arrays.fill(data, (byte) 7);
    byte[] hash = new CombinedDigest().computeHash(data);
    // The 36 bytes are the 16-byte MD5 digest followed by the 20-byte SHA-1 digest of the same
    // input.
    assertEquals(36, hash.length);
    assertArrayEquals(jdk("MD5", data), Arrays.copyOf(hash, 16));
    assertArrayEquals(jdk("SHA-1", data), Arrays.copyOfRange(hash, 16, 36));
    // A null input buffer is refused with NullArgumentException even when the count is 0.
    assertThrows(NullArgumentException.class, () -> new CombinedDigest().transformBlock(null, 0, 0, null, 0));
  }

  @Test
  void truncatedSha512() throws Exception {
    assertEquals("4634270f707b6a54daae7530460842e20e37ed265ceee9a43e8924aa",
        HEX.formatHex(new HashDigest().computeHash(ABC)));
    assertEquals("53048e2681941ef99b2e29b76b4c7dabe4c2d0c634fc6d46e0e2f13107e7af23",
        HEX.formatHex(new LongStateHash().computeHash(ABC)));
    byte[] data = new byte[1000];
    for (DigestBase d : new DigestBase[] {new HashDigest(), new LongStateHash()}) {
      // The state is cloned after 600 bytes. The copy, finished with the last 400, must equal the
      // hash of all 1000 bytes, while the original, finished with nothing, must equal the hash of
      // the first 600, so the clone shares no state with its source.
      d.transformBlock(data, 0, 600, null, 0);
      DigestBase copy = (DigestBase) d.clone();
      copy.transformFinalBlock(data, 600, 400);
      d.transformFinalBlock(data, 0, 0);
      String name = d instanceof HashDigest ? "SHA-512/224" : "SHA-512/256";
      assertArrayEquals(jdk(name, data), copy.getHash());
      assertArrayEquals(jdk(name, Arrays.copyOf(data, 600)), d.getHash());
    }
  }

  @Test
  void hmacByName() throws Exception {
    assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843", HEX.formatHex(
        KeyedHash.create("SHA256", "Jefe".getBytes()).computeHash("what do ya want for nothing?".getBytes())));
    byte[] key20 = new byte[20];
    Arrays.fill(key20, (byte) 0x0b);
    assertEquals("24cb4bd67d20fc1a5d2ed7732dcc39377f0a5668",
        HEX.formatHex(KeyedHash.create("ripemd160", key20).computeHash("Hi There".getBytes())));
    byte[] data = new byte[200];
    Arrays.fill(data, (byte) 0xdd);
    for (String name : new String[] {"SHA1", "SHA224", "SHA256", "SHA384", "SHA512", "MD5", "RIPEMD160"}) {
      // The 131-byte key is longer than the 64- or 128-byte block of every hash listed, so it
      // covers the HMAC path that hashes the key first. The 20-byte key is used as it is.
      for (byte[] key : new byte[][] {key20, new byte[131]}) {
        // RIPEMD-160 HMAC comes from the BouncyCastle provider; the other algorithms come from the
        // JDK under their Hmac names.
        javax.crypto.Mac mac = name.equals("RIPEMD160")
            ? javax.crypto.Mac.getInstance("HmacRIPEMD160", new BouncyCastleProvider())
            : javax.crypto.Mac.getInstance("Hmac" + name);
        mac.init(new SecretKeySpec(key, "HMAC"));
        // Names are given without the Hmac prefix, and "ripemd160" above shows the lookup accepts
        // lower case.
        assertArrayEquals(mac.doFinal(data), KeyedHash.create(name, key).computeHash(data), name);
      }
    }
    KeyedHash hmac = KeyedHash.create("SHA1", key20);
    hmac.transformBlock(data, 0, 10, null, 0);
    // Once data has been fed, changing the key is refused, and an unknown hash name fails at
    // create.
    assertThrows(CryptoException.class, () -> hmac.setKey(key20));
    assertThrows(CryptoException.class, () -> KeyedHash.create("SHA3", key20));
  }

  static byte[] bcPkcs12(String hash, byte[] salt, String password, int iterations, int id, int length) {
    PKCS12ParametersGenerator g = new PKCS12ParametersGenerator(
        hash.equals("MD5") ? DigestFactory.createMD5() : hash.equals("SHA512") ? DigestFactory.createSHA512() : DigestFactory.createSHA256());
    g.init(PBEParametersGenerator.PKCS12PasswordToBytes(password.toCharArray()), salt, iterations);
    // id 1 asks BouncyCastle for a key, 2 for an IV and 3 for a MAC key, matching deriveKey,
    // deriveIv and deriveMac. Lengths are given in bytes and converted to bits.
    if (id == 1) return ((KeyParameter) g.generateDerivedParameters(length * 8)).getKey();
    if (id == 2) return ((ParametersWithIV) g.generateDerivedParameters(0, length * 8)).getIV();
    return ((KeyParameter) g.generateDerivedMacParameters(length * 8)).getKey();
  }

  @Test
  void pkcs12KeyIvAndMac() throws Exception {
    byte[] salt = HEX.parseHex("0a58cf64530d823f");
    byte[] longSalt = new byte[70];
    Arrays.fill(longSalt, (byte) 0x35);
    for (String hash : new String[] {"MD5", "SHA256", "SHA512"}) {
      for (String password : new String[] {"smeg", ""}) {
        // The empty password is paired with a 70-byte salt, longer than the 64-byte block of MD5
        // and SHA-256, so salt spanning blocks is covered too.
        byte[] s = password.isEmpty() ? longSalt : salt;
        Pkcs12KeyGenerator g = new Pkcs12KeyGenerator();
        // MD5 is left as the generator's default hash, so it is never set by name.
        if (!hash.equals("MD5")) g.setHashName(hash);
        g.setPassword(password);
        g.setSalt(s);
        // Each derivation uses its own iteration count and length: 3 iterations for a 40-byte key,
        // 1 for an 8-byte IV, and 2 for a 20-byte MAC key.
        assertArrayEquals(bcPkcs12(hash, s, password, 3, 1, 40), g.deriveKey(3, 40), hash);
        assertArrayEquals(bcPkcs12(hash, s, password, 1, 2, 8), g.deriveIv(1, 8));
        assertArrayEquals(bcPkcs12(hash, s, password, 2, 3, 20), g.deriveMac(2, 20));
      }
    }
  }

  static byte[] der(int tag, byte[]... parts) {
    byte[] body = new byte[0];
    for (byte[] p : parts) {
      body = Arrays.copyOf(body, body.length + p.length);
      System.arraycopy(p, 0, body, body.length - p.length, p.length);
    }
    // Lengths under 128 use one byte. Longer ones use 0x82 and two length bytes, so a 129-byte
    // body gets tag, 0x82, 0x00, 0x81.
    byte[] head = body.length < 128 ? new byte[] {(byte) tag, (byte) body.length}
        : new byte[] {(byte) tag, (byte) 0x82, (byte) (body.length >> 8), (byte) body.length};
    byte[] all = Arrays.copyOf(head, head.length + body.length);
    System.arraycopy(body, 0, all, head.length, body.length);
    return all;
  }

  @Test
  void encryptedKeyParams() throws Exception {
    // 2^1023 + 10 has its top bit set in 128 bytes, so toByteArray adds a zero byte and the
    // INTEGER body is 129 bytes, which needs the long length form. 0x80 likewise encodes as 00 80.
    BigInteger big = BigInteger.ONE.shiftLeft(1023).add(BigInteger.TEN);
    BigInteger[] v = {big, BigInteger.valueOf(0x80), BigInteger.valueOf(2), BigInteger.valueOf(300), BigInteger.ONE};
    // A SEQUENCE of a zero INTEGER followed by the five values, which must come back as value1 to
    // value5 in order.
    byte[] key = der(0x30, der(2, new byte[] {0}), der(2, v[0].toByteArray()), der(2, v[1].toByteArray()),
        der(2, v[2].toByteArray()), der(2, v[3].toByteArray()), der(2, v[4].toByteArray()));
    EncryptedKeyParams p = new EncryptedKeyParams(key, "pw");
    assertArrayEquals(v, new BigInteger[] {p.value1, p.value2, p.value3, p.value4, p.value5});
    assertEquals("pw", p.password);
    // A key cut short by one byte and a malformed header both report code 280 with the
    // incorrect-password message.
    for (byte[] bad : new byte[][] {Arrays.copyOf(key, key.length - 1), HEX.parseHex("30ff0102")}) {
      ConnectorException e = assertThrows(ConnectorException.class, () -> new EncryptedKeyParams(bad, "x"));
      assertEquals(280, e.getCode());
      assertEquals("Error decoding key: password was incorrect.", e.getMessage());
    }
  }

  static final String CHALLENGE =
      "realm=\"elwood.innosoft.com\",nonce=\"OA6MG9tEQGm2hh\",qop=\"auth\",algorithm=md5-sess,charset=utf-8";

  @Test
  void digestMd5Rfc2831() {
    DigestMd5Auth auth = new DigestMd5Auth();
    auth.setCnonce("*OA6MHXh6VqTrRk");
    auth.setDigestUri("imap/elwood.innosoft.com");
    auth.processChallenge(CHALLENGE);
    String response = auth.buildResponse("chris", "secret", null);
    // The expected fields come in this order: username, realm, nonce, the cnonce without its star,
    // nc=00000001, unquoted qop, and digest-uri. The realm and nonce are taken from the challenge.
    assertTrue(response.startsWith("username=\"chris\",realm=\"elwood.innosoft.com\",nonce=\"OA6MG9tEQGm2hh\","
        + "cnonce=\"OA6MHXh6VqTrRk\",nc=00000001,qop=auth,digest-uri=\"imap/elwood.innosoft.com\","), response);
    assertTrue(response.endsWith(",response=d388dad90d4bbd760a152321f2143af7,charset=utf-8"), response);
    // A later challenge carrying only rspauth is stored for getRspAuth.
    auth.processChallenge("rspauth=ea40f60335c427b5527b84dbabcdfffd");
    assertEquals("ea40f60335c427b5527b84dbabcdfffd", auth.getRspAuth());
    // Without the leading "*" the client makes its own cnonce, the Base64 of an MD5.
    DigestMd5Auth own = new DigestMd5Auth();
    own.setCnonce("OA6MHXh6VqTrRk");
    own.processChallenge(CHALLENGE);
    // 22 Base64 characters plus == encode 16 bytes, the size of an MD5 digest.
    assertTrue(own.buildResponse("chris", "secret", null).matches(".*,cnonce=\"[A-Za-z0-9+/]{22}==\",.*"));
    // The authorization id hashed into A1 is sent; a challenge without charset keeps UTF-8.
    DigestMd5Auth plain = new DigestMd5Auth();
    plain.setCnonce("*OA6MHXh6VqTrRk");
    plain.processChallenge(CHALLENGE.replace(",charset=utf-8", ""));
    assertTrue(plain.buildResponse("chris", "secret", "admin").endsWith(",authzid=\"admin\",charset=utf-8"));
  }

  @Test
  void deflateCodeLengths() {
    // The lengths are five 3s, twenty 0s, a 2, four 0s, two 4s and two trailing 0s.
    byte[] list = {3, 3, 3, 3, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 4, 4, 0, 0};
    CodeLengthEncoder enc = new CodeLengthEncoder(list.length, 15);
    enc.lengths = list;
    enc.encode();
    // The first 3 is sent as it is and the next four as 16 with extra 1 (4 - 3). The twenty zeros
    // become 18 with extra 9 (20 - 11), and the four zeros become 17 with extra 1 (4 - 3). The two
    // trailing zeros produce no code.
    assertArrayEquals(new byte[] {3, 16, 18, 2, 17, 4, 4}, Arrays.copyOf(enc.codes, enc.size));
    Huffman h = new Huffman(19, 7);
    enc.countFrequencies(h);
    // Each of the two 4s is sent as a plain code, hence frequency 2.
    assertEquals(2, h.frequencies[4]);
    // Canonical codes: 3=00 16=01 18=10 2=110 4=1110 17=1111; extra bits 1 (2 bits), 9 (7), 1 (3).
    h.lengths[3] = h.lengths[16] = h.lengths[18] = 2;
    h.lengths[2] = 3;
    h.lengths[4] = h.lengths[17] = 4;
    BitWriter out = new BitWriter();
    enc.writeTo(out, h);
    StringBuilder bits = new StringBuilder();
    for (byte b : out.toByteArray())
      for (int i = 0; i < 8; i++) bits.append((b >> i) & 1);
    // Bits are taken low bit first from each byte, so 9 in 7 bits reads 1001000. The 33 bits are
    // padded with seven zeros to five bytes.
    assertEquals("00" + "01" + "10" + "10" + "1001000" + "110" + "1111" + "100" + "1110" + "1110" + "0000000", bits.toString());
    CodeLengthEncoder zeros = new CodeLengthEncoder(5, 15);
    zeros.encode();
    // With no lengths assigned, encode still emits exactly one code, 0.
    assertEquals(1, zeros.size);
    assertEquals(0, zeros.codes[0]);
  }

  @Test
  void packetCodecRoundTrip() throws Exception {
    PacketCodec codec = new PacketCodec();
    codec.headerCodec.type = 4;
    codec.headerCodec.sequence = 200;
    codec.bodyCodec.data = "hello".getBytes();
    PacketBuffer buffer = new PacketBuffer();
    codec.encode(buffer);
    // A 5-byte body encodes to a buffer of length 48 with count 8, and decoding it leaves the
    // count unchanged.
    assertEquals(48, buffer.getLength());
    assertEquals(8, buffer.getCount());
    PacketCodec back = new PacketCodec();
    back.decode(buffer);
    assertEquals(4, back.headerCodec.type);
    assertEquals(200, back.headerCodec.sequence);
    assertEquals("hello", new String(back.bodyCodec.data));
    assertEquals(8, buffer.getCount());
    codec.bodyCodec.data = new byte[50];
    // Encode refuses a 50-byte body. Decode fails on an empty buffer, on the good buffer with one
    // byte appended, and on a three-byte buffer.
    assertThrows(ExceptionText.class, () -> codec.encode(new PacketBuffer()));
    assertThrows(ExceptionText.class, () -> back.decode(new PacketBuffer()));
    buffer.append(new byte[1]);
    assertThrows(ExceptionText.class, () -> back.decode(buffer));
    PacketBuffer shortBody = new PacketBuffer();
    shortBody.append(new byte[] {1, 2, 9});
    assertThrows(ExceptionText.class, () -> back.decode(shortBody));
  }

  @Test
  void regexOptionsAndReplace() {
    // As these assertions show, option 1 lets . match a newline and 2 lets ^ and $ match around a
    // line break, but 3 does not. Option 4 ignores case, and matches needs the whole input.
    assertTrue(new RegexMatcher("a.b", 1).matches("a\nb"));
    assertFalse(new RegexMatcher("a.b").matches("a\nb"));
    assertTrue(new RegexMatcher("^b$", 2).matcher("a\nb").find());
    assertFalse(new RegexMatcher("^b$", 3).matcher("a\nb").find());
    assertTrue(new RegexMatcher("abc", 4).matches("ABC"));
    assertFalse(new RegexMatcher("b").matches("abc"));
    assertEquals("a#b2", RegexMatcher.replaceFirstMatch("a1b2", "\\d", "#"));
    String input = "abc";
    // When nothing matches, the same String instance comes back.
    assertSame(input, RegexMatcher.replaceFirstMatch(input, "\\d", "#"));
  }

  @Test
  void valueTextPair() {
    ValueTextPair pair = new ValueTextPair("abc", "");
    pair.appendWord("a");
    pair.appendWord("b");
    // appendWord puts a space before each word after the first unless given false, so c joins b
    // and d gets a space, giving "a bc d".
    pair.appendWord("c", false);
    pair.appendWord("d", true);
    assertEquals("a bc d", pair.getText());
    // equalsValue compares the whole value abc, ignoring case.
    assertTrue(pair.equalsValue("ABC"));
    assertFalse(pair.equalsValue("ab"));
  }
}
