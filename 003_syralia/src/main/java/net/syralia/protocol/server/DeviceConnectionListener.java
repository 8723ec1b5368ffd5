package net.syralia.protocol.server;

import net.syralia.protocol.common.DeviceIdentifier;

/**
 * A DeviceConnectionListener is used to monitor the state
 * of the DeviceConnectionManager.
 *
 *
 * @see DeviceConnectionManager#addConnectionListener(DeviceConnectionListener)
 */
public interface DeviceConnectionListener
{

	/**
	 * A new connection to a device has been made.
	 *
	 * @param devID the identifier of the device.
	 *
	 * @see DeviceConnectionManager#addDeviceConnection(DeviceIdentifier, DeviceConnection)
	 */
	void newConnection(DeviceIdentifier devID);

	/**
	 * The connection to a device has been lost.
	 * This connection may have been removed by calling
	 * removeDeviceConnection().
	 *
	 * @param devID the identifier of the device.
	 *
	 * @see DeviceConnectionManager#removeDeviceConnection(DeviceIdentifier)
	 */
	void lostConnection(DeviceIdentifier devID);
}
