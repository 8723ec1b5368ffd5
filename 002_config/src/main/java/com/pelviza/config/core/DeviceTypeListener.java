package com.pelviza.config.core;

/**
 * Device type listener interface. 
 *
 * A DeviceTypeListener listens for added, removed, and changed events
 * on a device type.
 *
 */
public interface DeviceTypeListener
{

	/**
	 * Informs the listener that a device type has been added. 
	 *
	 * @param ev			the device type events
	 *
	 */
	public void deviceTypeAdded(DeviceTypeEvent ev);

	/**
	 * Informs the listener that one or more devices types have been removed. 
	 *
	 * @param ev			the device type events
	 *
	 */
	public void deviceTypeRemoved(DeviceTypeEvent ev);

	/**
	 * Informs the listener that one or more device types have changed. 
	 *
	 * @param ev			the device type events
	 *
	 * @see DeviceTypeEvent#getDeviceType
	 * @see DeviceTypeEvent#getDeviceTypeList
	 *
	 */
	public void deviceTypeChanged(DeviceTypeEvent ev);

}
