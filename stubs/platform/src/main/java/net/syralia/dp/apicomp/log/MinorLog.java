// Stand-in for the host server platform's log types (net.syralia.dp.apicomp.log), which are not
// part of this project: only the members the plug-ins call.
package net.syralia.dp.apicomp.log;

/** Logs a minor problem (severity 4 of net.syralia.util.log.Log). */
public class MinorLog extends LogType {
	public MinorLog() {
		this(null);
	}

	public MinorLog(Object caller) {
		super(caller, 4);
	}
}
