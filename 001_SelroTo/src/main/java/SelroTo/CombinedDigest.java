/*
 * Hashes the same input with MD5 and SHA-1 and joins the two results into one. update feeds each
 * slice to both inner digests; doFinal finishes both and copies the MD5 hash first, then the SHA-1
 * hash right after it. init creates the inner digests, and the constructor calls it before any
 * use.
 */
package SelroTo;

/**
 * A Digest which combines the result of MD5, SHA1 to generate a Md5Sha1 Hash.
 */
public class CombinedDigest
        extends BaseDigest
{
    private BaseDigest md5Digest;
    private BaseDigest sha1Digest;

    public CombinedDigest()
    {
        // 288 bits is MD5's 128 plus SHA-1's 160, so the result is 36 bytes.
        hashSizeBits = 288;
        try
        {
            init();
        }
        catch (Exception e)
        {
            // initialization errors are ignored
        }
    }

    @Override
    protected void update(byte[] input, int offset, int len)
            throws DigestException
    {
        if (input == null)
        {
            throw new NullArgumentException("data");
        }
        md5Digest.transformBlock(input, offset, len, input, offset);
        sha1Digest.transformBlock(input, offset, len, input, offset);
    }


    @Override
    protected byte[] doFinal()
            throws DigestException
    {
        md5Digest.transformFinalBlock(Constants.EMPTY_BYTES, 0, 0);

        sha1Digest.transformFinalBlock(Constants.EMPTY_BYTES, 0, 0);

        byte[] md5Hash = md5Digest.getHash();
        byte[] sha1Hash = sha1Digest.getHash();

        hashValue = new byte[hashSizeBits / 8];  //md5 + sha1

        System.arraycopy(md5Hash, 0, hashValue, 0, md5Hash.length);
        System.arraycopy(sha1Hash, 0, hashValue, md5Hash.length, sha1Hash.length);

        return hashValue;
    }


    @Override
    public void init()
            throws DigestException {
        md5Digest = new MD5Digest();
        sha1Digest = create("SHA1");
    }
}
