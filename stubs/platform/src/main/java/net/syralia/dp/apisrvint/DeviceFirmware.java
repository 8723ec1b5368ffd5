// Stand-in for the host server platform (net.syralia.dp.apisrvint), which is not part of this
// project: only the members the plug-ins call.
package net.syralia.dp.apisrvint;

/** The firmware version the host has recorded for one target of a device. */
public class DeviceFirmware {
	private int version;

	public DeviceFirmware(int version) {
		this.version = version;
	}

	/** The version as four octets, a.b.c.d from the most significant. */
	public int getVersion() {
		return version;
	}
}
