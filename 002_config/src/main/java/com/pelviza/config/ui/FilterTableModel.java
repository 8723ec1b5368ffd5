/*
 * Table model with a single column whose rows are "All Devices" followed by each distinct
 * non-empty value of one device attribute, the attribute being chosen by the filter type.
 * buildFilterList rebuilds the rows whenever setDeviceList or refresh is called and fires a full
 * data-changed event afterwards.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.Device;
import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.Filter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

class FilterTableModel 
	extends AbstractTableModel
{
	private Filter filter;
	private List filterList;
	private DeviceList deviceList;
	
	//Constructors
	public FilterTableModel(Filter filter)
	{
		this.filter = filter;
		initialize();
	}
	
	//Public Methods
	public void refresh()
	{
		buildFilterList();
	}
	
	public Filter getFilter()
	{
		return filter;
	}
	
	public void setDeviceList(DeviceList deviceList)
	{
		this.deviceList = deviceList;
		buildFilterList();
	}
	
	//TableModel Methods
	public int getRowCount()
	{
		return filterList.size();
	}
	
	public int getColumnCount()
	{
		//single column
		return 1;
	}
	
	/**
	 * The header depends only on the filter type, not on the column index; an unknown type gives
	 * "".
	 */
	public String getColumnName(int index)
	{
		// 0 = type, 1 = status, 2 = firmware
		switch(filter.getFilterType())
		{
			case Filter.DEVICE_TYPE:
				return "Device Type";
			case Filter.DEVICE_STATUS:
				return "Device Status";
			case Filter.DEVICE_FIRMWARE:
				return "Device Firmware";
		}
		return "";
	}
	
	public Object getValueAt(int row, int column)
	{
		// The column argument is ignored because there is only one column.
		return filterList.get(row);
	}
	
	//Internal Methods
	protected void buildFilterList()
	{
		filterList = new ArrayList();
		
		//always at least 1 filter
		filterList.add("All Devices");
		
		if(deviceList != null)
		{
			//extract filters of devices
			for(int i = 0; i < deviceList.size(); i++)
			{
				Device device = deviceList.get(i);
				
				String filterString = "";
				// An unknown filter type leaves filterString empty, so that device adds no row.
				switch(filter.getFilterType())
				{
					case Filter.DEVICE_TYPE:
						filterString = device.getDeviceType().getDeviceType();
						break;
					case Filter.DEVICE_STATUS:
						filterString = device.getConnectionStatus();
						break;
					case Filter.DEVICE_FIRMWARE:
						filterString = device.getFirmwareVersion();
						break;
				}	
				
				//skip null or empty values
				if((filterString == null) || (filterString.length() == 0))
				{
					continue;
				}
				
				// Duplicates are dropped while first-seen order is kept: devices of types A, B, A
				// give the rows "All Devices", "A", "B".
				if(!filterList.contains(filterString))
				{
					filterList.add(filterString);
				}
			}
		}	
		
		this.fireTableDataChanged();		
	}
	
	protected void initialize()
	{
		filterList = new ArrayList();
		// The row count stays 0 until setDeviceList or refresh builds the list.
		deviceList = null;
	}	
}
