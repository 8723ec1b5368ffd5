/*
 * Holds a filtered snapshot of the controller's entries and rebuilds it when the controller
 * reports a change, when a filter is added, and when a filter is updated. An entry is shown only
 * if every filter accepts it; with no filters, every entry is shown.
 */
package com.pelviza.config.ui;

import com.pelviza.config.util.SystemLogCtlr;
import com.pelviza.config.util.SystemLogEntry;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * List model of the log entries of a SystemLogCtlr that pass the filters.
 */
public class ControllerListModel extends AbstractListModel
{
	private SystemLogCtlr controller;
	private List filters = new ArrayList();
	private List shown = new ArrayList();

	public ControllerListModel(SystemLogCtlr controller)
	{
		this.controller = controller;
		// The controller may notify from any thread, so the rebuild is posted to the Swing event
		// thread.
		controller.addListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() { refresh(); }
				});
			}
		});
		refresh();
	}

	public void addFilter(MessageLogFilter filter)
	{
		filters.add(filter);
		refresh();
	}

	/**
	 * Shows the entries again after the filter has changed.
	 */
	public void updateFilter(MessageLogFilter filter)
	{
		refresh();
	}

	public int getSize()
	{
		return shown.size();
	}

	public Object getElementAt(int index)
	{
		return shown.get(index);
	}

	private void refresh()
	{
		int oldSize = shown.size();
		List entries = controller.getEntries();
		List list = new ArrayList();
		for (int i = 0; i < entries.size(); i++) {
			SystemLogEntry entry = (SystemLogEntry) entries.get(i);
			boolean accepted = true;
			// Stops at the first filter that rejects the entry.
			for (int j = 0; accepted && j < filters.size(); j++)
				accepted = ((MessageLogFilter) filters.get(j)).accept(entry);
			if (accepted)
				list.add(entry);
		}
		shown = list;
		// The whole list is replaced: for example, with 5 old and 3 new entries it fires removal
		// of rows 0..4 and then addition of rows 0..2. The guards skip empty intervals.
		if (oldSize > 0)
			fireIntervalRemoved(this, 0, oldSize - 1);
		if (list.size() > 0)
			fireIntervalAdded(this, 0, list.size() - 1);
	}
}
