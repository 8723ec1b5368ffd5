package net.syralia.edp.common;

import net.syralia.util.lang.ByteUtil;

// A message for client registration
//
// ---------------------------------------
// |  IP address (4)  |  MAC address (6)  |
// ---------------------------------------

public class RegisterMessage 
{
	// byte arrays representing IP and MAC address
	// to help with stream manipulation, treat IP as
	// raw array instead of converting to decimal string
	private byte[] ipAddr = null;
	private byte[] macAddr = null;

	private final static int IP_OFFSET = 0;
	private final static int IP_SZ = 4;
	private final static int MAC_OFFSET = 4;
	private final static int MAC_SZ = 6;
	public final static int MESSAGE_SIZE = 10;


	// deserializes into a register message object
	public RegisterMessage( byte[] buffer ) throws Exception
	{
		// Only exactly 10 bytes are accepted: 4 for IP and then 6 for MAC.
		if ( buffer.length != MESSAGE_SIZE )
		{
			String errmsg = "Incorrect data size: should be " +
				Integer.toString( MESSAGE_SIZE ) + ", was " +
				buffer.length + ".";
			throw(new Exception( errmsg ) );
		}

		// copy out IP bytes
		this.ipAddr = new byte[ IP_SZ ];
		System.arraycopy( buffer, IP_OFFSET, this.ipAddr, 0, IP_SZ );

		// copy out MAC address bytes
		this.macAddr = new byte[ MAC_SZ ];
		System.arraycopy( buffer, MAC_OFFSET, this.macAddr, 0, MAC_SZ );
	}

	public RegisterMessage( final byte[] ip, final byte[] mac )
	{
		if ( ip.length != IP_SZ )
		{
			throw( new RuntimeException( "IP address must be 4 bytes long." ) );
		}
		// The given arrays are kept as they are, so changes by the caller show up here.
		this.ipAddr = ip;
		if ( mac.length != MAC_SZ )
		{
			throw( new RuntimeException( "Mac address must be 6 bytes long." ) );
		}
		this.macAddr = mac;
	}

	public byte[] getIpAddr()
	{
		// Returns the internal array, not a copy.
		return ipAddr;
	}

	public byte[] getMacAddr()
	{
		return macAddr;
	}

	// serializes this into a byte stream
	public byte[] getMessage()
	{
		byte[] data = new byte[ MESSAGE_SIZE ];
		System.arraycopy( ipAddr, 0, data, IP_OFFSET, IP_SZ );
		System.arraycopy( macAddr, 0, data, MAC_OFFSET, MAC_SZ );
		return data;
	}

	public String ipString()
	{
		String ipStr = "";
		for ( int i = 0; i < this.ipAddr.length; i++ )
		{
			ipStr += Integer.toString( ByteUtil.getMultiByte( ipAddr, i, 1 ) ) + ".";
		}
		// Removes the trailing dot; ipAddr is always 4 bytes, so the string is never empty.
		return ipStr.substring( 0, ipStr.length()-1 );
	}

	public String macString()
	{
		String macStr = "";
		for ( int i = 0; i < macAddr.length; i++ )
		{
			macStr += ByteUtil.toHexString( macAddr[i] ) + ":";
		}
		// Removes the trailing colon from the six hex pairs.
		return macStr.substring( 0, macStr.length() -1 );
	}
}
