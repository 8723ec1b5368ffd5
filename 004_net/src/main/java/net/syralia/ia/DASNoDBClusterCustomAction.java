/*
 * An installer action configures a server installed without a database, reading choices from
 * installer variables and writing them into prop/server.properties and prop/server-config.xml
 * under the folder given by $USER_MAGIC_FOLDER_1$. It first marks the server as having no
 * database. It then sets the CMC connection keys according to whether CMC was selected, and the
 * cluster keys according to whether the server joins a cluster. The cluster choice is also
 * recorded in the installer variable E_IS_ALONE. Any exception in the writes is logged through the
 * installer's CustomError service instead of being thrown, so install returns normally.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

import net.syralia.util.io.FileUtil;

public class DASNoDBClusterCustomAction extends CustomCodeAction
{
	public static final boolean DEBUG = true;
	public static final String SERVER_CONFIG_FILE = "server-config.xml";

	/**
	 * Keys written into the XML config file through changeXMLPropertyEntry.
	 */
	public static final String SERVER_CLUSTER_STATE = "server.cluster.state";
	public static final String SERVER_CLUSTER_ID  = "server.cluster.id";
	public static final String SERVER_CLUSTER_URL = "server.cluster.url";
	public static final String SERVER_CMC_URL = "server.cmc.url";
	public static final String SERVER_CMC_ENABLED = "server.cmc.enabled";

	/**
	 * Keys written into the properties file through changePropertyValue.
	 */
	public static final String PROP_FILE_NAME = "server.properties";
	public static final String PROP_HAS_DB = "server.hasdatabase";
	public static final String PROP_DMS_NAME = "server.dms.name";
	public static final String PROP_CMC_NAME = "server.cmc.name";
	public static final String PROP_SEND_LOGS = "server.send.logs.stats.to.cmc";

	/**
	 * This host key also goes into the XML config file.
	 */
	public static final String SERVER_HOSTNAME = "mdh.server.ipaddr";




	/**
	 * Kept from install so the catch block can look up the error-logging service.
	 */
	private InstallerProxy _proxy = null;



	public void install(InstallerProxy ip) throws InstallException {
		_proxy = ip;
		String installDir = _proxy.substitute("$USER_MAGIC_FOLDER_1$");
		_proxy.substitute("$E_INSTALL_TYPE$");
		_proxy.substitute("$E_PRODUCT_TYPE$");
		// A Boolean built from a String is true only for "true" in any letter case; null or any
		// other text gives false.
		boolean sendCMC = new Boolean(_proxy.substitute("$E_DASNODB_CMC_SELECTED$")).booleanValue();
		String cmcHost = _proxy.substitute("$E_DASNODB_CMC_HOST$");
		boolean clusterParticipant = new Boolean(_proxy.substitute("$E_DASNODB_PART$")).booleanValue();
		new Boolean(_proxy.substitute("$E_DASNODB_ALONE$")).booleanValue();
		String clusterId = _proxy.substitute("$E_DASNODB_CLUSTERID$");
		// Both CMC branches below trim cmcHost, so a null value there lands in the catch block and
		// the remaining writes are skipped.
		String serverHost = _proxy.substitute("$E_DASNODB_SERVER_HOST$");
		// Change necessary values of server-config.xml and server.properties
		try {
			String configFilePath = "c:\\Program Files\\ExampleCorp\\Connectware Manager\\CWM\\prop" + File.separatorChar + SERVER_CONFIG_FILE;
			String propertyFilePath = "c:\\Program Files\\ExampleCorp\\Connectware Manager\\CWM\\prop" + File.separatorChar + PROP_FILE_NAME;
			// The fixed fallback paths are used when the folder variable is null or empty.
			if (installDir != null && !installDir.equals("")) {
				configFilePath = installDir + File.separatorChar + "prop" + File.separatorChar + SERVER_CONFIG_FILE;
				propertyFilePath = installDir + File.separatorChar + "prop" + File.separatorChar + PROP_FILE_NAME;
			}
			// CMC connection info
			FileUtil.changePropertyValue(propertyFilePath,PROP_HAS_DB, "false");
			if (sendCMC) {
//				cmcURL has the form https://<cmc host>:9443/sda/servlet/ApiHandler
				String cmcURL = "https://"+cmcHost.trim()+":9443/sda/servlet/ApiHandler";
				FileUtil.changeXMLPropertyEntry(configFilePath,SERVER_CMC_URL, cmcURL);
				FileUtil.changeXMLPropertyEntry(configFilePath,SERVER_CMC_ENABLED, "true");
				FileUtil.changePropertyValue(propertyFilePath,PROP_CMC_NAME, cmcHost.trim());
				FileUtil.changePropertyValue(propertyFilePath,PROP_DMS_NAME, cmcHost.trim());
				FileUtil.changePropertyValue(propertyFilePath,PROP_SEND_LOGS, "true");
			} else {
				FileUtil.changeXMLPropertyEntry(configFilePath,SERVER_CMC_URL, "");
				FileUtil.changeXMLPropertyEntry(configFilePath,SERVER_CMC_ENABLED, "false");
				// Without CMC, the DMS name is still set to the trimmed host, while the CMC name
				// is cleared.
				FileUtil.changePropertyValue(propertyFilePath,PROP_DMS_NAME, cmcHost.trim());
				FileUtil.changePropertyValue(propertyFilePath,PROP_CMC_NAME, "");
				FileUtil.changePropertyValue(propertyFilePath,PROP_SEND_LOGS, "false");
			}
			// Cluster partition info
			if (clusterParticipant) {
				// Stores the cluster choice as "no" or "yes" in an installer variable in addition
				// to the file entries.
				_proxy.setVariable("E_IS_ALONE", "no");
				FileUtil.changeXMLPropertyEntry(configFilePath,SERVER_CLUSTER_STATE, "member");
				FileUtil.changeXMLPropertyEntry(configFilePath,SERVER_CLUSTER_ID, clusterId.trim());
				// The cluster URL is cleared in both branches; only the state, id and host differ.
				FileUtil.changeXMLPropertyEntry(configFilePath,SERVER_CLUSTER_URL, "");
				FileUtil.changeXMLPropertyEntry(configFilePath,SERVER_HOSTNAME, serverHost.trim());
			} else { // standalone Content Broker
				_proxy.setVariable("E_IS_ALONE", "yes");
				FileUtil.changeXMLPropertyEntry(configFilePath,SERVER_CLUSTER_STATE, "standalone");
				FileUtil.changeXMLPropertyEntry(configFilePath,SERVER_CLUSTER_ID, "");
				FileUtil.changeXMLPropertyEntry(configFilePath,SERVER_CLUSTER_URL, "");
				FileUtil.changeXMLPropertyEntry(configFilePath,SERVER_HOSTNAME, "");
			}
		} catch (Exception eio) {
			eio.printStackTrace();
			// The CustomError class object is loaded on first use and cached in a static field, so
			// later errors skip the lookup.
			CustomError elog = (CustomError)_proxy.getService(customErrorClass == null ? (customErrorClass = loadClass("com.zerog.ia.api.pub.CustomError")) : customErrorClass);
			elog.appendError(eio.toString(),97);
			elog.setLogDescription("DASNoDBClusterCustomAction Error: ");
			elog.setRemedialText("failed to setup Content Broker No DB Cluster");
			// The error is only logged, not rethrown, so the writes done before the failure remain
			// in the files.
			elog.log();
		}
	}

	public void uninstall(UninstallerProxy uninstallerproxy) throws InstallException{}

	public String getInstallStatusMessage()
	{
		return "Setting Content Broker Without DB Cluster Info....";
	}

	public String getUninstallStatusMessage()
	{
		return "UnSetting Content Broker Without DB Cluster Info.....";
	}


	/**
	 * @param args
	 */
	public static void main(String[] args) {
	}

	/**
	 * Cache for the CustomError class; it stays null until the first error is logged.
	 */
	static Class customErrorClass;

				/**
				 * Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError,
				 * so callers need no try block.
				 */
				static Class loadClass(String s)
				{
					try
					{
						return Class.forName(s);
					}
					catch(ClassNotFoundException classnotfoundexception)
					{
						throw new NoClassDefFoundError(classnotfoundexception.getMessage());
					}
				}


}
