package com.pelviza.config.ui;

import com.pelviza.config.core.Device;
import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * This class provides a way to view the device list in a table model.
 *
 */
class DeviceTableModel
	extends AbstractTableModel
{

	// Variables
	private ArrayList columnList;
	private HashMap filterList;

	private DeviceList deviceList;
	private DeviceList activeDeviceList;

	// Constructor
	public DeviceTableModel() 
	{
		initialize();
	}


	/** Public Methods */

	public void refresh()
	{
		// Row values are redrawn, but row membership is kept. A filter result that may change
		// needs buildActiveDeviceList instead.
		fireTableRowsUpdated(0, getRowCount());
	}
	
	public Device getDevice(int row)
	{
		if (row < 0 || row >= activeDeviceList.size())
			return null;
		
		return activeDeviceList.get(row);
	}
	
	/**
	 * Compares by reference, so an equal but separate Device object is not found.
	 */
	public int getDeviceIndex(Device device)
	{
		for (int i = 0; i < activeDeviceList.size(); i++)
		{
			if (device == activeDeviceList.get(i))
				return i;
		}
		
		return -1;
	}
	
	public DeviceList getDeviceList()
	{
		return deviceList;
	}
	
	public DeviceList getFilteredDeviceList()
	{
		return activeDeviceList;
	}

	public void setDeviceList(DeviceList list)
	{
		deviceList = list;
		buildActiveDeviceList();
	}



	  public void clearFilter(int filter)
	  {
			// Removes every stored Filter key whose filter type equals the given type.
			Iterator keys = filterList.keySet().iterator();
			while (keys.hasNext())
			{
				if (((Filter)keys.next()).getFilterType() == filter)
					keys.remove();
			}
			buildActiveDeviceList();
	  }
	  

	  /**
	   * Sets or updates a filter where each value is used in an OR clause, 
	   * and multiple filters are used with AND clauses.  If the list of values
	   * is null or empty, then the filter is removed.
	   * 
	   * @param filter is the type of filter
	   * @param values is the list of values to be filtered, or null or empty to remove the filter
	   */
	  public void setFilter(Filter filter, List values)
	  {
		  if (values == null || values.size() == 0)
			  removeFilter(filter);
		  else
		  {
			  filterList.put(filter, values);
			  buildActiveDeviceList();
		  }
	  }
	  
	  public void removeFilter(Filter filter)
	  {
		  filterList.remove(filter);
		  buildActiveDeviceList();
	  }
	  
	  
	///////////////////////////////////////////////////////////////////
	/////  Interface - TableModel
	///////////////////////////////////////////////////////////////////

	public int getRowCount() 
	{
		return activeDeviceList.size();
	}

	public boolean isColumnEnabled(int column)
	{
		return columnList.contains(new Integer(column));
	}
	
	public void addColumn(int column)
	{
		Integer col = new Integer(column);
		// Keeps column ids unique, so isColumnEnabled and removeColumn affect at most one entry.
		if (columnList.contains(col))
			return;
		
		columnList.add(col);
	}
	
	public void clearColumns()
	{
		columnList.clear();
	}
	
	public void removeColumn(int column)
	{
		columnList.remove(new Integer(column));
	}

	public int getColumnCount() 
	{
		return columnList.size();
	}


	public String getColumnName(int column)
	{
		return DeviceTableColumns.getColumnName(getDeviceColumn(column));
	}


	public Object getValueAt(int row, int column)
	{
		if (row < 0 || row >= activeDeviceList.size())
			return "";
		
		Device device = activeDeviceList.get(row);
		if (device == null)
			return "";
		
		return DeviceTableColumns.getColumnValue(getDeviceColumn(column), device);
	}

	/**
	 * Maps a model column position to a DeviceTableColumns id. Positions follow the order in which
	 * columns were added.
	 */
	public int getDeviceColumn(int column)
	{
		return ((Integer)columnList.get(column)).intValue();
	}
	
	/** Protected Methods */
	protected void buildActiveDeviceList()
	{
		// Rebuilt in place, so callers holding the filtered list see it change.
		activeDeviceList.clear();
		
		if (deviceList != null && deviceList.size() > 0)
		{
			int size = deviceList.size();
			for (int i = 0; i < size; i++)
			{
				Device device = deviceList.get(i);

				// Values within one filter are ORed through list.contains, and separate filters
				// are ANDed. A filter type not handled below keeps the previous result.
				boolean results = true;
				Iterator items = filterList.keySet().iterator();
				while (items.hasNext())
				{
					Filter filter = (Filter)items.next();
					List list = (List)filterList.get(filter);
					
					// 0 = device types, 1 = connection status, 2 = firmware versions
					switch (filter.getFilterType())
					{
					case Filter.DEVICE_TYPE:
						results = list.contains(device.getDeviceType().getDeviceType());
						break;
					
					case Filter.DEVICE_STATUS:
						results = list.contains(device.getConnectionStatus());
						break;
					
					case Filter.DEVICE_FIRMWARE:
						results = list.contains(device.getFirmwareVersion());
						break;
					}
					
					if (!results)
						break;
				}

				if (results)
					activeDeviceList.add(device);
			}
		}
		
		// Fired even when the list is empty, so the view drops old rows.
		fireTableDataChanged();
	}


	protected void initialize()
	{
		deviceList = null;
		activeDeviceList = new DeviceList();
		filterList = new HashMap();
		columnList = new ArrayList();
	}

}
