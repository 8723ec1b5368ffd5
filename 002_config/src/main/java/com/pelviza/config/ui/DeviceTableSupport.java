/*
 * Keeps the listeners of one table and sends each selection event to all of them, first stamping
 * the table onto the event. Being a set, a listener added twice is called once, in no defined
 * order.
 */
package com.pelviza.config.ui;

import java.util.HashSet;
import java.util.Iterator;

class DeviceTableSupport
{
	// Variables
	private HashSet listeners;
	private DeviceTable deviceTable;

	// Constructor
	public DeviceTableSupport(DeviceTable table) 
	{
		deviceTable = table;
		listeners = new HashSet();
	}

	/** Public Methods */

	public synchronized void addListener(DeviceTableListener listener)
	{
		listeners.add(listener);
	}
	 
	public synchronized void removeListener(DeviceTableListener listener)
	{
		listeners.remove(listener);
	}
	
	public synchronized void fireDeviceSelected(DeviceTableEvent event)
	{
		event.setDeviceTable(deviceTable);
		
		Iterator items = listeners.iterator();
		while (items.hasNext())
		{
			DeviceTableListener listener = (DeviceTableListener)items.next();
			// Runs while this object's lock is held.
			listener.deviceSelected(event);
		}
	}

}
