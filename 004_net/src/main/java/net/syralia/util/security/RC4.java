/*
 * Implements the RC4 cipher. setKey runs the key schedule that permutes the 256-entry state.
 * process then produces one key-stream byte per input byte and XORs it in, carrying x, y and the
 * permutation over into the next call.
 */
package net.syralia.util.security;

/**
 * RC4 stream cipher. Encryption and decryption are the same operation; the
 * key stream runs on across calls of process.
 */
public class RC4
    extends EncrAbstract
{
    private static final String ALGORITHM = "RC4";
    private static final int KEY_SIZE = 16;

    private int[] state = new int[256];
    private int x;
    private int y;

    public RC4()
    {
        keySize = KEY_SIZE;
        algorithm = ALGORITHM;
        initialized = false;
    }

    public void setEncryptionKey(EncrKey key)
    {
        setKey(getKey(key));
    }

    public void setDecryptionKey(EncrKey key)
    {
        setKey(getKey(key));
    }

    private void setKey(byte[] key)
    {
        for (int i = 0; i < 256; i++)
        {
            state[i] = i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++)
        {
            // The key repeats when it is shorter than 256 bytes: with a 16-byte key, i = 16 uses
            // key[0] again. The & 0xFF reads each key byte as 0 to 255.
            j = (j + state[i] + (key[i % key.length] & 0xFF)) & 0xFF;
            int t = state[i];
            state[i] = state[j];
            state[j] = t;
        }
        x = 0;
        y = 0;
        initialized = true;
    }

    public byte[] process(byte[] source)
    {
        // process needs a key set first; until then the state array holds only zeros.
        if (!initialized)
        {
            throw new IllegalStateException("RC4 has not been initialized");
        }
        byte[] out = new byte[source.length];
        for (int i = 0; i < source.length; i++)
        {
            x = (x + 1) & 0xFF;
            y = (y + state[x]) & 0xFF;
            int t = state[x];
            state[x] = state[y];
            state[y] = t;
            out[i] = (byte)(source[i] ^ state[(state[x] + state[y]) & 0xFF]);
        }
        return out;
    }

    /**
     * RC4 takes keys of 1 to 256 bytes.
     */
    public boolean validateKeySize(int size)
    {
        return size >= 1 && size <= 256;
    }
}
