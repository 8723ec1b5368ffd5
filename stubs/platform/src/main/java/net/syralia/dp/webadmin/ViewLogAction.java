// Stand-in for the host server platform's web admin (net.syralia.dp.webadmin), which is not part
// of this project: only the members the plug-ins call.
package net.syralia.dp.webadmin;

import java.util.ArrayList;
import java.util.List;

import net.syralia.util.db.ServerIdentification;
import net.syralia.util.db.ServerIdentificationImpl;

/** The servers whose logs the web admin shows, each by its index in the list. */
public class ViewLogAction {
	private static List servers = new ArrayList();

	/** The index of the server, added to the list when first seen. */
	public static synchronized int getServerID(String clusterId, String serverId) {
		for (int i = 0; i < servers.size(); i++) {
			ServerIdentification s = (ServerIdentification)servers.get(i);
			if (s.getClusterId().equals(clusterId) && s.getServerId().equals(serverId))
				return i;
		}
		servers.add(new ServerIdentificationImpl(clusterId, serverId));
		return servers.size() - 1;
	}

	static synchronized ServerIdentification getServer(int index) {
		return (ServerIdentification)servers.get(index);
	}
}
