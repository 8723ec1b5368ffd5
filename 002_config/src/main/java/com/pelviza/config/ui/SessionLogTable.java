package com.pelviza.config.ui;

import com.pelviza.config.core.DeviceSessionLog;
import com.pelviza.config.core.DeviceSessionLogList;
import com.pelviza.config.util.ConfigSettings;
import com.pelviza.config.util.TableSorter;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Provides a table for displaying <code>DeviceSessionLog</code> lines.
 * <p>
 * The table wraps a <code>SessionLogTableModel</code> in a
 * <code>TableSorter</code> so that its columns can be sorted.
 * </p>
 *
 * @see SessionLogTableModel
 */
public class SessionLogTable extends JTable implements MouseListener, ItemListener
{
	/**
	 * Creates an empty log table.
	 */         
	public SessionLogTable() {
		// Starts with an empty list so the model never holds null.
		this(new DeviceSessionLogList());
	}

	/**
	 * Creates a log table with the specified log list.
	 * 
	 * @param list the log list to create the table with.
	 * 
	 * @see DeviceSessionLogList
	 */
	public SessionLogTable(DeviceSessionLogList list) {
		// The sorter sits between the table and the session log model, so view rows and model rows
		// differ once a column is sorted.
		super(new TableSorter(new SessionLogTableModel()));
		
		((TableSorter)getModel()).setTableHeader(getTableHeader());
		
		getTableHeader().addMouseListener(this);
		
		// Initialize.
		initialize();
		setLogList(list);
	}
	
	/**
	 * Returns the session log list associated with this table.
	 * 
	 * @return the session log list associated with this table.
	 * 
	 * @see DeviceSessionLogList
	 */
	public DeviceSessionLogList getLogList() {
		return getLogTableModel().getLogList();
	}
	
	/**
	 * Sets the session log list associated with this table.
	 * 
	 * @param list the session log list associated with this table.
	 * 
	 * @see DeviceSessionLogList
	 */
	public void setLogList(DeviceSessionLogList list) {
		// The selection is kept across a list change only when the same log object is still
		// present; otherwise it is cleared.
		DeviceSessionLog selection = getSelectedLog();
		getLogTableModel().setLogList(list);
		setSelectedLog(selection);
	}
	
	/**
	 * Returns the session log that is selected in the log table.
	 * 
	 * @return the session log that is selected in the log table.
	 * 
	 * @see DeviceSessionLog
	 */
	public DeviceSessionLog getSelectedLog() {
		TableSorter model = (TableSorter)getModel();
		SessionLogTableModel log = getLogTableModel();
		ListSelectionModel sel = getSelectionModel();
		if (sel.isSelectionEmpty())
			return null;
		int min = sel.getMinSelectionIndex();
		// Returns null unless exactly one row is selected.
		if (min != sel.getMaxSelectionIndex() || !sel.isSelectedIndex(min))
			return null;
		// Converts the view row to the model row so the right line is returned while the table is
		// sorted.
		int realMin = model.modelIndex(min);
		return log.getLog(realMin);
	}
	
	/**
	 * Sets or clears the session log that is selected in the log table.
	 * 
	 * @param log the session log to select in the list, or <code>null</code> 
	 *            to clear the selection.
	 * 
	 * @see DeviceSessionLog
	 */
	public void setSelectedLog(DeviceSessionLog log) {
		TableSorter model = (TableSorter)getModel();
		SessionLogTableModel table = getLogTableModel();
		ListSelectionModel sel = getSelectionModel();
		sel.clearSelection();
		if (log == null)
			return;
		int index = table.getLogIndex(log);
		// Converts the model row to the sorted view row; a log that is absent gives -1 and leaves
		// the selection empty.
		index = model.viewIndex(index);
		if (index < 0)
			return;
		sel.addSelectionInterval(index, index);
	}
	
	/**
	 * Returns whether the specified column of the session log table is 
	 * enabled or not.
	 * 
	 * @param column the column of the log table to check if enabled or not.
	 * 
	 * @return <code>true</code> if the column is enabled, <code>false</code> 
	 *         otherwise.
	 * 
	 * @see SessionLogTableColumns
	 */
	public boolean isColumnEnabled(int column) {
		return getLogTableModel().isColumnEnabled(column);
	}
	
