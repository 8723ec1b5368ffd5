// Stand-in for the host's firmware plug-in (net.syralia.fw), which is not part of this project:
// only the members the plug-ins call.
package net.syralia.fw.application;

import java.util.Map;
import java.util.WeakHashMap;

import net.syralia.dp.api.Session;

/** The firmware plug-in's extension ("FirmwareManager"): a loader per device session. */
public class FirmwareManager {
	private Map loaders = new WeakHashMap();

	public synchronized FirmwareLoader getLoader(Session session) {
		FirmwareLoader loader = (FirmwareLoader)loaders.get(session);
		if (loader == null) {
			loader = new FirmwareLoader(session);
			loaders.put(session, loader);
		}
		return loader;
	}
}
