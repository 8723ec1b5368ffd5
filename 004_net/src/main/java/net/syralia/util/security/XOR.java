/*
 * Transforms byte arrays by XOR with a 256-byte key state that repeats over the input. Running
 * process twice with the same key returns the original bytes, so one method serves both encryption
 * and decryption. Either key setter loads the state and sets the inherited initialized flag, which
 * process checks before doing anything.
 */
package net.syralia.util.security;

//  XOR is not a true encryption algorithm.
public class XOR
    extends EncrAbstract
{

    private static final int BUFFER_SZ = 256;
    private static final String ALGORITHM = "XOR";

    private byte[] state;

    public XOR(){
        state = new byte[BUFFER_SZ];
        keySize = BUFFER_SZ;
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
        if(key == null)
        {
            // A null key fills the state with its own indices, so state[i] equals i.
            for(int counter = 0; counter < BUFFER_SZ; counter++)
            {
                state[counter] = (byte)counter;
            }
        }
        else
        {
            // Any other length is rejected rather than padded or cut.
            if(key.length != BUFFER_SZ)
            {
                throw new IllegalArgumentException("The XOR key size must be " +
                    256 + " bytes");
            }
            System.arraycopy(key, 0, state, 0, BUFFER_SZ);
        }
        initialized = true;
    }

    /**
    * Always 256
    *
    */
    public int getKeySize()
    {
        //  Always a 256 byte array
        return BUFFER_SZ;
    }

    /**
    * Encrypt or decrypt the given byte array with the current key.
    *
    */
    public byte[] process(byte[] source)
    {
        if(!initialized)
        {
            throw new IllegalStateException("XOR has not been initialized");
        }
        byte[] encr = new byte[source.length];
        for (int counter = 0; counter < encr.length; counter++)
        {
            // The key index wraps every 256 bytes, so source byte 300 is XORed with state[44].
            encr[counter] = (byte)((source[counter] ^
                state[(counter % BUFFER_SZ)]) & 0xFF);
        }
        return encr;
    }

    /**
    * keySize == BUFFER_SZ
    *
    */
    public boolean validateKeySize(int keySize)
    {
        return (keySize == BUFFER_SZ);
    }

}
