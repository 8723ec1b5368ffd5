package com.pelviza.config.core;

/**
 * A DeviceStateChangeEvent represents a device state change event. 
 */
public class DeviceStateChangeEvent extends DeviceChangeEvent
{

	//----------------------------------------------------------------------
	// Constructors
	//----------------------------------------------------------------------

	/**
	 * Constructor.
	 *
	 * @param in_device 		the device that changed
	 *
	 */
	public DeviceStateChangeEvent(Device in_device)
	{
		// Kind code 2, which fireDeviceChanged routes to deviceStateChanged.
		super(in_device, DeviceChangeEvent.STATE_CHANGE);
	}
	

}
