/*
 * Encrypts or decrypts whole byte arrays with AES through a JCA Cipher. The mode field, set
 * through the inherited setEncryptionMode, chooses between CBC with PKCS5 padding, CBC without
 * padding, or the provider's default AES transformation. setEncryptionKey or setDecryptionKey must
 * be called after the mode is chosen: each builds a fresh Cipher from the key bytes that getKey
 * trims and checks. process then runs the whole input through that Cipher in one call.
 */
package net.syralia.util.security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.syralia.util.log.Log;

/**
 * An implementation of the AES encryption algorithm using the JCA Cipher.
 * <p>
 * Supported modes:
 * 0. PKCS5Padding   - adds padding from 1 to 16 bytes to
 *                     CBC
 * 1. No Padding     - No change.  Making data block size % 16 is done
 *                     externally
 * 2. Standard       - As per AES spec
 * 
 * NOTE: Use constant IV, must be agreed at a deployment time
 */

public class AES extends EncrAbstract
{
	/**
	 * A 32-byte key length; getKey cuts longer keys down to this.
	 */
	private static final int KEY_SZ = 32;
	private static final String ALGORITHM = "AES";
	/**
	 * Fixed 16-byte IV for mode 0; both ends must use the same bytes.
	 */
	private static final byte[] ivD =
	{
		0x14, (byte)0xc2, (byte)0xd5, (byte)0xaa, 0x7f, 0x60, (byte)0xf3,
		(byte)0xeb, 0x2d, (byte)0xfc, 0x6, (byte)0xdb, 0x3d, 0x12, 0x70,
		(byte)0x93
	};
    /**
     * Fixed 16-byte IV for mode 1.
     */
    private static final byte[] ivI =
	{
		(byte)0xfd, 0x2e, 0x42, (byte)0xda, 0x10, (byte)0xa0, 0x52,
		(byte)0xe7, 0x68, 0x72, 0x4b, 0x43, 0x6c, 0x47, (byte)0xdd,
		(byte)0xca
	};
	/**
	 * Replaced on every key call; stays null until the first one.
	 */
	private Cipher engine = null;

	/**
	 * Constructor for generic AES
	 */
	public AES()
	{
		keySize = KEY_SZ;
		algorithm = ALGORITHM;
		initialized = false;
		mode = 0;
	}

	/**
	 * @see net.syralia.util.security.IEncrypt#setEncryptionKey(EncrKey)
	 */
	public void setEncryptionKey( EncrKey aKey )
	{
		try
		{
			// getKey throws for lengths other than 16, 24 or 32. That exception is caught below
			// and rethrown as a RuntimeException carrying only its text.
			SecretKeySpec k = new SecretKeySpec( getKey(aKey), "AES" );
			switch( mode )
			{
				// PKCS5 pads up to the next multiple of 16, always adding at least one byte: 20
				// bytes encrypt to 32, and 16 bytes also to 32.
				case 0:
					engine = Cipher.getInstance("AES/CBC/PKCS5Padding");
					IvParameterSpec iv = new IvParameterSpec( ivD );
					engine.init( Cipher.ENCRYPT_MODE, k, iv );
				break;
				
				// Without padding the input length must be a multiple of 16, or doFinal in process
				// throws IllegalBlockSizeException.
				case 1:
					engine = Cipher.getInstance("AES/CBC/NoPadding");
                	IvParameterSpec iv2 = new IvParameterSpec( ivI );                    
					engine.init( Cipher.ENCRYPT_MODE, k, iv2 );
				break;
				
				// Only the algorithm name is given, so mode and padding are the provider's
				// defaults and no IV is supplied.
				case 2:
					engine=Cipher.getInstance("AES");
					engine.init( Cipher.ENCRYPT_MODE, k );
				break;
				
				default:
					throw new IllegalArgumentException( "Mode " + mode
						+ " not supported by " + ALGORITHM + " encryption" );
			}
			// The flags are set only after init succeeds.
			initialized = true;
			encrypting = true;			
		}
		catch( Exception e )
		{
			Log.log( this, "AES Error: " + e.toString(), 
                    8, 2048 );
			throw new RuntimeException( e.toString() );
		}
	}

	/**
	 * @see net.syralia.util.security.IEncrypt#setDecryptionKey(EncrKey)
	 */
	public void setDecryptionKey( EncrKey aKey )
	{
		try
		{
			SecretKeySpec k = new SecretKeySpec( getKey(aKey), "AES" );
			// Decryption must use the same mode, key and IV that encrypted the data, or doFinal
			// fails with a padding error or returns wrong bytes.
			switch( mode )
			{
				case 0:
					engine = Cipher.getInstance("AES/CBC/PKCS5Padding");
					IvParameterSpec iv = new IvParameterSpec( ivD );
					engine.init( Cipher.DECRYPT_MODE, k,iv );		
				break;
				
				case 1:
                    engine = Cipher.getInstance("AES/CBC/NoPadding");
                    IvParameterSpec iv2 = new IvParameterSpec(ivI);                    
                    engine.init( Cipher.DECRYPT_MODE, k, iv2 );
				break;
				
				case 2:
					engine=Cipher.getInstance("AES");
					engine.init( Cipher.DECRYPT_MODE, k );
				break;
				
				default:
					throw new IllegalArgumentException( "Mode " + mode
						+ " not supported by " + ALGORITHM + " encryption" );
			}
			initialized = true;
			encrypting = false;
		}
		catch( Exception e )
		{
            e.printStackTrace();
			Log.log( this, "AES Error: " + e.toString(),
                     8, 2048 );
			throw new RuntimeException( e.toString() );
		}
	}

	/**
	 * @see net.syralia.util.security.IEncrypt#process(byte[])
	 */
	public byte[] process( byte[] from )
	{
		byte[] to = null;
		// Calling process before any key method ends here.
		if( !initialized )
			throw new IllegalStateException( "AES has not been initialized" );
        try
        {
            // doFinal handles the whole array at once and resets the cipher to its initialised
            // state, so each call stands alone with the same key and IV.
            to = engine.doFinal( from );
        }
        catch (IllegalBlockSizeException e)
        {
            e.printStackTrace();
            throw new RuntimeException( e.toString() );
        }
        catch (BadPaddingException e)
        {
            e.printStackTrace();
            throw new RuntimeException( e.toString() );
        }
		
		return to;
	}

	/**
	 * @see net.syralia.util.security.IEncrypt#validateKeySize(int)
	 */
	public boolean validateKeySize(int len)
	{
		// Accepts the three AES key lengths: 16, 24 and 32 bytes.
		return len == 32 || len == 24 || len == 16;
	}
}
