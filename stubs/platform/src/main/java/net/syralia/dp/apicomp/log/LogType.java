// Stand-in for the host server platform's log types (net.syralia.dp.apicomp.log), which are not
// part of this project: only the members the plug-ins call.
package net.syralia.dp.apicomp.log;

/** The severity a message is logged with, and the object that logs it. */
public abstract class LogType {
	private Object caller;
	private int severity;

	protected LogType(Object caller, int severity) {
		this.caller = caller;
		this.severity = severity;
	}

	public Object getCaller() {
		return caller;
	}

	public int getSeverity() {
		return severity;
	}
}
