/*
 * Declares two callbacks reporting whether a device's connection failed or completed, each given
 * the device identifier.
 */
package net.syralia.protocol.server;

import net.syralia.protocol.common.DeviceIdentifier;

public interface ConnectionStateListener
{

	public void connectionFailed(DeviceIdentifier deviceID);
	public void connectionComplete(DeviceIdentifier deviceID);

}
