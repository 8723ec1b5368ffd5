// Stand-in for the host server platform's plug-in API (net.syralia.dp.api), which is not part of
// this project: only the members the plug-ins call.
package net.syralia.dp.api;

/** The part of a plug-in the host starts. */
public interface Application {
	public void start();
}
