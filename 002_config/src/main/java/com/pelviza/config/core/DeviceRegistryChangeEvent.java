package com.pelviza.config.core;

/**
 * A DeviceRegistryChangeEvent represents a device registry change event.
 */
public class DeviceRegistryChangeEvent extends DeviceChangeEvent {

	//----------------------------------------------------------------------
	// Constructors
	//----------------------------------------------------------------------

	/**
	 * Constructor.
	 *
	 * @param in_device 		the device that changed
	 *
	 */
	public DeviceRegistryChangeEvent(Device in_device)
	{
		// Kind code 3, which fireDeviceChanged routes to deviceRegistryChanged.
		super(in_device, DeviceChangeEvent.REGISTRY_CHANGE);
	}
}
