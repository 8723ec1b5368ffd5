package com.pelviza.config.ui;

import com.pelviza.config.util.SystemLog;
import com.pelviza.config.util.SystemLogEntry;

import java.awt.BorderLayout;
import java.util.Calendar;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A panel with the list of the program's log messages.
 */
public class MessageArea extends JPanel
{
	private MessageLogFilter filter;
	private ControllerListModel model;

	public MessageArea()
	{
		super(new BorderLayout());
		filter = new MessageLogFilter();
		model = new ControllerListModel(SystemLog.getSystemLogCtlr());
		model.addFilter(filter);
		JList list = new JList(model);
		list.setCellRenderer(new MessageListRenderer());
		add(new JScrollPane(list), BorderLayout.CENTER);
	}

	/** Shows all messages again. */
	public void doRefreshLogAction()
	{
		// Brings back the messages hidden by doClearLogAction. The severity limit is kept.
		filter.setMinimumCreateTime(0L);
		model.updateFilter(filter);
	}

	/** Shows the messages from information up. */
	public void doSetMinimumSeverityInformationFilterAction()
	{
		// No method here lowers the severity limit again.
		filter.setMinimumSeverity(SystemLogEntry.MSG_LEVEL_INFORMATION);
		model.updateFilter(filter);
	}

	/** Hides the messages logged so far. */
	public void doClearLogAction()
	{
		// Hides entries created before now in milliseconds. Messages logged afterwards still show.
		filter.setMinimumCreateTime(Calendar.getInstance().getTime().getTime());
		model.updateFilter(filter);
	}
}
