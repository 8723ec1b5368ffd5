// Stand-in for the host server platform's device registry API (net.syralia.dp.api.srvint), which
// is not part of this project: only the members the plug-ins call.
package net.syralia.dp.api.srvint;

/** Told when a device is provisioned in or removed from the host's registry. */
public interface DeviceManagerListener {
	public void addDevice(String deviceID);

	public void deleteDevice(String deviceID);
}
