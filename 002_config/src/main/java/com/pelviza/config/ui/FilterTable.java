/*
 * A one-column JTable that lists the distinct filter values of a device list and reports clicks on
 * them. Whenever the model is rebuilt by refresh or setDeviceList, the selected values are saved
 * first and the rows holding equal values are selected again. saveProfile and loadProfile keep the
 * selection as a comma-joined string in ConfigSettings under the key "ActiveFilters". Left and
 * right clicks are passed to FilterTableListeners through FilterTableSupport, together with the
 * selected values.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.Filter;
import com.pelviza.config.util.ConfigSettings;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class FilterTable 
	extends JTable
	implements MouseListener
{
	/**
	 * Holds the registered listeners; created in initialize, so addListener works only after
	 * construction.
	 */
	FilterTableSupport tableListeners;
	
	//Constructors
	public FilterTable(Filter filter)
	{
		this(filter, new DeviceList());
	}
	
	public FilterTable(Filter filter, DeviceList deviceList)
	{
		super(new FilterTableModel(filter));
		initialize();
		setDeviceList(deviceList);
		// Row 0 always exists, because the model always puts "All Devices" first.
		setRowSelectionInterval(0, 0);
	}
	
	//Public Methods
	public void refresh()
	{
		// The values are captured before the rebuild and matched again afterwards, because row
		// indexes may shift.
		List selectedFilters = getSelectedFilters();
		getFilterTableModel().refresh();
		setSelectedFilters(selectedFilters);
	}
	
	public Filter getFilter()
	{
		return getFilterTableModel().getFilter();
	}
	
	public void setDeviceList(DeviceList deviceList)
	{
		//save filtered devices
		List selectedFilters = getSelectedFilters();
		
		//set device list
		getFilterTableModel().setDeviceList(deviceList);
		
		//restore old selections
		setSelectedFilters(selectedFilters);
	}
	
	public List getSelectedFilters()
	{
		FilterTableModel model = getFilterTableModel();
		ListSelectionModel selections = getSelectionModel();
		// An empty selection gives null rather than an empty list; setSelectedFilters treats both
		// the same way.
		if(selections.isSelectionEmpty()) return null;
		List filterList = new ArrayList();
		
		int max = selections.getMaxSelectionIndex();
		int min = selections.getMinSelectionIndex();

		// The scan checks each index from min to max because the selection may have gaps: with
		// rows 1 and 3 selected, rows 1, 2 and 3 are tested and the values of 1 and 3 are
		// returned.
		for(int i = min; i <= max; i++)
		{
			if(selections.isSelectedIndex(i))
			{
				Object filterObj = model.getValueAt(i, 0);
				filterList.add(filterObj);
			}
		}		
		return filterList;
	}
	
	public void setSelectedFilters(List filterList)
	{
		FilterTableModel model = getFilterTableModel();
		ListSelectionModel selections = getSelectionModel();
		
		//clear selections
		selections.clearSelection();
		// A null or empty list falls back to selecting row 0 ("All Devices").
		if((filterList == null) || 
		   (filterList.size() == 0))
		{
			selections.addSelectionInterval(0, 0);
			return;
		}
		
		for(int i = 0; i < model.getRowCount(); i++)
		{
			// Rows are matched with equals on their values; if none of the given values is
			// present, no row ends up selected.
			if(filterList.contains(model.getValueAt(i,0)))
			{
				selections.addSelectionInterval(i, i);
			}
		}		
	}	
	
	/**
	 * Selects the values saveProfile stored; values the table does not hold now are dropped.
	 */
	public void loadProfile(String profileId)
	{
		// When nothing is stored under the profile, the current selection is left unchanged.
		String profileString = ConfigSettings.getProperty(profileId, "ActiveFilters", null);
		if(profileString != null)
		{
			setSelectedFilters(Arrays.asList(profileString.split(",")));
		}
	}
	
	public void saveProfile(String profileId)
	{
		List selectedFilters = getSelectedFilters();
		
		//sanity check
		if((selectedFilters == null) ||
		   (selectedFilters.size() <= 0))
		{
			return;
		}
		
		//save profile
		String profileString = "";
		Iterator iter = selectedFilters.iterator();
		while(iter.hasNext())
		{
			//append ","
			if(profileString.length() > 0)
			{
				profileString = new StringBuffer().append(profileString).append(",").toString();
			}
			// Values are joined with commas: "All Devices" and "Online" give "All Devices,Online",
			// which loadProfile splits apart again.
			profileString = new StringBuffer().append(profileString).append((String)iter.next()).toString();
		}
		
		ConfigSettings.setProperty(profileId, "ActiveFilters", profileString);		
	}
	
	public void addListener(FilterTableListener listener)
	{
		tableListeners.addListener(listener);
	}
	public void removeListener(FilterTableListener listener)
	{
		tableListeners.removeListener(listener);
	}
	
	//MouseListener Methods
	public void mouseClicked(MouseEvent e)
	{
		int button = e.getButton();
		// Clicks with any button other than left or right are ignored.
		if((button != MouseEvent.BUTTON1) && 
		   (button != MouseEvent.BUTTON3))
		{
			//not a left or right click
			return;
		}
		
		java.util.List filterList = getSelectedFilters();
		// The event carries the button and the click position, and its list may be null when
		// nothing is selected.
		FilterTableEvent event = new FilterTableEvent(filterList, button, e.getX(), e.getY());
		tableListeners.fireFilterSelected(event);
	}
	public void mouseEntered(MouseEvent e)
	{}
	public void mouseExited(MouseEvent e)
	{}
	public void mousePressed(MouseEvent e)
	{}
	public void mouseReleased(MouseEvent e)
	{}
	
	//Internal Methods
	protected FilterTableModel getFilterTableModel()
	{
		return (FilterTableModel)getModel();
	}
	
	protected void initialize()
	{
		tableListeners = new FilterTableSupport(this);
		// The table listens to its own mouse events so that mouseClicked can notify the filter
		// listeners.
		addMouseListener(this);
		
		//no re-ordering columns
		getTableHeader().setReorderingAllowed(false);
		
		//can't resize columns
		getTableHeader().setResizingAllowed(false);
	}	
}
