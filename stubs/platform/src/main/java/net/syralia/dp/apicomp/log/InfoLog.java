// Stand-in for the host server platform's log types (net.syralia.dp.apicomp.log), which are not
// part of this project: only the members the plug-ins call.
package net.syralia.dp.apicomp.log;

/** Logs an information message (severity 2 of net.syralia.util.log.Log). */
public class InfoLog extends LogType {
	public InfoLog() {
		this(null);
	}

	public InfoLog(Object caller) {
		super(caller, 2);
	}
}
