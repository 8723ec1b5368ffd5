package com.pelviza.dms.main;

import net.syralia.dp.api.PluginModule;

/**
* Interface for device management services plugin.
*/
public interface PluginMBean extends PluginModule {
  /**
   * Redeclared here so the MBean interface exposes shutdown as a management operation.
   */
  public void shutdown();
}
