package net.syralia.appproto;

/**
 * A request handler that is registered with a RemoteProtocol, found by its
 * application name and its own name.
 */
public interface Handler
{
	public String getName();

	public String getAppName();
} // END of net.syralia.appproto.Handler interface
