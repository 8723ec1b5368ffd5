/*
 * Supplies the registered MDHConnection for a device id. setID must be called before each
 * getTransport(), which looks the id up in MDHConnections.
 */
package net.syralia.edp.server;

import net.syralia.protocol.common.ListeningControl;
import net.syralia.protocol.common.ProtocolTransport;
import net.syralia.protocol.common.TransportFactory;

public class MDHTransportFactory implements TransportFactory
{
	private String id_ = null;
	
	public MDHTransportFactory()
	{
		super();
	}
	
	public void setID(String id)
	{
		id_ = id;
	}
	
	/**
	 * Returns the connection for the set id and clears the id.
	 */
	public ProtocolTransport getTransport()
	{
		if (id_ == null)
			throw new RuntimeException("Cannot create MDH connection without device ID set");
		
		MDHConnection connection = MDHConnections.getInstance().getConnection(id_);
		// Clearing the id means each setID serves a single lookup, and a second call without a new
		// setID throws.
		id_ = null;
		
		return connection;
	}

	public ListeningControl getListeningControl()
	{
		return MDHListeningControl.getInstance();
	}
}
