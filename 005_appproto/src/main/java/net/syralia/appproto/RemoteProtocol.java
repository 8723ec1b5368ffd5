package net.syralia.appproto;

/**
 * Lets a Handler be registered with a protocol implementation.
 */
public interface RemoteProtocol
{
	public void register(Handler handler);
} // END of net.syralia.appproto.RemoteProtocol interface
