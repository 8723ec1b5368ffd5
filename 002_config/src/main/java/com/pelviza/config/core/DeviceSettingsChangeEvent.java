package com.pelviza.config.core;

/**
 * A DeviceSettingsChangeEvent represents a device settings change event.
 */
public class DeviceSettingsChangeEvent extends DeviceChangeEvent
{

	//----------------------------------------------------------------------
	// Constructors
	//----------------------------------------------------------------------

	/**
	 * Constructor.
	 *
	 * @param in_device 		the device that changed
	 */
	public DeviceSettingsChangeEvent(Device in_device)
	{
		// Kind code 1, which fireDeviceChanged routes to deviceSettingsChanged.
		super(in_device, DeviceChangeEvent.SETTINGS_CHANGE);
	}


}
