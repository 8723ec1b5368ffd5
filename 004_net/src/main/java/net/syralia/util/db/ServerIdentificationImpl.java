package net.syralia.util.db;

/**
  * simple class to identify an application server by its cluster id
  * and server id.
  */
public class ServerIdentificationImpl implements ServerIdentification
{

	String clusterId=null;
	String serverId=null;

	/**
	 * Arguments are stored crosswise: clusterName goes to clusterId and serverName to serverId.
	 */
	public ServerIdentificationImpl(String clusterName, String serverName)
	{
		serverId = serverName;
		clusterId = clusterName;
	}

	public String getClusterId() {
		return clusterId;
	}

	public String getServerId() {
		return serverId;
	}
}
