package com.pelviza.config.ui;

import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.Filter;
import com.pelviza.config.util.ConfigSettings;
import com.pelviza.config.util.TableSorter;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * This is a table that presents a list of devices.
 */
public class DeviceTable
	extends JTable
	implements MouseListener, ItemListener
{

	// Variables
	
	DeviceTableSupport tableListeners;
	

	/** Constructors */

	public DeviceTable() {
		this(new DeviceList());
	}

	/**
	 * Wraps a DeviceTableModel in a TableSorter, so every row index the view hands out is a sorted
	 * view index that must go through modelIndex before it reaches the model.
	 */
	public DeviceTable(DeviceList list) {
		super(new TableSorter(new DeviceTableModel()));
		
		((TableSorter)getModel()).setTableHeader(getTableHeader());
		// The header listener lets a right click on a column label open the column chooser popup
		// in mouseClicked.
		getTableHeader().addMouseListener(this);

		// initialize must run before setDeviceList because it creates tableListeners and the
		// starting columns.
		initialize();
		setDeviceList(list);
	}


	/** Public Methods */

	public void refresh()
	{
		// Save existing selections
		DeviceList selectedList = getSelectedDeviceList();
		
		// Refresh the data
		getDeviceTableModel().refresh();
		
		// Restore selections
		setSelectedDeviceList(selectedList);
	}
	
	public DeviceList getDeviceList()
	{
		return getDeviceTableModel().getDeviceList();
	}
	
	public DeviceList getFilteredDeviceList()
	{
		return getDeviceTableModel().getFilteredDeviceList();
	}
	
	/**
	 * Returns null, not an empty list, when nothing is selected. View rows are mapped back to
	 * model rows, so the list holds devices, not view positions.
	 */
	public DeviceList getSelectedDeviceList()
	{
		TableSorter tSort = (TableSorter)getModel();
		DeviceTableModel tModel = getDeviceTableModel();
		ListSelectionModel sModel = getSelectionModel();
		
		if (sModel.isSelectionEmpty())
			return null;
		
		DeviceList selectedList = new DeviceList();
		int first = sModel.getMinSelectionIndex();
		int last = sModel.getMaxSelectionIndex();
		// Only the span from the lowest to the highest selected index is scanned, and gaps are
		// skipped by the isSelectedIndex check.
		for (int i = first; i <= last; i++)
			if (sModel.isSelectedIndex(i))
				selectedList.add(tModel.getDevice(tSort.modelIndex(i)));
		
		return selectedList;
	}
	
	public void setDeviceList(DeviceList list)
	{
		// Save existing selections
		DeviceList selectedList = getSelectedDeviceList();

		// Set the device list in the table model
		getDeviceTableModel().setDeviceList(list);

		// Restore selections
		setSelectedDeviceList(selectedList);
	}

	/**
	 * Devices are matched by identity in the filtered list. A device that is filtered out or not
	 * in the list gets -1 and stays unselected.
	 */
	public void setSelectedDeviceList(DeviceList list)
	{
		TableSorter tSort = (TableSorter)getModel();
		DeviceTableModel tModel = getDeviceTableModel();
		ListSelectionModel sModel = getSelectionModel();
		
		sModel.clearSelection();
		if (list == null || list.size() == 0)
			return;
		
		for (int i = 0; i < list.size(); i++)
		{
			int index = tSort.viewIndex(tModel.getDeviceIndex(list.get(i)));
			if (index < 0)
				continue;

			sModel.addSelectionInterval(index, index);
		}
	}
	

	public boolean isColumnEnabled(int column)
	{
		return getDeviceTableModel().isColumnEnabled(column);
	}

	public void addColumn(int column)
	{
		getDeviceTableModel().addColumn(column);
		// The column model is rebuilt from the table model so the view matches the new column set,
		// which resets column widths and order.
		createDefaultColumnsFromModel();
	}
	
	public void clearColumns()
	{
		getDeviceTableModel().clearColumns();
		createDefaultColumnsFromModel();
	}
	
	public void removeColumn(int column)
	{
		getDeviceTableModel().removeColumn(column);
		createDefaultColumnsFromModel();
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
		  // Save existing selections
			DeviceList selectedList = getSelectedDeviceList();

			// Set the filter
		  getDeviceTableModel().setFilter(filter, values);
		  
		  // Restore selections
		  setSelectedDeviceList(selectedList);
	  }

	  
	  public void removeFilter(Filter filter)
	  {
		  // Save existing selections
			DeviceList selectedList = getSelectedDeviceList();

			// Remove the filter
			getDeviceTableModel().removeFilter(filter);
		  
		  // Restore selections
		  setSelectedDeviceList(selectedList);
	  }

	  

	  /**
	   * Loads a profile for this tables layout
	   * 
	   * @param profile
	   */
	  public void loadProfile(String profile)
	  {
		  // One entry per saved "ColumnN" property, parsed from "column,width,sorting,sortIndex".
		  // For example "4,120,1,0" means device column 4 at width 120, sort status 1, first in
		  // sort order.
		  class ColumnInfo
		  {
			  public int column;
			  public int position;
			  public int width;
			  public int sorting;
			  public int sortIndex;
		  }

		  ArrayList sortList = new ArrayList();
		  ArrayList widthList = new ArrayList();
		  for (int i = 0; i < DeviceTableColumns.COLUMN_MAX; i++)
		  {
			  // Reading stops at the first missing or empty entry, so the saved columns must run
			  // without gaps from Column0.
			  String settings = ConfigSettings.getProperty(profile, "Column"+i, null);
			  if (settings == null || settings.length() == 0)
				  break;
			  
			  ColumnInfo info = new ColumnInfo();
			  
			  String params[] = settings.split(",");
			  
			  info.position = i;
			  // Missing fields fall back to defaults. A non-numeric field throws
			  // NumberFormatException out of this method.
			  info.column = (params.length >= 1)? Integer.parseInt(params[0]) : -1;
			  info.width = (params.length >= 2)? Integer.parseInt(params[1]) : 100;
			  info.sorting = (params.length >= 3)? Integer.parseInt(params[2]) : -1;
			  info.sortIndex = (params.length >= 4)? Integer.parseInt(params[3]) : -1;
			  
			  if (info.column < 0)
				  continue;

			  // The starting columns are dropped only when the profile has a usable first entry,
			  // so an empty profile keeps the current layout.
			  if (i == 0)
				  clearColumns();
			  
			  addColumn(info.column);
			  widthList.add(info);

			  // If this is sorted, insert into the list of sorted columns
			  if ((info.sorting == TableSorter.ASCENDING || info.sorting == TableSorter.DESCENDING) &&
				  info.sortIndex >= 0)
			  {
				  int n = 0;
				  // Insertion sort by sortIndex. Equal indexes keep the order they were read in,
				  // which gives the order in which sorting statuses are applied.
				  while (n < sortList.size() && info.sortIndex >= ((ColumnInfo)sortList.get(n)).sortIndex)
				  {
					  n ++;
				  }
				  
				  sortList.add(n, info);
			  }
		  }
		  
		  TableSorter tSorter = (TableSorter)getModel();
		  for (int i = 0; i < sortList.size(); i++)
		  {
			  ColumnInfo info = (ColumnInfo)sortList.get(i);
			  
			  tSorter.setSortingStatus(info.position, info.sorting);
		  }

		  for (int i = 0; i < widthList.size(); i++)
		  {
			  ColumnInfo info = (ColumnInfo)widthList.get(i);
			  // Position assumes each column landed at its saved index. Duplicate or skipped
			  // entries shift later positions.
			  getColumnModel().getColumn(info.position).setWidth(info.width);
			  getColumnModel().getColumn(info.position).setPreferredWidth(info.width);
		  }
	  }
	  
	  /**
	   * Saves this table layout to the indicated profile.
	   * 
	   * @param profile
	   */
	  public void saveProfile(String profile)
	  {
		  // Old entries are cleared first, so a profile that used to have more columns leaves no
		  // stale Column entries behind.
		  for (int i = 0; i < DeviceTableColumns.COLUMN_MAX; i++)
		  {
			  String value = ConfigSettings.getProperty(profile, "Column"+i, null);
			  if (value == null || value.length() == 0)
				  continue;

			  ConfigSettings.removeProperty(profile, "Column"+i);
		  }
		  
		  TableColumnModel columnModel = getColumnModel();
		  TableSorter tableSorter = (TableSorter)getModel();
		  for (int i = 0; i < getColumnCount(); i++)
		  {
			  // Saves the device column id, not the model index, so the layout survives changes in
			  // which columns are enabled.
			  int column = getDeviceTableModel().getDeviceColumn(columnModel.getColumn(i).getModelIndex());
			  int width = columnModel.getColumn(i).getWidth();
			  int sort = tableSorter.getSortingStatus(columnModel.getColumn(i).getModelIndex());
			  int sortIndex = tableSorter.getSortingIndex(columnModel.getColumn(i).getModelIndex());

			  String settings = ""+column+","+width+","+sort+","+sortIndex;
			  ConfigSettings.setProperty(profile, "Column"+i, settings);
		  }
	  }
	  

	  /**
	   * Adds a listener for table events
	   * 
	   * @param listener
	   */
	public void addListener(DeviceTableListener listener)
	{
		tableListeners.addListener(listener);
	}
	
	
	/**
	 * Removes a listener for table events
	 * 
	 * @param listener
	 */
	public void removeListener(DeviceTableListener listener)
	{
		tableListeners.removeListener(listener);
	}
	
	
	
	
	/** MouseListener */

	public void mouseClicked(MouseEvent e) 
	{
		if (e.getSource() instanceof JTableHeader)
		{
			// Right mouse button
			if (e.getButton() != MouseEvent.BUTTON3)
				return;

			JTableHeader header = (JTableHeader)e.getSource();

			// Get the column
			int column = header.columnAtPoint(new Point(e.getX(), e.getY()));
			if (column == -1)
				return;
	
			// Create our context menu
			JPopupMenu popup = new JPopupMenu();
			
			// One checkbox per known device column. Each toggle comes back through
			// itemStateChanged.
			for (int i = 0; i < DeviceTableColumns.getMaximumColumns(); i++)
			{
				JCheckBoxMenuItem menuItem;
				
				String columnName = DeviceTableColumns.getColumnName(i);
				IntegerAction action = new IntegerAction(columnName, new Integer(i));
				menuItem = new JCheckBoxMenuItem(action);
				menuItem.setState(isColumnEnabled(i));
				menuItem.addItemListener(this);
				popup.add(menuItem);
			}
			
			// Get the rectangle for the column, and show the popup relative
			// to that. This will make sure that the popup is shown below the 
			// column label.   
			Rectangle rect = header.getHeaderRect(column);
			// The popup's y is the bottom of the header cell, so it opens just under the label.
			popup.show(header, e.getX(), (int)(rect.getY()+rect.getHeight()));
		}
		else if (e.getSource() instanceof DeviceTable)
		{
			if (e.getButton() == MouseEvent.BUTTON1)
			{
				// Notify listeners
				DeviceList deviceList = getSelectedDeviceList();
				tableListeners.fireDeviceSelected(new DeviceTableEvent(deviceList, e.getButton(), e.getX(), e.getY()));
			}
			else
			if (e.getButton() == MouseEvent.BUTTON3)
			{
				// Select row, if not selected
				int row = rowAtPoint(new Point(e.getX(), e.getY()));
				if (row < 0)
				{
					clearSelection();
					
					// Notify listeners
					tableListeners.fireDeviceSelected(new DeviceTableEvent(null, e.getButton(), e.getX(), e.getY()));
					return;
				}
				
				// A right click on an unselected row replaces the selection with that row. A right
				// click inside an existing selection keeps the whole selection for the event.
				if (!isRowSelected(row))
				{
					clearSelection();
					addRowSelectionInterval(row, row);
				}
				
				// Notify listeners
				DeviceList deviceList = getSelectedDeviceList();
				tableListeners.fireDeviceSelected(new DeviceTableEvent(deviceList, e.getButton(), e.getX(), e.getY()));
			}
		}
	}

	public void mouseEntered(MouseEvent e) {}
	
	public void mouseExited(MouseEvent e) {}
	
	public void mousePressed(MouseEvent e) {}
	
	public void mouseReleased(MouseEvent e) {}

	

	///////////////////////////////////////////////////////////////////
	/////  Interface - ItemListener
	///////////////////////////////////////////////////////////////////

	public void itemStateChanged(ItemEvent e) 
	{
		if (!(e.getSource() instanceof JCheckBoxMenuItem))
			return;
		
		JCheckBoxMenuItem cbItem = (JCheckBoxMenuItem)e.getSource(); 
		// Assumes every checkbox menu item reporting here was built in mouseClicked with an
		// IntegerAction.
		IntegerAction iAction = (IntegerAction)cbItem.getAction(); 
		if (e.getStateChange() == ItemEvent.SELECTED)
			addColumn(iAction.getInteger().intValue());
		else
		if (e.getStateChange() == ItemEvent.DESELECTED)
			removeColumn(iAction.getInteger().intValue());
	}


	/** Protected Methods */
	protected DeviceTableModel getDeviceTableModel()
	{
		// The model set in the constructor is always a TableSorter wrapping a DeviceTableModel, so
		// both casts hold.
		return (DeviceTableModel)((TableSorter)getModel()).getTableModel();
	}
	
	protected void initialize()
	{
		tableListeners = new DeviceTableSupport(this);
		addMouseListener(this);

		setDragEnabled(true);
		setTransferHandler(new DeviceTableTransfer());
		
		// Enable columns
		addColumn(DeviceTableColumns.COLUMN_DEVICE_ID);
		addColumn(DeviceTableColumns.COLUMN_DEVICE_TYPE);
		addColumn(DeviceTableColumns.COLUMN_DEVICE_STATUS);
		addColumn(DeviceTableColumns.COLUMN_DEVICE_IPADDRESS);
		addColumn(DeviceTableColumns.COLUMN_DEVICE_HOSTNAME);
		addColumn(DeviceTableColumns.COLUMN_CONNECTION_STATUS);
		addColumn(DeviceTableColumns.COLUMN_CONNECTION_TIME);
		addColumn(DeviceTableColumns.COLUMN_DEVICE_FIRMWARE);

		// Set widths of frequently used columns
		getColumnModel().getColumn(0).setPreferredWidth(200);
		getColumnModel().getColumn(1).setPreferredWidth(100);
		getColumnModel().getColumn(2).setPreferredWidth(50);
		getColumnModel().getColumn(3).setPreferredWidth(70);
		getColumnModel().getColumn(4).setPreferredWidth(70);
		getColumnModel().getColumn(5).setPreferredWidth(50);
		getColumnModel().getColumn(6).setPreferredWidth(60);
		getColumnModel().getColumn(7).setPreferredWidth(50);
		
		// Enable renderer.
		DeviceTableRenderer renderer = new DeviceTableRenderer();
		// Renderers are set per column class, so every column whose class matches one of the first
		// seven gets this renderer.
		for (int i = 0; i < 7; i++)
		{
			setDefaultRenderer(getColumnClass(i), renderer);
		}
	}
	
	
}
