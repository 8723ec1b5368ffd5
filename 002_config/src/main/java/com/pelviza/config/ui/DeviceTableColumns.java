/*
 * Maps the integer column ids 0 to 10 to header labels and to the text shown for one device in
 * that column; DeviceTableModel calls both methods after turning a table column index into one of
 * these ids. The ids fix what a column holds, not where it appears, since DeviceTable adds them in
 * its own order. COLUMN_MAX is the count of ids and the bound for loops over them.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.Device;

/**
 * This class is used to define column names for the table
 */
class DeviceTableColumns
{
	// Column definitions
	public static final int COLUMN_DEVICE_ID = 0;
	public static final int COLUMN_DEVICE_TYPE = 1;
	public static final int COLUMN_DEVICE_STATUS = 2;
	public static final int COLUMN_DEVICE_HOSTNAME = 3;
	public static final int COLUMN_DEVICE_FIRMWARE = 4;
	public static final int COLUMN_DEVICE_IPADDRESS = 5;
	public static final int COLUMN_CONNECTION_STATUS = 6;
	public static final int COLUMN_CONNECTION_TIME = 7;
	public static final int COLUMN_SYSTEM_CONTACT = 8;
	public static final int COLUMN_SYSTEM_DESCRIPTION = 9;
	public static final int COLUMN_SYSTEM_LOCATION = 10;
	/**
	 * One past the highest id, so it is a count and not a column; getColumnName returns an empty
	 * string for it.
	 */
	public static final int COLUMN_MAX = 11;


	/** Public Methods */

	public static int getMaximumColumns() 
	{ 
		return COLUMN_MAX; 
	}

	public static String getColumnName(int column)
	{
		// Ids outside 0 to 10, negatives included, match no case and reach the empty string at the
		// end.
		switch (column)
		{
			case COLUMN_DEVICE_ID:
				return "Device ID";
			case COLUMN_DEVICE_TYPE:
				return "Device Type";
			case COLUMN_DEVICE_STATUS:
				return "Status";
			case COLUMN_DEVICE_HOSTNAME:
				return "Host Name";
			case COLUMN_DEVICE_FIRMWARE:
				return "Firmware";
			case COLUMN_DEVICE_IPADDRESS:
				return "IP Address";
			case COLUMN_CONNECTION_STATUS:
				return "Connection Status";
			case COLUMN_CONNECTION_TIME:
				return "Last Use";
			case COLUMN_SYSTEM_CONTACT:
				return "Contact";
			case COLUMN_SYSTEM_DESCRIPTION:
				return "Description";
			case COLUMN_SYSTEM_LOCATION:
				return "Location";
		}

		return "";
	}

	public static String getColumnValue(int column, Device device)
	{
		// For an incomplete device only the id column has text; every other column is blank, so
		// column 5 gives "" whatever address it holds.
		if (!device.isComplete())
		{
			if (column == COLUMN_DEVICE_ID)
				return device.getDeviceID();

			return "";
		}
		
		switch (column)
		{
			case COLUMN_DEVICE_ID:
				return device.getDeviceID();
			case COLUMN_DEVICE_TYPE:
				// Yields the type's name string; the device type filter in DeviceTableModel
				// compares against this same string.
				return device.getDeviceType().getDeviceType(); // Just return the type name
			case COLUMN_DEVICE_STATUS:
				// Any restriction value other than RESTRICTED is shown as "Unrestricted".
				return (device.getRestriction() == Device.RESTRICTED)? "Restricted" : "Unrestricted";
			case COLUMN_DEVICE_HOSTNAME:
				return device.getHostname();
			case COLUMN_DEVICE_FIRMWARE:
				return device.getFirmwareVersion();
			case COLUMN_DEVICE_IPADDRESS:
				return device.getLastKnownAddress();
			case COLUMN_CONNECTION_STATUS:
				return device.getConnectionStatus();
			case COLUMN_CONNECTION_TIME:
				return device.getConnectionTime();
			case COLUMN_SYSTEM_CONTACT:
				return device.getContact();
			case COLUMN_SYSTEM_DESCRIPTION:
				return device.getDescription();
			case COLUMN_SYSTEM_LOCATION:
				return device.getLocation();
		}

		return "";
	}


}
