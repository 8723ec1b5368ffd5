// Stand-in for the host server platform's web admin (net.syralia.dp.webadmin), which is not part
// of this project: only the members the plug-ins call.
package net.syralia.dp.webadmin;

import java.text.SimpleDateFormat;

import net.syralia.util.log.LogEntry;

/** How the web admin shows a log entry: full, truncated and HTML forms of its fields. */
public class LogEntryBean {
	private static final int TRUNC = 40;
	private static final String[] SEVERITIES = { "debug", "info", "minor", "major" };

	private LogEntry entry;

	public LogEntryBean(LogEntry entry) {
		this.entry = entry;
	}

	private static String trunc(String s) {
		if (s == null)
			return "";
		return (s.length() > TRUNC) ? s.substring(0, TRUNC) + "..." : s;
	}

	private static String html(String s) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; s != null && i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '<') b.append("&lt;");
			else if (c == '>') b.append("&gt;");
			else if (c == '&') b.append("&amp;");
			else if (c == '"') b.append("&quot;");
			else b.append(c);
		}
		return b.toString();
	}

	private String msg() {
		return (entry.getMsg() != null) ? entry.getMsg().toString() : "";
	}

	public int getId() { return entry.getId(); }
	public String getName() { return entry.getName(); }
	/** "y" for entries with an odd id, to stripe the list. */
	public String getOdd() { return (entry.getId() % 2 == 1) ? "y" : "n"; }
	public String getMsgTips() { return html(trunc(msg())); }
	public String getMsgHtml() { return html(msg()); }
	public String getMsgTrunc() { return trunc(msg()); }
	public String getTagTrunc() { return trunc(entry.getTag()); }

	public String getSeverityDisp() {
		int sev = entry.getSeverity();
		for (int i = 0; i < SEVERITIES.length; i++)
			if (sev == (1 << i))
				return SEVERITIES[i];
		return Integer.toString(sev);
	}

	public String getSeverityImg() { return "sev_" + getSeverityDisp() + ".gif"; }
	public String getCallerNameTrunc() { return trunc(entry.getCallerName()); }
	public String getThreadTrunc() { return trunc(entry.getThread()); }

	public String getTimeDispShort() {
		return (entry.getTime() != null) ? new SimpleDateFormat("HH:mm:ss").format(entry.getTime()) : "";
	}

	public String getTimeDisp() {
		return (entry.getTime() != null) ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(entry.getTime()) : "";
	}

	/** The names of the keywords set on the entry, comma separated. */
	public String getKeywordsDisp() {
		String[] names = { "core", "application", "device", "util", "database", "interface", "initialization",
			"config", "registration", "operation", "assertion", "exception", "web", "protocol", "error",
			"stats", "email", "logsdump" };
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < names.length; i++) {
			if ((entry.getKeywords() & (1 << i)) != 0) {
				if (b.length() > 0)
					b.append(", ");
				b.append(names[i]);
			}
		}
		return b.toString();
	}

	public String getKeywordsTrunc() { return trunc(getKeywordsDisp()); }
	public String getClusterIdTrunc() { return trunc(entry.getClusterId()); }
	public String getServerIdTrunc() { return trunc(entry.getServerId()); }
}
