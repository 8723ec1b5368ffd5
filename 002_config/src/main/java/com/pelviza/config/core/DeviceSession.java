package com.pelviza.config.core;

/**
 * Represents a device session
 */
public class DeviceSession
{

	//----------------------------------------------------------------------
	// Private Variables
	//----------------------------------------------------------------------

	private Device device;
	private String id;
	private String clusterId;
	private String serverId;
	private KvpNode stateTree;
	

	
	//----------------------------------------------------------------------
	// Constructors
	//----------------------------------------------------------------------
	
	/**
	 * Constructs a device session
	 *
	 * @param device		the device 
	 * @param id        the session id
	 * @param cluster_id        the cluster id
	 * @param server_id        the server id
	 *
	 */
	public DeviceSession(Device device, String id, String cluster_id, String server_id)
	{
		// The device is stored as given. getEvtIdTag dereferences it.
		this.device = device;
		this.id = id;
		this.clusterId = cluster_id;
		this.serverId = server_id;
	}

	
	
	//----------------------------------------------------------------------
	// Public getter/setter interfaces
	//----------------------------------------------------------------------

	/**
	 * Returns the session id. 
	 *
	 * @return			the session ID
	 *
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * Returns the event identification tag.
	 *
	 * @return			the event identification tag
	 *
	 */
	public String getEvtIdTag()
	{
		// The device ID and session ID are joined with no separator. For example, "AB" with "12"
		// gives "AB12", the same result as "A" with "B12".
		StringBuffer sb = new StringBuffer();
		sb.append(device.getDeviceID());
		sb.append(id);
		return(sb.toString());
	}

	/**
	 * Returns the clusters id. 
	 *
	 * @return			the clusters ID
	 *
	 */
	public String getClusterId()
	{
		return clusterId;
	}

	/**
	 * Returns the server id. 
	 *
	 * @return			the server ID
	 *
	 */
	public String getServerId()
	{
		return serverId;
	}
	
	
	/**
	 * Sets the session state tree
	 *
	 * @param n			a KvpNode
	 *
	 */
	public void setStateTree(KvpNode n) 
	{
		stateTree = n;
	}

	/**
	 * Returns the session state tree.
	 *
	 * @return			the state tree
	 *
	 */
	public KvpNode getStateTree()
	{
		return stateTree;
	}
	
	/**
	 * Returns a field in a state tree.
	 *
	 * @return			the field value, or an empty string if not found
	 *
	 */
	public String getField(String path)
	{
		if(stateTree == null){
			// With no state tree the result is "", the same as for a path that is not found.
			return "";
		}
		KvpField field = stateTree.getField(path);
		if(field == null){
			return "";
		}
		// A field that exists but is empty can still return whatever getStringValue gives, which
		// may be null.
		return field.getStringValue();
	}

}
