// Stand-in for the host server platform's plug-in API (net.syralia.dp.api), which is not part of
// this project: only the members the plug-ins call.
package net.syralia.dp.api;

/** What an application runs when one of its devices connects or is lost. */
public interface Strategy {
	public void execute(Context context);
}
