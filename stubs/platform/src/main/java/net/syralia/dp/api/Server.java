// Stand-in for the host server platform's plug-in API (net.syralia.dp.api), which is not part of
// this project: only the members the plug-ins call.
package net.syralia.dp.api;

import net.syralia.dp.apicomp.log.Logger;

/** An application's view of the device server. */
public interface Server {
	public void setNewConnectionStrategy(Strategy strategy);

	public void setLostConnectionStrategy(Strategy strategy);

	/** The session of a connected device, or null. */
	public Session getSession(String deviceId);

	/** The application's log. */
	public Logger getLogger();
}
