// Stand-in for the host's firmware plug-in (net.syralia.fw), which is not part of this project:
// only the members the plug-ins call.
package net.syralia.fw.application;

import java.util.HashMap;
import java.util.Map;

import net.syralia.dp.api.Session;

/** The firmware targets of one connected device. */
public class FirmwareLoader {
	private Session session;
	private Map targets = new HashMap();

	public FirmwareLoader(Session session) {
		this.session = session;
	}

	public synchronized FirmwareTarget getTarget(int target) {
		Integer key = new Integer(target);
		FirmwareTarget t = (FirmwareTarget)targets.get(key);
		if (t == null) {
			t = new FirmwareTarget(target, session.getDeviceType());
			targets.put(key, t);
		}
		return t;
	}
}
