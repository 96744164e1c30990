package SelroTo;

/**
 * This class implements the pkcs-12 key derivation functions for MAC, IV and encryption keys.
 */
public class Pkcs12KeyGenerator
{
    /**
     * Digest algorithm we use in key generation functions.
     */
    private String hashName = "MD5";

    /**
     * Raw password string.
     */
    private String password = "";

    /**
     * Raw salt bytes.
     */
    private byte[] salt = new byte[0];

    /**
     * Sets the algorithm used for hashing.
     *
     * @param newHashName The algorithm.
     */
    public void setHashName(String newHashName)
    {
        this.hashName = newHashName;
    }

    /**
     * Sets the password.
     *
     * @param newPassword The new password string.
     */
    public void setPassword(String newPassword)
    {
        this.password = newPassword;
    }

    /**
     * Sets the salt value.
     *
     * @param newSalt The new salt.
     */
    public void setSalt(byte[] newSalt)
    {
        this.salt = newSalt;
    }

    /**
     * Derives a key with the given iteration counter and length.
     *
     * @param iterCount    The iteration counter.
     * @param outputLength The length in bytes.
     *
     * @return The derived key.
     *
     * @throws Exception Upon any error.
     */
    public byte[] deriveKey(int iterCount, int outputLength) throws Exception
    {
        // id is 1 for keys.
        byte[] id = new byte[64];
        for (int i = 0; i < id.length; i++)
        {
            id[i] = 1;
        }

        return pkcs12Derive(iterCount, id, outputLength);
    }

    /**
     * Derives an IV value with the given iteration count and length.
     *
     * @param iterCount    The iteration counter.
     * @param outputLength The length in bytes.
     *
     * @return The derived IV.
     *
     * @throws Exception Upon any error.
     */
    public byte[] deriveIv(int iterCount, int outputLength) throws Exception
    {
        // id is 2 for IVs.
        byte[] id = new byte[64];
        for (int i = 0; i < id.length; i++)
        {
            id[i] = 2;
        }

        return pkcs12Derive(iterCount, id, outputLength);
    }

    /**
     * Derives a MAC value with the given iteration count and length.
     *
     * @param iterCount    The iteration counter.
     * @param outputLength The length in bytes.
     *
     * @return The derived MAC key.
     *
     * @throws Exception Upon any error.
     */
    public byte[] deriveMac(int iterCount, int outputLength) throws Exception
    {
        // id is 3 for MACs.
        byte[] id = new byte[64];
        for (int i = 0; i < id.length; i++)
        {
            id[i] = 3;
        }

        return pkcs12Derive(iterCount, id, outputLength);
    }

