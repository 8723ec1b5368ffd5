// Stand-in for the host server platform's plug-in base (net.syralia.dp.apicomp), which is not part
// of this project: what the host does with a plug-in's management class.
package net.syralia.dp.apicomp;

import net.syralia.dp.api.Application;
import net.syralia.dp.api.PluginModule;

/**
 * The management (JMX) class of a plug-in: creates the plug-in's module class with the given
 * class name and hands the host's calls on to it.
 */
public class JmxPlugin implements PluginModule {
	private PluginModule module;

	public JmxPlugin(String className) {
		try {
			module = (PluginModule)Class.forName(className).newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot create plug-in module " + className + ": " + e);
		}
	}

	/** Starts the module when it is an application. */
	public void start() {
		if (module instanceof Application)
			((Application)module).start();
	}

	public void pluginsLoaded() {
		module.pluginsLoaded();
	}

	public void shutdown() {
		module.shutdown();
	}
}
