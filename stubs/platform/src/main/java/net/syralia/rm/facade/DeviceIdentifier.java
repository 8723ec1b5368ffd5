// Stand-in for the host server platform's device registry (net.syralia.rm), which is not part of
// this project: only the members the plug-ins call.
package net.syralia.rm.facade;

import net.syralia.protocol.common.DeviceID;

/**
 * A device id of the registry, in the device protocol's form (four groups of eight hex digits);
 * ids of a range follow each other.
 */
public class DeviceIdentifier {
	private DeviceID id;

	public DeviceIdentifier(String deviceId) {
		id = new DeviceID(deviceId);
	}

	private DeviceIdentifier(DeviceID id) {
		this.id = id;
	}

	/** The id that follows this one. */
	public DeviceIdentifier next() {
		DeviceID n = new DeviceID(id.getBytes());
		n.increment();
		return new DeviceIdentifier(n);
	}

	public String toString() {
		return id.toString();
	}
}
