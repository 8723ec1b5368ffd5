/*
 * Carries one selection from a device table to its listeners: the selected devices, the mouse
 * button and the click position. The table field is left null at construction and set by
 * DeviceTableSupport just before delivery.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.DeviceList;

import java.awt.event.MouseEvent;

/**
 * This is an event passed to listeners to indicate a device from the table
 * has been selected.
 *
 */
public class DeviceTableEvent
{
	// Variables
	private DeviceTable deviceTable;
	private DeviceList deviceList;
	private int mouseButton;
	private int xPos, yPos;
	

	/** Constructors */

	public DeviceTableEvent(DeviceList list)
	{
		// A button of -1 makes isLeftClick and isRightClick both false.
		this(list, -1, -1, -1);
	}
	
	public DeviceTableEvent(DeviceList list, int button, int x, int y)
	{
		// Runs before the fields are assigned, so deviceTable stays null until setDeviceTable.
		initialize();
		
		deviceList = list;
		mouseButton = button;
		xPos = x;
		yPos = y;
	}

	
	/** Public Methods */

	public DeviceTable getDeviceTable()
	{
		return deviceTable;
	}
	
	public void setDeviceTable(DeviceTable table)
	{
		deviceTable = table;
	}
	
	/**
	 * May be null, as for a right click outside any row.
	 */
	public DeviceList getDeviceList()
	{
		return deviceList;
	}
	
	public int getMouseButton() 
	{ 
		return mouseButton; 
	}

	public boolean isLeftClick() 
	{
		return mouseButton == MouseEvent.BUTTON1;
	}
	
	public boolean isRightClick() 
	{ 
		return mouseButton == MouseEvent.BUTTON3;
	}
	

	/** get-methods */

	public int getX() 
	{ 
		return xPos; 
	}

	public int getY() 
	{ 
		return yPos; 
	}


	/** Protected Methods */
	protected void initialize()
	{
		deviceTable = null;
		deviceList = null;
		mouseButton = -1;
		xPos = yPos = -1;
	}


}
