/*
 * Starts and stops the device management services application on the platform server. Start loads
 * the application's properties file and registers this object as an extension under the
 * application name. It then maps a URL path to that name and installs the strategies run when a
 * device connects or disconnects. Finally it adds a listener for devices being added or removed
 * and initializes the alarms manager. Shutdown terminates the alarms manager and removes the
 * extension and the path mapping. Every platform lookup goes through the ServerInfo singleton.
 */
package com.pelviza.dms.main;

import com.pelviza.dms.alarms.DeviceAlarmsManager;
import com.pelviza.dms.operation.DeviceUpdateListener;
import com.pelviza.dms.operation.LostConnectionStrategy;
import com.pelviza.dms.operation.OperationStrategy;

import net.syralia.dp.api.Application;
import net.syralia.dp.api.PluginModule;
import net.syralia.dp.api.Server;
import net.syralia.dp.api.srvint.DeviceManager;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.util.log.Log;

/**
 * Application class for device management services, which initializes required
 * resources.
 */
public class Startup implements Application, PluginModule {
  /** Path of device management services */
  private static final String PATH = "devmgmtservices";
  /** Properties file name */
  private static final String PROPERTIES_FILE = "devmgmtservices.properties";
  /** Name of the application */
  private static final String APP_NAME = "DeviceManagementServices";
  
  
  /**
   * @see net.syralia.dp.api.PluginModule#pluginsLoaded()
   */
  public void pluginsLoaded() {
  }
  
  /**
   * @see net.syralia.dp.api.Application#start()
   */
  public void start() {
    loadProperties();
    ServerInfo serverInfo = getServerInfo();
    // Registration and path mapping both use the same name, and shutdown removes them by that name
    // and path.
    serverInfo.registerExtension(getName(), this);
    serverInfo.addMappedApplication(PATH, getName()); 
    // The server is fetched by the name just registered, so the connection strategies attach to
    // this application's server.
    Server server = getServer(getName());
    server.setNewConnectionStrategy(new OperationStrategy()); 
    server.setLostConnectionStrategy(new LostConnectionStrategy());
    getDM().addListener(new DeviceUpdateListener());
    DeviceAlarmsManager.getInstance().initialize();
    
    Log.log(this, "Started " + getName() + ".", Log.SEV_INFO, 66);
    
  }

  /**
   * @see net.syralia.dp.api.PluginModule#shutdown()
   */
  public void shutdown() {
    // The alarms manager is stopped before the extension is unregistered, which reverses the order
    // used in start.
    DeviceAlarmsManager.getInstance().terminate();
    ServerInfo serverInfo = getServerInfo();
    serverInfo.unRegisterExtension(getName());  
    serverInfo.removeMappedApplication(PATH);    
  }

  /**
   * Loads properties
   */
  private void loadProperties()
  {
    try
    {
      getServerInfo().loadProperties(PROPERTIES_FILE);
    } catch(ServerInfo.LoadPropertiesException lpe)
    {
      // A failed load is only logged at minor severity, so start continues with the remaining
      // steps.
      Log.log(this, "Exception loading " + getName() + 
              " properties: " + lpe.toString(), Log.SEV_MINOR, Log.KYW_INITIALIZATION);
    }
  }
  
  /**
   * Returns the name
   */
  public static String getName()
  {
    // Static, so other classes can read the application name without an instance.
    return APP_NAME;
  }
  
  /**
   * Gets the server object.
   */
  private Server getServer(String name)
  {
    return getServerInfo().getServer(name);
  }
  
  /**
   * Gets the device manager
   */
  private DeviceManager getDM()
  {
    return getServerInfo().getDeviceManager();
  }
  
  /**
   * Gets the server information
   */
  private ServerInfo getServerInfo()
  {
    return ServerInfo.getInstance();
  } 
}
