/*
 * Runs a two-step digest challenge and response over a single codec that every instance shares.
 * The first processChallenge call reads charset, qop, algorithm, realm, nonce and opaque from the
 * server's challenge, and may make a cnonce. The second call keeps the server's rspauth value.
 * buildResponse uses the stored fields to hash A1, then A2, then the combined response, and writes
 * the reply string. When the inherited encodingType is not -1, the challenge is decoded before
 * parsing and the finished reply is encoded.
 */
package SelroTo;

import java.util.Vector;

class DigestMd5Auth extends SaslMechanism {

  private static final byte[] colonBytes = { ':' };

  /**
   * Static and shared by all instances, so every encode and decode goes through the same mutable
   * object; strict mode is turned off once when the class loads.
   */
  private static Codec codec = null;

  static {
    codec = new Codec();
    codec.setStrictMode(false);
  }

  private static String decodeText(int mode, String value,
      String charset) {
    return decodeToString(mode, StringUtils.toBytes(value, charset),
        charset);
  }

  private static String decodeToString(int mode, byte[] bytes, String charset) {
    return StringUtils.fromBytes(decode(mode, bytes), charset);
  }

  private static byte[] decode(int mode, byte[] bytes) {
    // Setting the mode, setting the data, running the codec and reading the output are separate
    // calls on shared state, so the lock keeps another thread from switching the mode or data
    // between them.
    synchronized (codec) {
      codec.setMode(mode);

      codec.setEncodedData(bytes);

      codec.decode();
      return codec.getDecodedData();
    }
  }

  private static String encodeToString(int mode, byte[] bytes,
      String charset) {
    return StringUtils.fromBytes(encode(mode, bytes), charset);
  }

  private static byte[] encode(int mode, byte[] bytes) {
    synchronized (codec) {
      codec.setMode(mode);

      codec.setData(bytes);

      codec.encode();
      return codec.getEncodedData();
    }
  }

  private static byte[] hexEncode(byte[] data) {
    return encode(8, data);
  }

  private static byte[] hashWithType(int mode, byte[] data) {
    return encode(mode, data);
  }

  /**
   * Counts the challenges processed: 1 reads the challenge parameters, 2 reads rspauth, and any
   * later value only increments.
   */
  private int step = 1;

  private String method = "AUTHENTICATE";
  private String digestUri = "";
  private String realm = "";
  private String nonce = "";
  private String opaque = "";
  private String algorithm = "MD5";
  private String qop = "";
  private String cnonce = "";
  private String charset = "utf-8";
  /**
   * Sent as the nc value and incremented after each buildResponse, so successive responses carry
   * 1, 2, 3; setCnonce puts it back to 1.
   */
  private int nonceCount = 1;
  private String zeroHashHex = "00000000000000000000000000000000";
  private String rspAuth = "";

  public String getRspAuth() {
    return rspAuth;
  }

  public void setCnonce(String value) {
    this.cnonce = value;
    this.nonceCount = 1;
  }
  public void setDigestUri( String digestUri)
  {
      this.digestUri = digestUri;
  }

  public void processChallenge(String challenge) {
    // An empty challenge returns before step is incremented, so it does not use up a step.
    if (challenge.length() == 0) {
      return;
    }

    if (encodingType != -1)
      challenge = decodeText(encodingType, challenge, charset);
    Vector params = ParameterParser.parse(challenge, ',');

    if (this.step == 1) {
      this.charset = ParameterParser.getValue(params, "charset");
      if (this.charset.length() == 0) {
        this.charset = "utf-8";
      }
      this.qop = ParameterParser.getValue(params, "qop");
      this.algorithm = ParameterParser.getValue(params, "algorithm");
      if (this.algorithm.length() == 0) {
        this.algorithm = "MD5";
      }
      this.realm = ParameterParser.getValue(params, "realm");
      this.nonce = ParameterParser.getValue(params, "nonce");
      this.opaque = ParameterParser.getValue(params, "opaque");

      // Keeps only the first entry that is exactly auth or auth-int; for example
      // auth-conf,auth-int,auth gives auth-int, and a list with neither leaves qop empty.
      if (this.qop.length() > 0) {
        String[] qopValues = StringUtils.split(this.qop, ",", true);
        this.qop = "";
        for (int i = 0; i < qopValues.length; i++)
          if ((qopValues[i].equals("auth")) || (qopValues[i].equals("auth-int"))) {
            this.qop = qopValues[i];
            break;
          }
      }

      // A cnonce is made only when a qop was chosen and the current cnonce does not start with
      // "*". It hashes the challenge fields plus the current time, so each challenge gives a new
      // value. A "*"-prefixed value set by a caller is kept, and buildResponse drops the star.
      if ((this.qop.length() > 0) && (!this.cnonce.startsWith("*"))) {
        ByteBuilder buf = new ByteBuilder();
        buf.setCharset(this.charset);
        buf.appendText(this.qop);
        buf.appendText(this.algorithm);
        buf.appendText(this.realm);
        buf.appendText(this.nonce);
        buf.appendText(this.opaque);
        buf.appendLong(System.currentTimeMillis());
        setCnonce(encodeToString(1, hashWithType(6,
                buf.getBytes()), this.charset));
      }
    } else if (this.step == 2) {
      this.rspAuth = ParameterParser.getValue(params, "rspauth");
    }
    this.step += 1;
  }

