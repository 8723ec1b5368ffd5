// Stand-in for the host server platform's web admin (net.syralia.dp.webadmin), which is not part
// of this project: only the members the plug-ins call.
package net.syralia.dp.webadmin;

import net.syralia.util.log.LogArchive;

/** The log archive the web admin reads. */
public class LogArchiveBean {
	private LogArchive logArchive;

	public LogArchiveBean(LogArchive logArchive) {
		this.logArchive = logArchive;
	}

	public LogArchive getLogArchive() {
		return logArchive;
	}
}
