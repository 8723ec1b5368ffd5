// Stand-in for the host server platform's device registry API (net.syralia.dp.api.srvint), which
// is not part of this project: only the members the plug-ins call.
package net.syralia.dp.api.srvint;

import java.util.Collection;

/** The host's device types and the listeners told of provisioned and removed devices. */
public interface DeviceManager {
	public void addListener(DeviceManagerListener listener);

	public Collection getDeviceTypeList();

	public int getNumberOfDevicesUsingType(String type);

	public void addDeviceType(String type);

	public void removeDeviceType(String type);
}
