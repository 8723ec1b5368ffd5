/*
 * Wraps either one Device or a DeviceList for drag and drop; the constructor used decides the
 * single flavor reported, the flavor accepted and the object returned. The two flavors come from
 * DeviceDataFlavors.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.Device;
import com.pelviza.config.core.DeviceList;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

/**
 * This class is used for device transfers
 *
 */
public class DeviceTransferable
	implements Transferable
{
	
	// Variables
	private Device device;
	private DeviceList deviceList;
	
	// Constructors
	public DeviceTransferable(Device device) 
	{
		this.device = device;
	}

	public DeviceTransferable(DeviceList list) 
	{
		deviceList = list;
	}
	
	/** Public Methods */

	public boolean isDeviceTransfer()
	{
		return device != null;
	}

	public boolean isDeviceListTransfer()
	{
		return deviceList != null;
	}
	
	
	// Transferable Methods
	
	public Object getTransferData(DataFlavor flavor)
	{
		// The flavor argument does not pick the result: a single device is returned if set,
		// otherwise the list.
		if (isDeviceTransfer())
			return device;
		
		if (isDeviceListTransfer())
			return deviceList;
		
		return null;
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		// Always one entry, which is null when neither a device nor a list was given.
		DataFlavor[] list = new DataFlavor[1];
		if (isDeviceTransfer())
			list[0] = DeviceDataFlavors.getDeviceFlavor();
		else
		if (isDeviceListTransfer())
			list[0] = DeviceDataFlavors.getDeviceListFlavor();
		else
			list[0] = null;
		
		return list;
	}


	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		// Compared by equality, so a list transfer never accepts the single-device flavor, nor the
		// reverse.
		if (isDeviceTransfer() && flavor.equals(DeviceDataFlavors.getDeviceFlavor()))
			return true;

		if (isDeviceListTransfer() && flavor.equals(DeviceDataFlavors.getDeviceListFlavor()))
			return true;
			
		return false;
	}

}
