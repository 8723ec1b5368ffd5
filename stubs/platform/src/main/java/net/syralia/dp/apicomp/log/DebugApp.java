// Stand-in for the host server platform's log types (net.syralia.dp.apicomp.log), which are not
// part of this project: only the members the plug-ins call.
package net.syralia.dp.apicomp.log;

/** Logs an application debugging message (severity 1 of net.syralia.util.log.Log). */
public class DebugApp extends LogType {
	public DebugApp() {
		this(null);
	}

	public DebugApp(Object caller) {
		super(caller, 1);
	}
}