    /**
     * Internal method for key derivation.
     *
     * @param iterCount    The iteration counter.
     * @param id           The [KEY, IV, MAC] identifier block.
     * @param outputLength The length in bytes.
     *
     * @return The derived key/IV/MAC.
     *
     * @throws Exception Upon any error.
     */
    private byte[] pkcs12Derive(int iterCount, byte[] id, int outputLength) throws Exception
    {
        // Process salt and password.
        BaseDigest digest = BaseDigest.create(hashName);
        // A 160-bit hash, for example, gives 20 bytes per derived block.
        int uLength = digest.getHashSize() / 8; // octets, not bits.
        // The block size: 128 octets for SHA-384 and SHA-512, 64 for the other hashes.
        int v = uLength > 32 ? 128 : 64;

        byte[] s = null;
        if ((salt != null) && (salt.length != 0))
        {
            // Repeat the salt to fill whole v-octet blocks.
            int length = v * ((int)Math.ceil((double)salt.length / (double)v));
            // With v = 64, a 20-byte salt fills one 64-byte block, and a 70-byte salt is repeated
            // out to 128 bytes.
            s = new byte[length];
            for (int i = 0; i < s.length; i++)
            {
                s[i] = salt[i % salt.length];
            }
        }
        else
        {
            // A null or empty salt contributes nothing to I.
            s = Constants.EMPTY_BYTES;
        }

        byte[] p = null;
        // "ab" becomes 00 61 00 62 00 00, which is then repeated out to v bytes.
        byte[] tmp = toBmpPassword();
        if ((tmp != null) && (tmp.length != 0))
        {
            // Same block filling as for the salt.
            int length = v * ((int)Math.ceil((double)tmp.length / (double)v));
            p = new byte[length];
            for (int i = 0; i < p.length; i++)
            {
                p[i] = tmp[i % tmp.length];
            }
        }
        else
        {
            p = Constants.EMPTY_BYTES;
        }

        // Must handle salt and password together.
        ByteBuilder builder = new ByteBuilder();
        builder.appendBytes(s);
        builder.appendBytes(p);
        byte[] i = builder.getBytes();

        // Number of hash blocks needed.
        int c = (int)Math.ceil((double)outputLength / (double)uLength);

        // Run the algorithm once per hash block.
        byte[] derivedKey = Constants.EMPTY_BYTES; // initial assignment
        // outputLength 24 with 20-byte blocks needs 2 passes, giving 40 bytes of which the first
        // 24 are returned. An outputLength of 0 runs no pass and returns an empty array.
        for (int start = 0; start < c; start++)
        {
            // A1: A2 = hash iteration of (id||i).
            digest.reset();
            // The 64-octet id block is hashed v / 64 times to give the v octets of D.
            for (int n = 0; n < v / 64; n++)
                digest.transformBlock(id, 0, id.length, id, 0); // reuse <id> array's space
            digest.transformFinalBlock(i, 0, i.length);
            var a = digest.getHash();
            // An iterCount of 0 or 1 leaves A as the single first hash.
            for (int round = 1; round < iterCount; round++)
            {
                digest.reset();
                a = digest.computeHash(a);
            }

            // B1: Create B from A2.
            byte[] b = new byte[v];
            for (int x = 0; x < b.length; x++)
            {
                // A is repeated to v bytes, so with v = 64 a 20-byte A fills B with three full
                // copies plus four bytes.
                b[x] = a[x % a.length];
            }

            // Add B + 1 to each v-octet block of I.
            for (int x = 0; x < i.length / v; x++)
            {
                // carry starts at 1 to supply the "+ 1" of B + 1. Bytes are added from the last
                // one upward, and the carry out of the first byte is dropped, so each block wraps
                // modulo 2^(8v).
                int carry = 1;
                for (int k = v - 1; k >= 0; k--)
                {
                    int Ivk = ((i[x * v + k] & 0xff) + (b[k] & 0xff) + carry);
                    // For example, 0xFF + 0x01 + 1 = 0x101: the byte keeps 0x01 and carry becomes
                    // 1.
                    carry = Ivk >> 8;
                    i[x * v + k] = (byte)Ivk;
                }
            }

            // Concatenate the derived keys and continue with the loop.
            byte[] cat = Bytes.copyOf(derivedKey);
            derivedKey = new byte[cat.length + a.length];
            System.arraycopy(cat, 0, derivedKey, 0, cat.length);
            System.arraycopy(a, 0, derivedKey, cat.length, a.length);
        }
        // Return it.
        ByteBuilder result = new ByteBuilder();
        result.appendBytes(derivedKey);
        // Surplus bytes from the last block are discarded.
        return result.subArray(0, outputLength);
    }

    /**
     * Converts the password to BMP.
     *
     * @return The password string in BMP format.
     *
     * @throws Exception Upon encoding errors.
     */
    private byte[] toBmpPassword()
            throws Exception
    {
        // An empty password yields no bytes at all, not even the terminator.
        if (password.length() == 0)
        {
            return Constants.EMPTY_BYTES;
        }

        // The array is zero-filled, so the password ends with a two-byte terminator.
        byte[] data = new byte[(password.length() + 1) * 2];
        byte[] utf16 = password.getBytes("UTF-16BE");
        System.arraycopy(utf16, 0, data, 0, utf16.length);

        return data;
    }
}
