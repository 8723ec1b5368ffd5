/*
 * Starts drags from a DeviceTable by wrapping its current selection in a DeviceTransferable,
 * offering copy or move.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.DeviceList;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Basic transfer handler for a device table
 */
class DeviceTableTransfer
	extends TransferHandler
{

	/** Constructors */

	public DeviceTableTransfer()
	{
		
	}
	

	/** Public Methods */

	public int getSourceActions(JComponent c) 
	{
		return (COPY | MOVE);
	}
	
	protected Transferable createTransferable(JComponent c) 
	{
		if (!(c instanceof DeviceTable))
			return null;
		
		DeviceList deviceList = ((DeviceTable)c).getSelectedDeviceList();
		// A null result means no data is offered, so nothing is dragged when no row is selected.
		if (deviceList == null || deviceList.size() == 0)
			return null;

		return new DeviceTransferable(deviceList);
	}


}
