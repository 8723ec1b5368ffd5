// Stand-in for the host server platform's plug-in API (net.syralia.dp.api), which is not part of
// this project: only the members the plug-ins call.
package net.syralia.dp.api;

/** Calls the host makes on a plug-in once all plug-ins are loaded, and on stop. */
public interface PluginModule {
	public void pluginsLoaded();

	public void shutdown();
}
