/*
 * Serializable contract for running RCI commands on a device, checking its connection, and
 * reactivating or deactivating it.
 */
package com.pelviza.dms;

import com.pelviza.config.core.RciCommand;

import java.io.Serializable;

public interface PhysicalDeviceAdapter extends Serializable {

	public void doCommand(RciCommand command);
	
	public void validate() throws DeviceNotConnectedException;
	
	public void reactivate();

	public void deactivate();

}
