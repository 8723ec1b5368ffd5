/*
 * Fills a grid with one row per child field of a session log's state tree: the name in column 0
 * and the value in column 2. Column 1 is kept as a spacing gap of 10.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.DeviceSessionLog;
import com.pelviza.config.core.KvpNode;

import java.util.ArrayList;

import javax.swing.JLabel;

/**
 * Shows the fields of one session log entry (name, message, severity, ...), one
 * line each.
 */
public class LogContentPanel extends GridPanel
{
	public LogContentPanel(int hgap, int vgap)
	{
		super(hgap, vgap);
		addColumnSpacing(1, 10);
	}

	public void setSessionLog(DeviceSessionLog log)
	{
		// Old rows are removed first, so a null log or a missing state tree leaves the panel
		// empty.
		removeAll();
		if (log != null && log.getStateTree() != null) {
			ArrayList fields = new ArrayList();
			log.getStateTree().getChildren(fields);
			for (int row = 0; row < fields.size(); row++) {
				KvpNode field = (KvpNode) fields.get(row);
				add(new JLabel(field.getName()), row, 0);
				add(new JLabel(field.getStringValue()), row, 2);
			}
			addRowExpansion(fields.size());
		}
		revalidate();
		repaint();
	}
}
