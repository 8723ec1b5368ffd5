package com.pelviza.config.core;

import java.util.ArrayList;

/**
 * Event describing one or more device types.
 */
public class DeviceTypeEvent
{

	//----------------------------------------------------------------------
	// Private Variables
	//----------------------------------------------------------------------
	
	private ArrayList deviceTypeList;
	
	
	
	//----------------------------------------------------------------------
	// Constructors
	//----------------------------------------------------------------------
	
	/**
	 * Constructor
	 * 
	 * @param device_type
	 */
	public DeviceTypeEvent(DeviceType device_type)
	{
		initialize();
		// A null type still produces a one-element list holding null. The event then counts as a
		// single type, and getDeviceType returns null.
		setDeviceType(device_type);
	}

	
	/**
	 * Constructor
	 * 
	 * @param device_type_list
	 */
	public DeviceTypeEvent(ArrayList device_type_list)
	{
		initialize();
		// The caller's list is kept by reference, so later changes to it show through the event.
		setDeviceTypeList(device_type_list);
	}

	
	
	//----------------------------------------------------------------------
	// Public Routines
	//----------------------------------------------------------------------
	
	/**
	 * Indicates if this is an event for a single device type
	 * 
	 * @return true for an event for a single device type else false
	 */
	public boolean isSingleDeviceType()
	{
		// An empty or null list counts as neither a single type nor multiple types.
		return (deviceTypeList != null && deviceTypeList.size() == 1);
	}


	/**
	 * Indicates if this is an event for multiple devices
	 * 
	 * @return true for an event for multiple device types else false
	 */
	public boolean isMultipleDeviceTypes()
	{
		return (deviceTypeList != null && deviceTypeList.size() > 1);
	}

	
	/**
	 * Returns the first device type, or null if there is none
	 * 
	 * @return the first device type, or null if the list is missing or empty
	 * 
	 * @see #isSingleDeviceType()
	 */
	public DeviceType getDeviceType()
	{
		// Returns the first entry even when several types are present.
		if (deviceTypeList == null || deviceTypeList.size() == 0) {
			return null;
			}
		return (DeviceType)deviceTypeList.get(0);
	}
	
	
	/**
	 * Sets the device type
	 * 
	 * @param in_device_type device type to set
	 */
	public void setDeviceType(DeviceType in_device_type)
	{
		ArrayList al = new ArrayList();
		al.add(in_device_type);
		setDeviceTypeList(al);
	}
	
	
	/**
	 * Returns the array list of device types
	 * 
	 * @return array list of device types
	 */
	public ArrayList getDeviceTypeList()
	{
		return deviceTypeList;
	}
	
	
	/**
	 * Sets the device type array list
	 * 
	 * @param al The array list
	 */
	public void setDeviceTypeList(ArrayList al)
	{
		// A null list is accepted. All the query methods treat it the same as an empty list.
		deviceTypeList = al;
	}
	
	
	
	//----------------------------------------------------------------------
	// Protected Routines
	//----------------------------------------------------------------------
	
	/**
	 * Performs all necesary initialization operations
	 * 
	 */
	protected void initialize()
	{
		deviceTypeList = null;
	}

}
