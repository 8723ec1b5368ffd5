package net.syralia.devicediag;

import net.syralia.dp.api.PluginModule;

/**
 * Defines the management interface for the
 * device diagnostic plugin.
 * Write properties and operations available for management
 * using the naming convention of the JavaBeans(tm) specification.
 * 
 * @see Plugin
 * 
 */
public interface PluginMBean extends PluginModule {
	
  /**
   * Shuts down the plugin.
   */
  public void shutdown();

}
