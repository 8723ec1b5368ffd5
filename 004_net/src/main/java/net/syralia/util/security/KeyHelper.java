package net.syralia.util.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class KeyHelper {

    /**
     * The digest is requested from this named provider. If it is not available, getStratifiedKey
     * throws a RuntimeException.
     */
    private static final String DIGEST="MD5";
    private static final String DIGEST_PROV="SUN";

    /**
     * Convert a byte to a two-digit hex string.
     */
    public static String hexByte(byte b) {
        // A negative byte is sign-extended to eight hex digits, so only the last two are kept. For
        // example, (byte)0xAB gives "ffffffab", which becomes "ab".
        String ret = Integer.toHexString((int)b);
        if (ret.length()==1) {
            ret = "0"+ret;
        } else if (ret.length() > 2) {
            ret = ret.substring(ret.length()-2);
        }
        return ret;
    }

    /**
     * Convert a byte array to a hex string.
     */
    public static String hexBytes(byte[] b) {
        String str = "";
        if (b != null) {
            for (int i = 0; i < b.length; i++) {
                str += hexByte(b[i]);
            }
        } else {
            str = null;
        }
        return str;
    }


    /**
     * Display a byte array in a nice row.
     */
    public static String dispBytes(byte[] b) {
        String rc = "";
        if (b != null) {
            for (int i = 0; i < b.length; i++) {
                rc += ( " " + hexByte(b[i]) );
                // A line break is added after every 16 bytes.
                if (((i + 1) % 16) == 0) { rc += "\n"; }
            }
        } else {
            rc += " is null";
        }
        return rc;
    }

    /**
     * Convert a hex string to a byte array.
     * 
     * @return null if input is null or not hexadecimal digit.
     */
    public static byte[] getBytes(String hex) {
        if (hex == null) {
            return null;
        }
        // Expects an even number of characters. Pairs above 7f wrap to negative bytes, so "ff"
        // gives -1.
        byte[] hexb = new byte[hex.length() / 2];
        int i;
        for (i = 0; i < hex.length(); i = i + 2) {
            try {
                hexb[i / 2] = (byte) Integer.parseInt(hex.substring(i, i + 2),
                        16);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return hexb;
    }

    /**
     * Create a sub key from the given key.
     * 
     */
    public static byte[] getSubKey(byte[] key, int subKeyBytes) {

        // The sub key is the leading subKeyBytes bytes of the key.
        if (key.length < subKeyBytes) {
            throw new IllegalArgumentException(
                    "KeyMgmt.getSubKey: the given key is shorter then the required number of bytes");
        }
        byte[] rc = new byte[subKeyBytes];
        for (int i = 0; i < subKeyBytes; i++) {
            rc[i] = key[i];
        }
        return rc;
    }

    
    /**
     * Stratify a key. For each digest-sized block, the stratifier is swapped
     * into the key at the block offset, the key is hashed and the digest is
     * kept for that block.
     */
    public static byte[] getStratifiedKey(byte[] key, byte[] strat) {

        byte[] retKey = null;
        int keyLen = key.length;
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance(DIGEST, DIGEST_PROV);
        } catch (NoSuchAlgorithmException e) {
            // Throw a RuntimeException
            throw new RuntimeException(e.toString());
        } catch (NoSuchProviderException e) {
            throw new RuntimeException(e.toString());
            
        } 
        int l = digest.getDigestLength();

        if (l == 0) {
            throw new RuntimeException("Message Digest does not support getDigestLength()");
        }
        retKey = new byte[keyLen];
        // Each digest-sized block of the result comes from hashing the key with strat swapped in
        // at that block's offset. With MD5's 16-byte digest and a 40-byte key, blocks start at 0,
        // 16 and 32, and the last block copies only 8 bytes.
        for (int i = 0; i < retKey.length; i += l) {
            swap(key, strat, i);
            byte nb[] = digest.digest(key);
            System.arraycopy(nb, 0, retKey, i, (i + l) <= keyLen ? l : keyLen - i);
            // Swapping a second time restores both key and strat, so the caller gets them back
            // unchanged. Between the two swaps both arrays are modified in place.
            swap(key, strat, i);
        }
        return retKey;
    }

    /**
     * Swaps the maximum number of bytes between a buffer, starting at the
     * given offset, and a second buffer.
     */
    public static void swap(byte b[], byte i[], int offset) {
        int l = 0;
        // Swaps all of i, or only the bytes up to the end of b. An offset past the end of b swaps
        // nothing.
        if ((offset + i.length) <= b.length) {
            l = i.length;
        } else if (offset <= b.length) {
            l = b.length - offset;
        }
        for (int j = 0; j < l; j++) {
            byte x = b[offset + j];
            b[offset + j] = i[j];
            i[j] = x;
        }
    }
}
