package net.syralia.devicediag;

import net.syralia.dp.apicomp.JmxPlugin;

/**
 * Use the <code>Plugin</code> class as 
 * the management class for your plugin. Add the methods from the
 * <code>PluginMBean</code> interface that this module needs to
 * export for management.
 * 
 * @see PluginMBean
 */
public class Plugin extends JmxPlugin implements PluginMBean {

	/**
	 * Creates the management class for the plugin with the given class name.
	 * <p>
	 * This management interface is for dealing with administration,
	 * display, manipulation, and other views of the behavior of your plugin.
	 * 
	 */
	public Plugin(final String className) {
		// The class name is handed unchanged to JmxPlugin, which handles all management behavior.
		super(className);
	}
  
}
