// Stand-in for the host server platform (net.syralia.dp.apicomp.ServerInfo), which is not part of
// this project: the host's registry of extensions, applications and their servers.
package net.syralia.dp.apicomp;

import java.util.HashMap;
import java.util.Map;

import net.syralia.dp.api.Server;
import net.syralia.dp.api.srvint.DeviceManager;
import net.syralia.dp.apisrvint.DeviceManagerImpl;
import net.syralia.dp.apisrvint.GroupManager;
import net.syralia.dp.db.DeviceInformationManager;
import net.syralia.fw.application.FirmwareManager;
import net.syralia.util.PropertiesManager;

/**
 * The host as the plug-ins see it. On creation it starts keeping the connection records of the
 * devices and registers the host's own "GroupManager" extension and the firmware plug-in's
 * "FirmwareManager".
 */
public class ServerInfo {
	private static ServerInfo instance = null;

	private Map extensions = new HashMap();
	private Map mappedApplications = new HashMap();
	private Map servers = new HashMap();

	public static synchronized ServerInfo getInstance() {
		if (instance == null)
			instance = new ServerInfo();
		return instance;
	}

	private ServerInfo() {
		DeviceInformationManager.getInstance();
		registerExtension("GroupManager", new GroupManager());
		registerExtension("FirmwareManager", new FirmwareManager());
	}

	public synchronized void registerExtension(String name, Object extension) {
		extensions.put(name, extension);
	}

	public synchronized void unRegisterExtension(String name) {
		extensions.remove(name);
	}

	public synchronized Object getExtension(String name) {
		return extensions.get(name);
	}

	/** Maps a path of the web admin to an application. */
	public synchronized void addMappedApplication(String path, String application) {
		mappedApplications.put(path, application);
	}

	public synchronized void removeMappedApplication(String path) {
		mappedApplications.remove(path);
	}

	/** The application's server, made on first use; it runs the application's strategies. */
	public synchronized Server getServer(String application) {
		ApplicationServer server = (ApplicationServer)servers.get(application);
		if (server == null) {
			server = new ApplicationServer(application);
			servers.put(application, server);
		}
		return server;
	}

	public DeviceManager getDeviceManager() {
		return DeviceManagerImpl.getInstance();
	}

	/** Loads a settings file of ${embrace.application.home}/prop/ through PropertiesManager. */
	public void loadProperties(String file) throws LoadPropertiesException {
		try {
			PropertiesManager.getInstance().loadProperties(file);
		} catch (Exception e) {
			throw new LoadPropertiesException(e);
		}
	}

	public static class LoadPropertiesException extends Exception {
		public LoadPropertiesException(Exception cause) {
			super(cause.toString(), cause);
		}
	}
}
