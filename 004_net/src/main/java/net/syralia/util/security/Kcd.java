/*
 * Wraps raw bytes as a java.security.Key named "KCD" in "RAW" format. getEncoded returns the very
 * array given to the constructor, so later changes to that array show through.
 */
package net.syralia.util.security;

import java.security.Key;

/**
 * A simple raw symmetric key
 * 
 */
public class Kcd implements Key
{
    private byte[] data = null;
	private static final String ALGORITHM = "KCD";
	private static final String FORMAT = "RAW";
    
    public Kcd(byte[] bytes)
    {
    	data = bytes;    
    }

    /**
     * @see java.security.Key#getAlgorithm()
     */
    public String getAlgorithm()
    {
        return ALGORITHM;
    }

    /**
     * @see java.security.Key#getFormat()
     */

    public String getFormat()
    {
        return FORMAT;
    }

    /**
     * @see java.security.Key#getEncoded()
     */
    
    public byte[] getEncoded()
    {
        return data;
    }
}