	/**
	 * Adds an enabled column to the session log table.
	 * 
	 * @param column the column of the log table to be enabled.
	 * 
	 * @see SessionLogTableColumns
	 */
	public void addColumn(int column) {
		getLogTableModel().addColumn(column);
		// Rebuilds the table's columns from the model, which drops any widths set on the old
		// columns.
		createDefaultColumnsFromModel();
	}
	
	/**
	 * Removes an enabled column from the session log table.
	 * 
	 * @param column the column of the log table to be disabled.
	 * 
	 * @see SessionLogTableColumns
	 */
	public void removeColumn(int column) {
		getLogTableModel().removeColumn(column);
		createDefaultColumnsFromModel();
	}
	
	/**
	 * Disables all the columns of the session log table.
	 */
	public void clearColumns() {
		getLogTableModel().clearColumns();
		createDefaultColumnsFromModel();
	}
	
	/**
	 * Loads the session log table's default settings.
	 * 
	 * @param group the group from which to load the log table settings.
	 */
	public void loadProfile(String group) {
		// Local class.
		class ColumnInfo
		{
			/**
			 * Setting values read for one saved column; column is the log column number and
			 * position the table position it takes.
			 */
			public int column;
			public int position;
			public int width;
			public int sorting;
			public int sortIndex;
		}
		
		ArrayList columnList = new ArrayList();
		ArrayList widthList = new ArrayList();
		
		// Get all of the columns.
		for (int i = 0; i < 8; i++) {
			String string = ConfigSettings.getProperty(group, "Column"+i, null);
			if (string == null || string.length() == 0)
				break;
			ColumnInfo column = new ColumnInfo();
			String[] columnStrings = string.split(",");
			column.position = i;
			column.column = (columnStrings.length >= 1 ? Integer.parseInt(columnStrings[0]) : -1);
			column.width = (columnStrings.length >= 2 ? Integer.parseInt(columnStrings[1]) : 100);
			column.sorting = (columnStrings.length >= 3 ? Integer.parseInt(columnStrings[2]) : -1);
			column.sortIndex = (columnStrings.length >= 4 ? Integer.parseInt(columnStrings[3]) : -1);
			if (column.column >= 0) {
				// Default columns are cleared only once a first valid entry is found, so with no
				// saved profile the defaults remain.
				if (i == 0)
					clearColumns();
				addColumn(column.column);
				widthList.add(column);
				// Place it into a sorted list
				if (column.sorting == TableSorter.ASCENDING || column.sorting == TableSorter.DESCENDING) {
					if (column.sortIndex >= 0) {
						int idx = 0;
						// Kept in ascending sort index so sorting is applied in the saved order;
						// equal indexes keep the order read.
						for (; idx < columnList.size(); idx++) {
							if (column.sortIndex < ((ColumnInfo)columnList.get(idx)).sortIndex)
								break;
						}
						columnList.add(idx, column);
					}
				}
			}
		}
		
		// Now set up the sorting.
		TableSorter sorter = (TableSorter)getModel();
		for (int c = 0; c < columnList.size(); c++) {
			ColumnInfo column = (ColumnInfo)columnList.get(c);
			// Uses the read position as the table column index, which matches only when no entry
			// before it was skipped.
			sorter.setSortingStatus(column.position, column.sorting);
		}
		for (int c = 0; c < widthList.size(); c++) {
			ColumnInfo column = (ColumnInfo)widthList.get(c);
			getColumnModel().getColumn(column.position).setWidth(column.width);
			getColumnModel().getColumn(column.position).setPreferredWidth(column.width);
		}
	}

