// Stand-in for the host server platform's application logger (net.syralia.dp.apicomp.log), which is
// not part of this project: only the members the plug-ins call.
package net.syralia.dp.apicomp.log;

import net.syralia.util.log.Log;

/** Logs an application's messages to the server log, under the application's name. */
public class Logger {
	private String application;

	public Logger(String application) {
		this.application = application;
	}

	public void log(String message, LogType type) {
		Log.log(type.getCaller() != null ? type.getCaller() : this, application + ": " + message, type.getSeverity(), Log.KYW_APPLICATION);
	}
}
