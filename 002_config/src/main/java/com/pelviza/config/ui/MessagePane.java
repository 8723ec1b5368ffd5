/*
 * Lists system log entries from the shared log controller in a scrollable list. The entries pass
 * through a MessageLogFilter that the pane adjusts and re-applies through the list model.
 * Selecting a row hands the entry to the owning MessageWindow, and a right-click asks that window
 * for its message menu.
 */
package com.pelviza.config.ui;

import com.pelviza.config.util.SystemLog;
import com.pelviza.config.util.SystemLogCtlr;
import com.pelviza.config.util.SystemLogEntry;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class MessagePane extends JPanel implements MouseListener, ListSelectionListener {
	
	JList messageLog;
	/**
	 * Starts at -1 from initialize and is not synced with the filter's starting DEBUG level, so
	 * getMinimumSeverity returns -1 until setMinimumSeverity is called.
	 */
	int minimumSeverity;
	
	MessageWindow messageWindow;
	MessageLogFilter messageLogFilter;
	SystemLogCtlr messageLogController;
	ControllerListModel messageLogModel;
	
	public MessagePane(MessageWindow messageWindow) {
		super();
		initialize();
		this.messageWindow = messageWindow;
		setupLayout();
	}
	
	public void clearMessages() {
		// Sets the filter's minimum creation time to the current time in milliseconds and
		// re-applies the filter; refreshMessages resets it to 0.
		messageLogFilter.setMinimumCreateTime(Calendar.getInstance().getTime().getTime());
		messageLogModel.updateFilter(messageLogFilter);
	}
	
	public void refreshMessages() {
		messageLogFilter.setMinimumCreateTime(0L);
		messageLogModel.updateFilter(messageLogFilter);
	}
	
	public int getMinimumSeverity() {
		return minimumSeverity;
	}
	
	public void setMinimumSeverity(int minimumSeverity) {
		this.minimumSeverity = minimumSeverity;
		messageLogFilter.setMinimumSeverity(minimumSeverity);
		messageLogModel.updateFilter(messageLogFilter);
	}
	
	public void mouseClicked(MouseEvent e) {
		if (SwingUtilities.isRightMouseButton(e)) {
			// The coordinates are relative to the list, the component this listener is attached
			// to.
			messageWindow.showMessageMenu(e.getX(), e.getY());
		}
	}
	
	public void mousePressed(MouseEvent e) {
	}
	
	public void mouseReleased(MouseEvent e) {
	}
	
	public void mouseEntered(MouseEvent e) {
	}
	
	public void mouseExited(MouseEvent e) {
	}
	
	public void valueChanged(ListSelectionEvent event) {
		// getSelectedValue returns null when nothing is selected, and that null is passed on to
		// the window unchanged.
		SystemLogEntry msg = (SystemLogEntry) messageLog.getSelectedValue();
		messageWindow.setMessageEntry(msg);
	}
	
	protected void setupLayout() {
		messageLogController = SystemLog.getSystemLogCtlr();
		messageLogModel = new ControllerListModel(messageLogController);
		messageLogFilter = new MessageLogFilter();
		// The filter starts at the DEBUG level and must be configured before addFilter hands it to
		// the model.
		messageLogFilter.setMinimumSeverity(SystemLogEntry.MSG_LEVEL_DEBUG);
		messageLogModel.addFilter(messageLogFilter);
		messageLog = new JList(messageLogModel);
		messageLog.setCellRenderer(new MessageListRenderer());
		messageLog.addMouseListener(this);
		messageLog.addListSelectionListener(this);
		JScrollPane scrollPane = new JScrollPane(messageLog);
		
		this.setLayout(new BorderLayout());
		this.add(scrollPane, BorderLayout.CENTER);
	}
	
	protected void initialize() {
		minimumSeverity = -1;
	}
}
