// Stand-in for the host server platform's device registry (net.syralia.rm), which is not part of
// this project: only the members the plug-ins call.
package net.syralia.rm.facade;

/** The device type a new device is registered with. */
public class DeviceTypeInfo {
	private String type;

	public DeviceTypeInfo(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
