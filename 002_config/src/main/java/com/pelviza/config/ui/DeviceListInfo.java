package com.pelviza.config.ui;

/**
 * Class used to store device ID information.
 * 
 */
class DeviceListInfo
{
	/**************************************************************************
	 * Members
	 **************************************************************************/

	// Variables.
	private String deviceID;
	/**
	 * The number of consecutive devices generated from deviceID. doAddDevice stores values from 0
	 * to 65535.
	 */
	private int count;

	/**
	 * DeviceListInfo constructor. Use this constructor when a device ID and
	 * device count needs to be stored.
	 * 
	 * @param deviceID The initial device ID.
	 * @param count The device count.
	 */
	public DeviceListInfo(String deviceID, int count)
	{
		this.deviceID = deviceID;
		this.count = count;
	}

	/**
	 * Returns the initial device ID.
	 * 
	 * @return The initial device ID.
	 */
	public String getDeviceID()
	{
		return deviceID;
	}

	/**
	 * Returns the device count.
	 * 
	 * @return The device count.
	 */
	public int getCount()
	{
		return count;
	}
}
