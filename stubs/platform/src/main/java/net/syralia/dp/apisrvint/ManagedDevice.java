// Stand-in for the host server platform (net.syralia.dp.apisrvint), which is not part of this
// project: only the members the plug-ins call.
package net.syralia.dp.apisrvint;

import java.util.Map;

/** A device of the host's registry, with its firmware by target ("0" is the device's own). */
public class ManagedDevice {
	private String deviceID;
	private Map deviceFirmware;

	public ManagedDevice(String deviceID, Map deviceFirmware) {
		this.deviceID = deviceID;
		this.deviceFirmware = deviceFirmware;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public Map getDeviceFirmware() {
		return deviceFirmware;
	}
}
