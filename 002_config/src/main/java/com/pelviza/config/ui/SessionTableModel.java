/*
 * Table model for sessions whose columns come from a chosen, ordered list of SessionTableColumns
 * ids rather than a fixed set. Column index i shows the id at position i of that list. Rows come
 * from activeSessionList, which is rebuilt from the list passed to setSessionList on each call.
 * Adding or removing columns fires no model event, so SessionTable rebuilds its own columns after
 * each change.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.DeviceSession;
import com.pelviza.config.core.DeviceSessionList;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

class SessionTableModel extends AbstractTableModel {

	/**
	 * 
	 * Internal storage for column list (which columns to display in the
	 * table).
	 */
	private ArrayList columnList;

	private DeviceSessionList sessionList;

	/**
	 * The rows shown. buildActiveSessionList fills it from sessionList, and it is never null after
	 * initialize.
	 */
	private DeviceSessionList activeSessionList;

	public SessionTableModel() {
		initialize();
	}

	public void refresh() {
		// Marks rows 0 to getRowCount() as updated, so cell values are read again without changing
		// the set of rows.
		fireTableRowsUpdated(0,getRowCount());
	}

	/**
	 * @param rowIndex
	 * @return
	 */
	public DeviceSession getSession(int rowIndex) {
		return (DeviceSession)this.activeSessionList.get(rowIndex);
	}

	/**
	 * @param session
	 * @return the row index of the session, or -1
	 */
	public int getSessionIndex(DeviceSession session) {
		for (int c = 0; c < this.activeSessionList.size(); c++) {
			// Comparison is by identity, so an equal but distinct session object gives -1.
			if (session == (DeviceSession)this.activeSessionList.get(c)) {
				return c;
			}
		}

		return -1;
	}

	public DeviceSessionList getSessionList() {
		return this.sessionList;
	}

	/**
	 * 
	 * @param sessionList
	 */
	public void setSessionList(DeviceSessionList sessionList) {
		this.sessionList = sessionList;
		buildActiveSessionList();
	}

	public int getRowCount() {
		return this.activeSessionList.size();
	}

	/**
	 * @param column
	 * @return
	 */
	public boolean isColumnEnabled(int column) {
		return this.columnList.contains(new Integer(column));
	}

	/**
	 * @param column
	 */
	public void addColumn(int column) {
		Integer i = new Integer(column);
		// Duplicates are ignored, so each id appears at most once and new ids go to the end.
		if (this.columnList.contains(i)) {
			return;
		}
		this.columnList.add(i);
	}

	/**
	 * @param column
	 */
	public void removeColumn(int column) {
		Integer i = new Integer(column);
		// Passing an Integer removes that value, not the element at that index.
		this.columnList.remove(i);
	}

	public void clearColumns() {
		this.columnList.clear();
	}

	public int getColumnCount() {
		return this.columnList.size();
	}

	/**
	 * @param column
	 * @return
	 */
	public String getColumnName(int column) {
		return SessionTableColumns.getColumnName(getSessionColumn(column));
	}

	/**
	 * @param rowIndex
	 * @param columnIndex
	 * @return
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Out-of-range rows and null entries show as empty strings rather than throwing.
		if ((rowIndex < 0) || (rowIndex >= this.activeSessionList.size())) {
			return "";
		}

		DeviceSession session = (DeviceSession)this.activeSessionList.get(rowIndex);
		if (session == null) {
			return "";
		}

		return SessionTableColumns.getColumnData(getSessionColumn(columnIndex),session);
	}

	/**
	 * @param viewIndex
	 * @return
	 */
	protected int getSessionColumn(int viewIndex) {
		// Maps a table column index to a column id. An index past the end of the list throws
		// IndexOutOfBoundsException.
		return ((Integer)this.columnList.get(viewIndex)).intValue();
	}

	protected void buildActiveSessionList() {
		this.activeSessionList.clear();
		// A null or empty list leaves no rows. The event fires in either case, so the table
		// redraws.
		if ((this.sessionList != null) && (this.sessionList.size() > 0)) {
			this.activeSessionList.addAll(this.sessionList);
		}
		fireTableDataChanged();
	}

	protected void initialize() {
		this.sessionList = null;
		this.activeSessionList = new DeviceSessionList();
		this.columnList = new ArrayList();
	}
}
