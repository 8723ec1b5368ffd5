package com.pelviza.config.ui;

import com.pelviza.config.core.Device;
import com.pelviza.config.util.TableSorter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This class is used to render the Device table.
 *
 */
class DeviceTableRenderer
	extends DefaultTableCellRenderer
{

	/** Constructor */
	public DeviceTableRenderer() 
	{
		
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// Set standard defaults
		setForeground(Color.black);
		setBackground(Color.white);
		setFont(new Font(getFont().getFamily(), Font.PLAIN, 12));

		// Process with parent 
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		// Get a pointer to the device
		DeviceTable deviceTable = (DeviceTable)table;
		// The row is a view index, so it is mapped through the sorter before the device is looked
		// up.
		Device device = deviceTable.getDeviceTableModel().getDevice(((TableSorter)deviceTable.getModel()).modelIndex(row));
		
		// Background color (if unselected)
		if (!isSelected)
			setBackground(((row % 2) == 0)? Color.white : new Color(255, 255, 235));
			
		// If no device, return the default render
		if (device == null)
			return this;

		// Restricted devices
		if (device.getRestriction() == Device.RESTRICTED)
		{
			setForeground(new Color(192, 0, 0));
			
			Font font = getFont();
			setFont(new Font(font.getFamily(), Font.BOLD, font.getSize()));
		}
		
		// Incomplete devices
		if (!device.isComplete())
			setForeground(new Color(220, 220, 220));
		
		return this;
	}

}
