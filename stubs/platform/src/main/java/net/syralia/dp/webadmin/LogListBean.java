// Stand-in for the host server platform's web admin (net.syralia.dp.webadmin), which is not part
// of this project: only the members the plug-ins call.
package net.syralia.dp.webadmin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.syralia.util.log.LogArchive;

/** One page of the log list: the archive's entries that pass the filter. */
public class LogListBean {
	private LogArchive archive;
	private LogFilterBean filter;
	private String popupMode = "n";
	private List items = new ArrayList();
	private HashMap errors = null;

	public LogListBean(LogArchive archive, LogFilterBean filter) {
		this.archive = archive;
		this.filter = filter;
	}

	public void reset() {
		items = new ArrayList();
		errors = null;
	}

	/** "y" when the list is shown in a popup window. */
	public void setPopupMode(String popupMode) {
		this.popupMode = popupMode;
	}

	public void setFilter(LogFilterBean filter) {
		this.filter = filter;
	}

	public void preparePage() {
		ArrayList entries = archive.getEntries(filter.getFilter());
		if (entries == null) {
			errors = new HashMap();
			errors.put("list", "The log archive could not be read");
			items = new ArrayList();
		} else
			items = entries;
	}

	/** null when the page was read without error. */
	public HashMap getErrors() {
		return errors;
	}

	public List getLogItems() {
		return items;
	}
}
