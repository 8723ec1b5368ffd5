package com.pelviza.config.ui;

import java.awt.datatransfer.DataFlavor;

/**
 * Class that provides static methods that return <code>DataFlavor</code> 
 * objects of the currently supported types for the application.
 */
public class DeviceDataFlavors {
		
	private static DataFlavor deviceFlavor = null;
	private static DataFlavor deviceListFlavor = null;
	
	/**
	 * Returns the <code>Device</code> <code>DataFlavor</code>.
	 * 
	 * @return DataFlavor with type Device.
	 */
	public static DataFlavor getDeviceFlavor() {
		try {
			// Created lazily on first call. If the class cannot be loaded, the failure is
			// swallowed, null is returned, and the next call retries.
			if (deviceFlavor == null)
				deviceFlavor = new DataFlavor(Class.forName("com.pelviza.config.core.Device"), "Device");
		}
		catch(Exception exception) {
		}
		return deviceFlavor;
	}

	/**
	 * Returns the <code>DeviceList</code> <code>DataFlavor</code>.
	 * 
	 * @return <code>DataFlavor</code> with type DeviceList.
	 */
	public static DataFlavor getDeviceListFlavor() {
		try {
			// Same lazy pattern: this returns null when DeviceList cannot be loaded, so callers
			// must handle a null flavor.
			if (deviceListFlavor == null)
				deviceListFlavor = new DataFlavor(Class.forName("com.pelviza.config.core.DeviceList"), "DeviceList");
		}
		catch(Exception exception) {
		}
		return deviceListFlavor;
	}	
}
