package net.syralia.edp.server;

import net.syralia.edp.common.ConnectionReportMessage;

/**
 * A listener registered to be notified when connection reports arrive.
 */
public interface ConnectionReportListener {
	/**
	 * Notification method for arrived connection reports.
	 * @param crMsg A parsed byte array containing a connection report received from a peer.
	 */
	public void connectionReportArrived(ConnectionReportMessage crMsg);
}
