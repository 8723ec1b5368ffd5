package net.syralia.util.db;

/**
 * This interface controls code to identify a  specific server instance
 * running within a cluster.
 */
public interface ServerIdentification {

	/**
	 * Identifies the cluster the running server belongs to.
	 */
	public String getClusterId();
	/**
	 * Identifies this server within its cluster.
	 */
	public String getServerId();
}
