package net.syralia.devicediag;

import net.syralia.dp.api.Application;
import net.syralia.dp.api.PluginModule;
import net.syralia.dp.api.Server;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apicomp.log.DebugApp;
import net.syralia.dp.webadmin.extension.UIComponentRegistry;

/**
 * The <code>Startup</code> contains the methods to integrate the plugin into the web server: 
 * registering the application and adding web admin support.
 * 
 */
public class Startup implements PluginModule, Application {

  /**
   * Default constructor
   */
  public Startup() {
    super();
  } // end constructor
  
  /**
   * The extension is registered, and the path mapped, under this name.
   */
  public static final String APP_NAME = "Device_Diagnostic_Operations";
  /**
   * The application is mapped under this path.
   */
  public static final String APP_PATH = "devicediag";

  /**
   * Registers the application, maps its path
   * and registers the web admin configuration.
   */
  public void start() {
    
    // Get server information instance
    ServerInfo si = ServerInfo.getInstance();
    
    // Register and map the application with the server
    si.registerExtension(APP_NAME, this);
    // The extension must be registered under APP_NAME before the path is mapped to that name.
    si.addMappedApplication(APP_PATH, APP_NAME );
    
    // Get server instance; needed for logging.
    Server server = si.getServer(APP_NAME);
    
    // The console configuration is registered before the startup message is logged, so the message
    // appears only after registration has succeeded.
    registerConsoleConfig();
    
    // log application startup
    server.getLogger().log("EMC Device Diagnostic Operations configuration is complete.", new DebugApp());
  }
  
  /**
   * Called the first time after all the plugins have been started.
   * This is meant to allow your plugin to do inter-plugin work,
   * where your code interacts with other code running in the
   * embr web server instance.
   */
  public void pluginsLoaded() {
    // not used
  }

  /**
   * During shutdown, this is called 
   * to unregister the web admin configuration.
   */
  public void shutdown() {
    // This removes the same configuration file that registerConsoleConfig added at start.
    unregisterConsoleConfig();
  }

  /**
   * Register the web admin configuration in the console.
   */
  private void registerConsoleConfig() {
    // Registration and unregistration must use the same file name to stay paired.
    UIComponentRegistry.register("devicediag-webadmin-config.xml");
  }
  
  /**
   * Unregister the web admin configuration in the console.
   */
  private void unregisterConsoleConfig() {
    UIComponentRegistry.unregister("devicediag-webadmin-config.xml");
  }
}
