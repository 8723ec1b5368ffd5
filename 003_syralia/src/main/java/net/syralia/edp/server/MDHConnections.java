/*
 * Holds one eagerly created registry that hands out connection ids and maps each id to its
 * MDHConnection. All three methods lock the registry, so ids stay unique across threads.
 */
package net.syralia.edp.server;

import java.util.HashMap;
import java.util.Map;

import net.syralia.util.log.Log;

public class MDHConnections
{
	private static MDHConnections mdhcs = new MDHConnections();
	private int nextID;
	private Map connections;
	
	private MDHConnections()
	{	
		nextID = 0;
		connections = new HashMap();
	}
	
	public static MDHConnections getInstance()
	{
		return mdhcs;
	}
	
	public synchronized String createConnection()
	{
		// Ids are the counter in lowercase hex, for example 0, 9, a for 10 and ff for 255.
		String id = Integer.toHexString(nextID);
		nextID++;
		MDHConnection mdhc = new MDHConnection();
		mdhc.setID(id);
		
		connections.put(id, mdhc);
		
		return id;
	}
	

	public synchronized MDHConnection getConnection(String id)
	{
		// Returns null for an id that was never created or was already removed.
		return (MDHConnection)connections.get(id);
	}
	
	
	public synchronized void removeConnection(String id)
	{
		if (connections.remove(id) == null)
			Log.log(this, "Tried to remove non-existent MDH connection with MDH id "+ id + ".", 4, 1537);
	}
}
