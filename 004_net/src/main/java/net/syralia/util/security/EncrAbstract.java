package net.syralia.util.security;

/**
 * Base class for encryption algorithms.
 * 
 */
public abstract class EncrAbstract implements IEncrypt
{
	protected int keySize = 0;
	protected String algorithm = "";
	protected static boolean addedProvider = false;
	protected boolean initialized = false;
	protected boolean encrypting = false;
	protected int mode = 0;
	
	public EncrAbstract()
	{
	}

	/**
	 * @see net.syralia.util.security.IEncrypt#getKeySize()
	 */
	public int getKeySize()
	{
		return keySize;
	}

	/**
	 * @see net.syralia.util.security.IEncrypt#getAlgorithm()
	 */
	public String getAlgorithm()
	{
		return algorithm;
	}
	
	/**
	 * @see net.syralia.util.security.IEncrypt#setEncryptionMode(int)
	 */
	public void setEncryptionMode( int aMode )
	{
		// The new mode takes effect at the next setEncryptionKey or setDecryptionKey.
		mode = aMode;
	}

	/**
	 * Gets key bytes from EncrKey, subsets if necessary to key size
	 */
	public byte[] getKey( EncrKey key )
	{
		byte[] k = null;
		// A null key yields bytes 0, 1, … keySize-1 without validation; keySize 32 gives 0x00 to
		// 0x1F.
		if( key == null )
		{
			// use dummy key
			k = new byte[keySize];
			for( int i = 0; i < keySize; i++ )
				k[i]=(byte)i;
			return k;
		}
		else
		{
			k = key.getEncoded();
			// Shorter keys are kept as they are and then validated, so a 20-byte key fails for
			// AES.
			if( k.length > keySize )
				k = KeyHelper.getSubKey( k, keySize );
		}
		if( !validateKeySize(k.length) )
			throw new IllegalArgumentException(
					"The key size of " + k.length + " is illegal for "
						+ algorithm + " encryption" );
		return k;
	}
}
