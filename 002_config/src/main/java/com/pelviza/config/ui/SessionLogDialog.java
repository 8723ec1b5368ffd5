package com.pelviza.config.ui;

import com.pelviza.config.core.ActionCommandEventFactory;
import com.pelviza.config.core.Device;
import com.pelviza.config.core.DeviceSession;
import com.pelviza.config.core.DeviceSessionLog;
import com.pelviza.config.core.DeviceSessionLogList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Class that represents the dialog that displays the session's log lines.
 *  
 */
public class SessionLogDialog extends ActionDialog implements ListSelectionListener
{
	// Variables.
	private DeviceSession session;
	/**
	 * Stays null when the fetch fails; the layout
	 * then uses an empty list.
	 */
	private DeviceSessionLogList logList;
	
	private SessionLogTable logTable;
	private LogContentPanel logContent;

	/**
	 * Creates a new dialog that displays the log lines of the specified session.
	 * 
	 * @param owner the parent object.
	 * @param device parent device.
	 * @param session the session to display log lines for.
	 * 
	 * @see DeviceSession
	 */
	public SessionLogDialog(Dialog owner, Device device, DeviceSession session) {
		super(owner, "SessionLogDialog", device);
		
		initialize();

		// Set the default settings.
		this.session = session;
		// Must run before the layout so the table is built with the fetched list.
		refreshSettings();

		// Setup the layout.
		setupLayout();
	}
	
	/**
	 * Shows the selected line in the detail panel, or null when the selection is cleared.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		logContent.setSessionLog(logTable.getSelectedLog());
	}

	public void refreshSettings() {
		// No device.
		if (getDeviceList() == null || getDeviceList().size() == 0 || session == null)
			return;
		Device device = getDeviceList().get(0);
		// When the device already holds a list for this session no command is run, and the
		// cached list is used.
		if (device.hasSessionLogList(session)) {
			logList = device.getSessionLogList(session);
			return;
		}
		
		// Initialize the action command window to get the session log list.
		ActionCommandWindow window = new ActionCommandWindow("RefreshConfig", device, this);
		window.addEvent("RefreshSessionLogListMsg", ActionCommandEventFactory.createRefreshSessionLogListEvent(session));
		
		// Run the window.
		if (window.run(true)) {
			// Cache the session log list.
			logList = device.getSessionLogList(session);
		}
	}
	
	protected void loadProfile(String group)
	{
		super.loadProfile(group);
		
		// The table's column settings are stored in a sub-group of the dialog's own profile group.
		logTable.loadProfile(group+".SessionLogTable");
	}
	
	protected void saveProfile(String group)
	{
		super.saveProfile(group);
		
		logTable.saveProfile(group+".SessionLogTable");
	}
	
	protected void setupLayout()
	{
		if (logList == null)
			logList = new DeviceSessionLogList();
		
		// Create the session log table.
		logTable = new SessionLogTable(logList);
		// The first line is selected here, before this dialog is registered as listener, so the
		// detail panel is set directly as well.
		if (logList != null && logList.size() > 0)
			logTable.setSelectedLog((DeviceSessionLog)logList.get(0));
		logTable.getSelectionModel().addListSelectionListener(this);
		JScrollPane logPane = new JScrollPane(logTable);
		// Fixes the table's height at 125 pixels, the same as the divider position, while keeping
		// its natural width.
		logPane.setPreferredSize(new Dimension((int)logPane.getPreferredSize().getWidth(), 125));
		logPane.getViewport().setBackground(Color.white);
		
		// Create the detailed log content display.
		logContent = new LogContentPanel(0, 10);
		if (logList != null && logList.size() > 0)
			logContent.setSessionLog((DeviceSessionLog)logList.get(0));
		JScrollPane logPane2 = new JScrollPane(logContent);
		logPane2.setPreferredSize(logContent.getPreferredSize());
		// The content panel fills the width, so only vertical scrolling is offered.
		logPane2.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		
		// Create a split pane.
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, logPane, logPane2);
		splitPane.setOneTouchExpandable(false);
		splitPane.setDividerLocation(125);
		
		// Build the layout.
		getActionPane().setLayout(new BorderLayout());
		getActionPane().add(splitPane, BorderLayout.CENTER);
		
		// Buttons.
		try {
			getButtonPane().add(new JButton(new ConfigAction("Close", this, "cancel")));
		} catch (Exception e) {}
	}
	
	protected void initialize() {
		session = null;
		logList = null;
	}

}
