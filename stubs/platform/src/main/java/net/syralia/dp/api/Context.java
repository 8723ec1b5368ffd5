// Stand-in for the host server platform's plug-in API (net.syralia.dp.api), which is not part of
// this project: only the members the plug-ins call.
package net.syralia.dp.api;

/** The device and session a strategy runs for; the identifier's text is the device id. */
public interface Context {
	public Object getIdentifier();

	public Session getSession();
}
