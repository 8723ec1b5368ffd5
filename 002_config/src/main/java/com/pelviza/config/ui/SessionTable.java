/*
 * A JTable of device sessions that wraps a SessionTableModel in a TableSorter, allows only
 * single-row selection, and lets the user choose its columns. Every view row or column index is
 * mapped through the sorter before the model is touched. Replacing or refreshing the data restores
 * the selected session by object identity. A right click on the header opens a checkbox menu of
 * all columns, and itemStateChanged adds or removes the chosen column. Clicks on rows reach
 * SessionTableListeners as SessionTableEvents. loadProfile and saveProfile store the column set,
 * widths and sort state as ColumnN settings.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.DeviceSession;
import com.pelviza.config.core.DeviceSessionList;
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

public class SessionTable extends JTable implements MouseListener, ItemListener {

	/**
	 * Created in initialize, which the constructor runs; addListener and mouseClicked rely on it
	 * being set.
	 */
	SessionTableSupport tableListeners;

	public SessionTable() {
		this(new DeviceSessionList());
	}

	public SessionTable(DeviceSessionList sessionList) {
		// getModel therefore returns the TableSorter, and getSessionTableModel unwraps it to reach
		// the session model.
		super(new TableSorter(new SessionTableModel()));

		((TableSorter)this.getModel()).setTableHeader(this.getTableHeader());
		// Header clicks also reach mouseClicked, which uses a right click on the header to open
		// the column menu.
		this.getTableHeader().addMouseListener(this);

		// Sets the selection mode, default columns, widths and renderers before the first list is
		// loaded.
		initialize();

		//Set device session list.
		setSessionList(sessionList);
	}

	public void refresh() {
		// The selection is captured before the model change and restored afterwards, so the same
		// session stays selected even if its view row moves.
		DeviceSession session = getSelectedSession();
		getSessionTableModel().refresh();
		setSelectedSession(session);
	}

	public DeviceSessionList getSessionList() {
		return getSessionTableModel().getSessionList();
	}

	public void setSessionList(DeviceSessionList sessionList) {
		// The selected session is kept across the swap. It stays selected only if the same object
		// is in the new list, because lookup is by identity.
		DeviceSession session = getSelectedSession();
		getSessionTableModel().setSessionList(sessionList);
		setSelectedSession(session);
	}

	/**
	 * 
	 * @return the single selected session, or null
	 */
	public DeviceSession getSelectedSession() {
		TableSorter sorter = (TableSorter)this.getModel();
		SessionTableModel model = getSessionTableModel();
		ListSelectionModel selectionModel = this.getSelectionModel();

		if (selectionModel.isSelectionEmpty()) {
			return null;
		}

		int index = selectionModel.getMinSelectionIndex();
		// Returns null unless exactly one row is selected; for example, a selection spanning rows
		// 2 to 4 gives null.
		if ((index == selectionModel.getMaxSelectionIndex()) && selectionModel.isSelectedIndex(index)) {
			// The selected view index is converted to a model row before the session is looked up.
			return model.getSession(sorter.modelIndex(index));
		}

		return null;
	}

	/**
	 * 
	 * @param session
	 */
	public void setSelectedSession(DeviceSession session) {
		TableSorter sorter = (TableSorter)this.getModel();
		SessionTableModel model = getSessionTableModel();
		ListSelectionModel selectionModel = this.getSelectionModel();

		// Clear the current selection.
		selectionModel.clearSelection();

		// Check if a new selection should be set.
		if (session == null) {
			return;
		}

		// The model row is found by identity and then mapped to a view row. A negative result
		// means the session is not shown, so the selection stays cleared.
		int index = model.getSessionIndex(session);
		index = sorter.viewIndex(index);
		if (index < 0) {
			return;
		}

		selectionModel.addSelectionInterval(index,index);
	}

	public boolean isColumnEnabled(int column) {
		return getSessionTableModel().isColumnEnabled(column);
	}

	public void addColumn(int column) {
		getSessionTableModel().addColumn(column);
		// Rebuilding the columns from the model makes the view match the new column list. It also
		// creates fresh columns, so widths set earlier are lost.
		this.createDefaultColumnsFromModel();
	}

	public void removeColumn(int column) {
		getSessionTableModel().removeColumn(column);
		this.createDefaultColumnsFromModel();
	}

	public void clearColumns() {
		getSessionTableModel().clearColumns();
		this.createDefaultColumnsFromModel();
	}

	public void loadProfile(String profile) {
		// loadColumnList holds sorted columns ordered by sort index; widthColumnList holds every
		// loaded column for restoring widths.
		ArrayList loadColumnList = new ArrayList();
		ArrayList widthColumnList = new ArrayList();

		/*
		 * Loop through all columns.  Note, user string parsed as:
		 * ColumnModelIndex (column), Width, Sorting, SortIndex 
		 */
		class ColumnInfo { public int column; public int width; public int sorting; public int sortIndex; public int position; }
		ColumnInfo info;
		// Reads Column0, Column1 and so on, stopping at the first missing or empty entry. For
		// example, Column0 = "0,60,1,0" adds column id 0, 60 wide, with sorting status 1 and sort
		// index 0.
		for (int c = 0; c < SessionTableColumns.COLUMN_MAX; c++) {
			String str = ConfigSettings.getProperty(profile,"Column"+c,null);
			if ((str == null) || (str.length() == 0)) {
				break;
			}

			info = new ColumnInfo();
			// Missing trailing fields take defaults: width 100, and -1 for sorting and sort index.
			// A non-numeric field throws NumberFormatException out of this method, leaving the
			// columns partly loaded.
			String[] fields = str.split(",");

			//Position
			info.position = c;

			//Column index
			info.column = (fields.length >= 1)?Integer.parseInt(fields[0]):-1;

			//Width
			info.width = (fields.length >= 2)?Integer.parseInt(fields[1]):100;

			//Sorting order
			info.sorting = (fields.length >= 3)?Integer.parseInt(fields[2]):-1;

			//Sorting index
			info.sortIndex = (fields.length >= 4)?Integer.parseInt(fields[3]):-1;

			// An entry with a negative column id is skipped. If that entry is Column0, the current
			// columns are never cleared, so loaded columns are added after them.
			if (info.column < 0) {
				continue;
			}

			/*
			 * If this is the first column, then reset current column
			 * list and re-add columns.
			 */
			if (c == 0) {
				clearColumns();
			}
			addColumn(info.column);
			widthColumnList.add(info);

			/*
			 * Add to column sorted list (by sort index).
			 */
			if ((info.sorting == TableSorter.ASCENDING) || (info.sorting == TableSorter.DESCENDING)) {
				if (info.sortIndex < 0) {
					continue;
				}

				int idx = 0;
				while (idx < loadColumnList.size()) {
					if (info.sortIndex < ((ColumnInfo)loadColumnList.get(idx)).sortIndex) {
						break;
					}
					idx++;
				}
				loadColumnList.add(idx,info);
			}
		}

		/*
		 * Loop through all the columns we just loaded.
		 */
		for (int r = 0; r < loadColumnList.size(); r++) {
			info = (ColumnInfo)loadColumnList.get(r);
			((TableSorter)getModel()).setSortingStatus(info.position,info.sorting);
		}

		// Widths are applied last, because each addColumn above rebuilt the columns with default
		// widths.
		for (int r = 0; r < widthColumnList.size(); r++) {
			info = (ColumnInfo)widthColumnList.get(r);
			getColumnModel().getColumn(info.position).setWidth(info.width);
			getColumnModel().getColumn(info.position).setPreferredWidth(info.width);
		}

	}

	public void saveProfile(String profile) {
		String str = "";

		//First remove any user settings already in there.
		for (int c = 0; c < SessionTableColumns.COLUMN_MAX; c++) {
			str = ConfigSettings.getProperty(profile,"Column"+c,null);
			if ((str != null) && (str.length() != 0)) {
				ConfigSettings.removeProperty(profile,"Column"+c);
			}
		}

		TableColumnModel colModel = getColumnModel();
		TableSorter sorter = (TableSorter)getModel();
		String column,model,widthStr,sortingStr,sortIndexStr;

		/*
		 * Loop through all columns.  Make one entry for each column.
		 * Note, user string parsed as:
		 * ColumnModelIndex (column), Width, Sorting, SortIndex 
		 */
		for (int c = 0; c < getColumnCount(); c++) {
			model = "";
			// Columns are saved in view order, including any reordering by the user. The stored
			// value is the SessionTableColumns id, not the model index, so loadProfile can add the
			// column again by id.
			column = "" + getSessionTableModel().getSessionColumn(colModel.getColumn(c).getModelIndex());
			widthStr = "" + colModel.getColumn(c).getWidth();

			// Sort state is read by model index. For example, the third shown column, id 7, 80
			// wide, with status 0 and sort index -1, is saved as Column2 = "7,80,0,-1".
			int sortingIdx = sorter.getSortingStatus(colModel.getColumn(c).getModelIndex());
			sortingStr = "" + sortingIdx;
			sortIndexStr = "" + sorter.getSortingIndex(colModel.getColumn(c).getModelIndex());

			model += column + ",";
			model += widthStr + ",";
			model += sortingStr + ",";
			model += sortIndexStr;

			ConfigSettings.setProperty(profile,"Column"+c,model);
		}
	}

	public void addListener(SessionTableListener l) {
		this.tableListeners.addListener(l);
	}

	public void removeListener(SessionTableListener l) {
		this.tableListeners.removeListener(l);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent evt) {
		if (evt.getSource() instanceof JTableHeader) {
			if (evt.getButton() != MouseEvent.BUTTON3) {
				return;
			}

			JTableHeader h = (JTableHeader)evt.getSource();
			int index = h.columnAtPoint(new Point(evt.getX(),evt.getY()));
			if (index == -1) {
				return;
			}

			JPopupMenu popup = new JPopupMenu();
			JCheckBoxMenuItem menuItem;
			// Lists every defined column, ticked when it is currently shown. The IntegerAction
			// carries the column id back to itemStateChanged.
			for (int i = 0; i < SessionTableColumns.getMaximumColumns(); i++) {
				String title = SessionTableColumns.getColumnName(i);
				IntegerAction action = new IntegerAction(title,new Integer(i));
				menuItem = new JCheckBoxMenuItem(action);
				menuItem.setState(isColumnEnabled(i));
				menuItem.addItemListener(this);
				popup.add(menuItem);
			}
			Rectangle r = h.getHeaderRect(index);
			// The menu opens just below the header cell that was clicked.
			popup.show(h,evt.getX(),(int)(r.getY()+r.getHeight()));
		}
		else if (evt.getSource() instanceof SessionTable) {
			if (evt.getButton() == MouseEvent.BUTTON1) {
				// A left click reports the selection as it stands after the click, which may be
				// null.
				DeviceSession session = getSelectedSession();
				this.tableListeners.fireSessionSelected(new SessionTableEvent(session,evt.getButton(),evt.getX(),evt.getY()));
			}
			else if (evt.getButton() == MouseEvent.BUTTON3) {
				Point p = new Point(evt.getX(),evt.getY());
				int index = rowAtPoint(p);
				// A right click below the last row clears the selection and reports a null
				// session.
				if (index < 0) {
					// Clear all selections.
					clearSelection();
					this.tableListeners.fireSessionSelected(new SessionTableEvent(null,evt.getButton(),evt.getX(),evt.getY()));
					return;
				}
				else {
					// A right click on an unselected row selects that row first, so the popup acts
					// on the row under the pointer.
					if (!isRowSelected(index)) {
						// Clear all selections and set new selection.
						clearSelection();
						addRowSelectionInterval(index,index);
					}
				}

				DeviceSession session = getSelectedSession();
				this.tableListeners.fireSessionSelected(new SessionTableEvent(session,evt.getButton(),evt.getX(),evt.getY()));
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent evt) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent evt) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent evt) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent evt) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	public void itemStateChanged(ItemEvent evt) {
		if (!(evt.getSource() instanceof JCheckBoxMenuItem)) {
			return;
		}

		JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem)evt.getSource();
		// Every menu item built in mouseClicked carries an IntegerAction, so the cast holds for
		// menus made there.
		IntegerAction action = (IntegerAction)menuItem.getAction();
		if (evt.getStateChange() == ItemEvent.SELECTED) {
			addColumn(action.getInteger().intValue());
		}
		else if (evt.getStateChange() == ItemEvent.DESELECTED) {
			removeColumn(action.getInteger().intValue());
		}
	}

	protected SessionTableModel getSessionTableModel() {
		// All model access goes through here, so the model must stay wrapped in a TableSorter
		// whose inner model is a SessionTableModel.
		return (SessionTableModel)((TableSorter)this.getModel()).getTableModel();
	}

	protected void initialize() {
		/*
		 * Initialize the support for SessionTableListeners.
		 */
		this.tableListeners = new SessionTableSupport(this);

		/*
		 * Add ourselves as mouse listener.
		 */
		this.addMouseListener(this);

		/*
		 * We want single selection only.
		 */
		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		/*
		 * Override default behavior to show certain columns.
		 */
		addColumn(SessionTableColumns.COLUMN_SESSION_ID);
		// Nine default columns are shown: ids 0 to 5 and 7 to 9. COLUMN_CONNECT_SPEED is not among
		// them.
		addColumn(SessionTableColumns.COLUMN_CONNECT_DATE);
		addColumn(SessionTableColumns.COLUMN_DISCONNECT_DATE);
		addColumn(SessionTableColumns.COLUMN_CONNECT_DURATION);
		addColumn(SessionTableColumns.COLUMN_CONNECT_METHOD);
		addColumn(SessionTableColumns.COLUMN_SOURCE_IPADDRESS);
		addColumn(SessionTableColumns.COLUMN_UPLOAD_DATA);
		addColumn(SessionTableColumns.COLUMN_DOWNLOAD_DATA);
		addColumn(SessionTableColumns.COLUMN_DATA_RATE);

		//Adjust preferred column widths.
		getColumnModel().getColumn(SessionTableColumns.COLUMN_SESSION_ID).setPreferredWidth(60);
		// getColumn takes a view position, so each constant acts as a position. For example,
		// COLUMN_CONNECT_SPEED (6) sets the width of the seventh shown column, which holds upload
		// data.
		getColumnModel().getColumn(SessionTableColumns.COLUMN_CONNECT_DATE).setPreferredWidth(120);
		getColumnModel().getColumn(SessionTableColumns.COLUMN_DISCONNECT_DATE).setPreferredWidth(120);
		getColumnModel().getColumn(SessionTableColumns.COLUMN_CONNECT_DURATION).setPreferredWidth(40);
		getColumnModel().getColumn(SessionTableColumns.COLUMN_CONNECT_METHOD).setPreferredWidth(40);
		getColumnModel().getColumn(SessionTableColumns.COLUMN_SOURCE_IPADDRESS).setPreferredWidth(40);
		getColumnModel().getColumn(SessionTableColumns.COLUMN_CONNECT_SPEED).setPreferredWidth(30);
		getColumnModel().getColumn(SessionTableColumns.COLUMN_UPLOAD_DATA).setPreferredWidth(30);
		getColumnModel().getColumn(SessionTableColumns.COLUMN_DOWNLOAD_DATA).setPreferredWidth(30);

		/*
		 * Override default renderers for columns.
		 */
		SessionTableRenderer renderer = new SessionTableRenderer();
		// Renderers are registered by column class. Every column whose class matches one of the
		// first nine columns' classes uses this renderer, including columns added later.
		for (int i = 0; i < 9; i++) {
			setDefaultRenderer(getColumnClass(i),renderer);
		}
	}
}
