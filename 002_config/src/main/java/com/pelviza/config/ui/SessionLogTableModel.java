package com.pelviza.config.ui;

import com.pelviza.config.core.DeviceSessionLog;
import com.pelviza.config.core.DeviceSessionLogList;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Provides the data model for a table of session log lines.
 */
class SessionLogTableModel extends AbstractTableModel
{
	// Variables.
	private ArrayList columnList;
	
	// Data.
	private DeviceSessionLogList logList;
	/**
	 * A copy of the log list; rows are read from it, and a null list leaves it empty.
	 */
	private DeviceSessionLogList activeLogList;

	public SessionLogTableModel() {
		super();
		
		initialize();
	}
	
	
	// Accessor methods.
	
	/**
	 * Notifies all listeners that all rows of the table have been updated.
	 */
	public void refresh() {
		// Passes getRowCount() as the last row, one past the last valid index.
		fireTableRowsUpdated(0, getRowCount());
	}
	
	/**
	 * Returns the session log line at the specified row.
	 * 
	 * @param row the row of the log line.
	 * 
	 * @return the session log line at the specified row.
	 * 
	 * @see DeviceSessionLog
	 */
	public DeviceSessionLog getLog(int row) {
		// Throws for a row outside the list.
		return (DeviceSessionLog)activeLogList.get(row);
	}
	
	/**
	 * Returns the row of the specified session log line.
	 * 
	 * @param log the session log line to fetch the row of.
	 * 
	 * @return the row of the specified session log line.
	 * 
	 * @see DeviceSessionLog
	 */
	public int getLogIndex(DeviceSessionLog log) {
		for (int i = 0; i < activeLogList.size(); i++) {
			// Matches by identity, not equality, so an equal but different log object is not
			// found.
			if (log == (DeviceSessionLog)activeLogList.get(i))
				return i;
		}
		return -1;
	}
	
	/**
	 * Returns the session log list of this table model.
	 * 
	 * @return the session log list of this table model.
	 * 
	 * @see DeviceSessionLogList
	 */
	public DeviceSessionLogList getLogList() {
		return logList;
	}
	
	/**
	 * Sets the session log list of this table model.
	 * 
	 * @param list the session log list of this table model.
	 * 
	 * @see DeviceSessionLogList
	 */
	public void setLogList(DeviceSessionLogList list) {
		logList = list;
		buildActiveLogList();
	}

	/*
	 * AbstractTableModel members implementation.
	 */
	/** {@inheritDoc} */
	public int getRowCount() {
		return activeLogList.size();
	}
	
	/**
	 * Returns whether the specified column is enabled for 
	 * the session log model or not.
	 * 
	 * @param column the column to check.
	 * 
	 * @return <code>true</code> if the column is enabled, <code>false</code> otherwise.
	 * 
	 * @see SessionLogTableColumns
	 */
	public boolean isColumnEnabled(int column) {
		// Columns are held as Integer objects compared by value.
		return columnList.contains(new Integer(column));
	}
	
	/**
	 * Enables the specified column for this session log model.
	 * 
	 * @param column the column to enable.
	 * 
	 * @see SessionLogTableColumns
	 */
	public void addColumn(int column) {
		// Find if the column already exists.
		Integer col = new Integer(column);
		// A column is enabled at most once; column order is the order added.
		if (columnList.contains(col))
			return;
		
		// Add the new column.
		columnList.add(col);
	}
	
	/**
	 * Disables the specified column for this session log model.
	 * 
	 * @param column the column to disable.
	 * 
	 * @see SessionLogTableColumns
	 */
	public void removeColumn(int column) {
		// Find the specified column and remove it.
		columnList.remove(new Integer(column));
	}
	
	/**
	 * Removes all the columns from the session log model.
	 */
	public void clearColumns() {
		columnList.clear();
	}
	
	/** {@inheritDoc} */
	public int getColumnCount() {
		return columnList.size();
	}
	
	/** {@inheritDoc} */
	public String getColumnName(int column) {
		return SessionLogTableColumns.getColumnName(getLogColumn(column));
	}
	
	/** {@inheritDoc} */
	public Object getValueAt(int row, int column) {
		// Rows outside the list and null entries show as empty text.
		if (row < 0 || row >= activeLogList.size())
			return "";
		DeviceSessionLog log = (DeviceSessionLog)activeLogList.get(row);
		if (log == null)
			return "";
		return SessionLogTableColumns.getColumnData(getLogColumn(column), log);
	}
	
	/**
	 * Maps a table column position to the log column number enabled at that position.
	 */
	protected int getLogColumn(int column) {
		return ((Integer)columnList.get(column)).intValue();
	}
	
	/**
	 * Replaces the rows with a copy of the log list, so changes made later to that list are not
	 * shown until it is set again.
	 */
	protected void buildActiveLogList() {
		// Clear the active log list.
		activeLogList.clear();

		// Add the logs.
		if (logList != null && logList.size() > 0)
			activeLogList.addAll(logList);

		// Fire off the table changed event.
		fireTableDataChanged();
	}
	
	/*
	 * Initializes the table model.
	 */
	protected void initialize() {
		// Create data.
		logList = null;

		// Create the objects.
		activeLogList = new DeviceSessionLogList();
		columnList = new ArrayList();
	}

}