	/**
	 * Saves the session log table's default settings.
	 * 
	 * @param group the group to which the log table settings will be saved.
	 */
	public void saveProfile(String group) {
		// Erase existing columns.
		for (int i = 0; i < 8; i++) {
			String string = ConfigSettings.getProperty(group, "Column"+i, null);
			if (string == null || string.length() == 0)
				continue;
			ConfigSettings.removeProperty(group, "Column"+i);
		}
		
		TableColumnModel model = getColumnModel();
		TableSorter sorter = (TableSorter)getModel();
		
		for (int c = 0; c < getColumnCount(); c++) {
			// Maps the table column to its log column number, which is what loading expects as the
			// first value.
			int column = getLogTableModel().getLogColumn(model.getColumn(c).getModelIndex());
			int width = model.getColumn(c).getWidth();
			int sorting = sorter.getSortingStatus(model.getColumn(c).getModelIndex());
			int sortIndex = sorter.getSortingIndex(model.getColumn(c).getModelIndex());
			String string = ""+column+","+width+","+sorting+","+sortIndex;
			ConfigSettings.setProperty(group, "Column"+c, string);
		}
	}
	
	/*
	 * MouseListener members implementation.
	 */
	/** {@inheritDoc} */
	public void mouseClicked(MouseEvent event) {
		if (event.getSource() instanceof JTableHeader) {
			// Only a right click on the header opens the column menu.
			if (event.getButton() != MouseEvent.BUTTON3)
				return;
			
			JTableHeader header = (JTableHeader)event.getSource();
			int column = header.columnAtPoint(new Point(event.getX(), event.getY()));
			if (column == -1)
				return;
			
			JPopupMenu menu = new JPopupMenu();
			// Lists all eight log columns with a check mark on each one currently shown.
			for (int i = 0; i < SessionLogTableColumns.getMaximumColumns(); i++) {
				// Create the action command.
				String string = SessionLogTableColumns.getColumnName(i);
				IntegerAction action = new IntegerAction(string, new Integer(i));
				JCheckBoxMenuItem item = new JCheckBoxMenuItem(action);
				item.setState(isColumnEnabled(i));
				item.addItemListener(this);
				menu.add(item);
			}
			
			Rectangle rect = header.getHeaderRect(column);
			
			// Opens the menu at the click's x, just below the clicked header cell.
			menu.show(header, event.getX(), (int)(rect.getY()+rect.getHeight()));
		}
	}
	
	/** {@inheritDoc} */
	public void mouseEntered(MouseEvent event) {}
	/** {@inheritDoc} */
	public void mouseExited(MouseEvent event) {}
	/** {@inheritDoc} */
	public void mousePressed(MouseEvent event) {}
	/** {@inheritDoc} */
	public void mouseReleased(MouseEvent event) {}
	
	/*
	 * ItemListener members implementation.
	 */
	/** {@inheritDoc} */
	public void itemStateChanged(ItemEvent event) {
		if (!(event.getSource() instanceof JCheckBoxMenuItem))
			return;

		// Every menu item is built from an IntegerAction whose number is the log column.
		IntegerAction action = (IntegerAction)((JCheckBoxMenuItem)event.getSource()).getAction();
		
		// Check for a selection.
		if (event.getStateChange() == ItemEvent.SELECTED) {
			// Add the column.
			addColumn(action.getInteger().intValue());
		} else if (event.getStateChange() == ItemEvent.DESELECTED) {
			// Remove the column.
			removeColumn(action.getInteger().intValue());
		}
	}
	
	protected SessionLogTableModel getLogTableModel() {
		return (SessionLogTableModel)((TableSorter)getModel()).getTableModel();
	}
	
	/*
	 * Initializes and constructs the table.
	 */
	protected void initialize() {
		// Add listeners.
		addMouseListener(this);
		
		// Set selection model.
		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Add default columns.
		addColumn(SessionLogTableColumns.COLUMN_SEVERITY);
		addColumn(SessionLogTableColumns.COLUMN_DATETIME);
		addColumn(SessionLogTableColumns.COLUMN_MESSAGE);

		// Set preferred column sizes.
		getColumnModel().getColumn(0).setPreferredWidth(50);
		getColumnModel().getColumn(1).setPreferredWidth(100);
		getColumnModel().getColumn(2).setPreferredWidth(300);
		
		// Set renderers.
		SessionLogTableRenderer renderer = new SessionLogTableRenderer();
		// Registers the renderer for the classes of the three default columns only.
		for (int i = 0; i < 3; i++)
			setDefaultRenderer(getColumnClass(i), renderer);
	}

}
