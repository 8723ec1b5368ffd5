package com.pelviza.dms.main;

import net.syralia.dp.apicomp.JmxPlugin;

/**
* Class for the device management services plugin.
*/
public class Plugin extends JmxPlugin implements PluginMBean {
  /**
   * Passes the name straight to the JMX plugin base; this class adds no behaviour of its own.
   */
  public Plugin(String name) {
    super(name);
  }
}