  public String buildResponse(String username, String password,
      String authzid) {
    String cnonce = this.cnonce.startsWith("*") ? this.cnonce.substring(1)
        : this.cnonce;

    // The counter goes in as a 4-byte value and its encoded form is used both in the hash input
    // and in the nc field.
    byte[] nonceCountHex = encode(8,
        StringUtils.intToBytes(this.nonceCount++, 4));
    int type;
    // Names that start with MD5 in any case, md5-sess included, select mode 6; any other algorithm
    // passes -1 to the codec.
    if (this.algorithm.toUpperCase().startsWith("MD5"))
      type = 6;
    else {
      type = -1;
    }
    ByteBuilder buf = new ByteBuilder();

    buf.setCharset(this.charset);

    // A1 is username:realm:password. For md5-sess that text is hashed and then extended with
    // :nonce:cnonce, plus :authzid when one is given.
    buf.appendText(username);
    buf.appendBytes(colonBytes);
    buf.appendText(this.realm);
    buf.appendBytes(colonBytes);
    buf.appendText(password);
    if (this.algorithm.equalsIgnoreCase("md5-sess")) {
      buf.resetBytes(hashWithType(type, buf.getBytes()));
      buf.appendBytes(colonBytes);
      buf.appendText(this.nonce);
      buf.appendBytes(colonBytes);
      buf.appendText(cnonce);
      if ((authzid != null) && (authzid.length() > 0)) {
        buf.appendBytes(colonBytes);
        buf.appendText(authzid);
      }
    }

    byte[] a1 = buf.getBytes();

    // A2 is method:digestUri; for qop auth-int or auth-conf it is extended with a colon and
    // zeroHashHex.
    buf.resetText(this.method);
    buf.appendBytes(colonBytes);
    buf.appendText(this.digestUri);
    if ((this.qop.equalsIgnoreCase("auth-int")) || (this.qop.equalsIgnoreCase("auth-conf"))) {
      buf.appendBytes(colonBytes);
      buf.appendText(this.zeroHashHex);
    }

    byte[] a2 = buf.getBytes();

    // The response is the encoded hash of encoded-hash(A1):nonce:nc:cnonce:qop:encoded-hash(A2).
    buf.resetBytes(hexEncode(hashWithType(type, a1)));
    buf.appendBytes(colonBytes);
    buf.appendText(this.nonce);
    buf.appendBytes(colonBytes);
    buf.appendBytes(nonceCountHex);
    buf.appendBytes(colonBytes);
    buf.appendText(cnonce);
    buf.appendBytes(colonBytes);
    buf.appendText(this.qop);
    buf.appendBytes(colonBytes);
    buf.appendBytes(hexEncode(hashWithType(type, a2)));

    byte[] response = hexEncode(hashWithType(type, buf
        .getBytes()));

    buf.resetText("username=\"" + username + '"');
    buf.appendText(",realm=\"" + this.realm + '"');
    buf.appendText(",nonce=\"" + this.nonce + '"');
    buf.appendText(",cnonce=\"" + cnonce + '"');
    buf.appendText(",nc=").appendBytes(nonceCountHex);
    // qop and digest-uri are added only when non-empty, so a challenge without qop gives a reply
    // with no qop field.
    if (this.qop.length() > 0)
      buf.appendText(",qop=" + this.qop);
    if (this.digestUri.length() > 0)
        buf.appendText(",digest-uri=\"" + this.digestUri + '"');
    buf.appendText(",response=").appendBytes(response);
    // The authorization id goes where A1 holds it.
    if (this.algorithm.equalsIgnoreCase("md5-sess") && (authzid != null) && (authzid.length() > 0))
      buf.appendText(",authzid=\"" + authzid + '"');
    buf.appendText(",charset=" + this.charset);
    if (encodingType != -1) {
      buf.resetBytes(encode(encodingType, buf.getBytes()));
    }

    return buf.toString();
  }
}
