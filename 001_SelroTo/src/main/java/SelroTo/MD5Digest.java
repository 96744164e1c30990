package SelroTo;

/** The MD5 hash algorithm. */
public class MD5Digest extends BaseDigest.Jdk {
  public MD5Digest() throws DigestException {
    super("MD5");
  }
}
