// Stand-in for the host server platform's web admin (net.syralia.dp.webadmin), which is not part
// of this project: only the members the plug-ins call.
package net.syralia.dp.webadmin;

import java.util.ArrayList;

import net.syralia.util.log.LogArchiveFilter;

/** The web admin's filter of the log list, over a LogArchiveFilter. */
public class LogFilterBean {
	private LogArchiveFilter filter = new LogArchiveFilter();

	public void reset() {
		filter.reset();
	}

	/** Keeps the entries of the servers with these indexes of ViewLogAction. */
	public void setServerDispI(int[] servers) {
		ArrayList list = new ArrayList();
		for (int i = 0; i < servers.length; i++)
			list.add(ViewLogAction.getServer(servers[i]));
		filter.setServers(list);
	}

	public void setTag(String tag) {
		filter.setTag(tag);
	}

	public void setId(String id) {
		filter.setId(id);
	}

	public void setMaxNb(int maxNb) {
		filter.setMaxNb(maxNb);
	}

	LogArchiveFilter getFilter() {
		return filter;
	}
}
