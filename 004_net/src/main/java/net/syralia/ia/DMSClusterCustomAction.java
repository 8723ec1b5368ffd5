/*
 * At install time, writes server cluster settings into a properties file and an XML config file
 * under the install folder. Choices come from installer variables: two boolean flags plus the
 * cluster ID, cluster host and server host. Four property entries are reset on every run, then
 * four XML entries are rewritten for either the stand-alone or the member case. If neither flag is
 * true, the XML is left alone. Exceptions from the file updates are caught, flagged in
 * E_DMS_CLUSTER_ERROR and logged through the installer's error service. uninstall does nothing.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

import net.syralia.util.io.FileUtil;

public class DMSClusterCustomAction extends CustomCodeAction {

    public static final boolean DEBUG = true;
	public static final String SERVER_CONFIG_FILE = "server-config.xml";
	public static final String SERVER_CLUSTER_STATE = "server.cluster.state";
	public static final String SERVER_CLUSTER_ID = "server.cluster.id";
	public static final String SERVER_CLUSTER_URL = "server.cluster.url";
	public static final String SERVER_HOSTNAME = "mdh.server.ipaddr";
	public static final String PROP_FILE_NAME = "server.properties";
	public static final String PROP_HAS_DB = "server.hasdatabase";
	public static final String PROP_DMS_NAME = "server.dms.name";
	public static final String PROP_CMC_NAME = "server.cmc.name";
	public static final String PROP_SEND_LOGS = "server.send.logs.stats.to.cmc";

	private InstallerProxy _proxy = null;
    private String _installDir = null;
    /**
     * Lazily filled with the CustomError class the first time an error has to be logged.
     */
    static Class customErrorClass;

    public void install(InstallerProxy ip) throws InstallException {
		_proxy = ip;
		_installDir = _proxy.substitute("$USER_MAGIC_FOLDER_1$");
		// `new Boolean(String)` is true only for "true" in any case; anything else, including
		// unresolved variable text, gives false.
		boolean partSelected = (new Boolean(_proxy.substitute("$E_DMS_PART$"))).booleanValue();
		boolean aloneSelected = (new Boolean(_proxy.substitute("$E_DMS_ALONE$"))).booleanValue();
		String clusterID = _proxy.substitute("$E_DMS_CLUSTERID$");
		String clusterHost = _proxy.substitute("$E_DMS_CLUSTER_HOST$");
		String serverHost = _proxy.substitute("$E_DMS_SERVER_HOST$");
		// These defaults apply only when the install folder resolves to null.
		String srcFilePath = "c:\\Program Files\\Vendor\\Connectware Manager\\CWM\\prop" + SERVER_CONFIG_FILE;
		String propFilePath = "c:\\Program Files\\Vendor\\Connectware Manager\\CWM\\prop" + PROP_FILE_NAME;

		try {
			if (_installDir != null) {
				// With install folder D, the files become D/prop/server.properties and
				// D/prop/server-config.xml.
				propFilePath = _installDir + File.separatorChar + "prop" + File.separatorChar + PROP_FILE_NAME;
				srcFilePath = _installDir + File.separatorChar + "prop" + File.separatorChar + SERVER_CONFIG_FILE;
			}
			// These four resets run on every path, before the cluster branch is chosen.
			FileUtil.changePropertyValue(propFilePath, DMSClusterCustomAction.PROP_HAS_DB, "true" );
			FileUtil.changePropertyValue(propFilePath, DMSClusterCustomAction.PROP_DMS_NAME, "" );
			FileUtil.changePropertyValue(propFilePath, DMSClusterCustomAction.PROP_CMC_NAME, "" );
			FileUtil.changePropertyValue(propFilePath, DMSClusterCustomAction.PROP_SEND_LOGS, "false" );

			// The stand-alone check comes first, so it wins when both flags are true.
			if(aloneSelected) {
				System.out.println("DMSClusterCustomPanel.....OkTOContinue()....its ALONE");
				_proxy.setVariable("E_IS_ALONE","yes");
				if(DEBUG)System.out.println("*****DMsClusterInfo.....DMS alone, yes and first no");
				// a stand-alone server clears all cluster entries
				FileUtil.changeXMLPropertyEntry(srcFilePath, SERVER_CLUSTER_STATE, "standalone" );
				FileUtil.changeXMLPropertyEntry(srcFilePath, SERVER_CLUSTER_ID, "" );
				FileUtil.changeXMLPropertyEntry(srcFilePath, SERVER_CLUSTER_URL, "" );
				FileUtil.changeXMLPropertyEntry(srcFilePath, SERVER_HOSTNAME, "" );
			}
			else if(partSelected) {
				System.out.println("DMSClusterCustomPanel.....OkTOContinue()....its a MEMBER");
				// The trimmed host goes between the https scheme and the fixed port 9443 and
				// servlet path.
				String clusterURL = "https://" + clusterHost.trim() + ":9443/sda/servlet/ApiHandler";
				FileUtil.changeXMLPropertyEntry(srcFilePath, SERVER_CLUSTER_STATE, "member" );
				FileUtil.changeXMLPropertyEntry(srcFilePath, SERVER_CLUSTER_ID, clusterID.trim() );
				FileUtil.changeXMLPropertyEntry(srcFilePath, SERVER_CLUSTER_URL, clusterURL );
				FileUtil.changeXMLPropertyEntry(srcFilePath, SERVER_HOSTNAME, serverHost.trim() );
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
			// Set so that later steps can detect this failure even though install returns
			// normally.
			_proxy.setVariable("E_DMS_CLUSTER_ERROR","true");
			CustomError errorLog = (CustomError)_proxy.getService((customErrorClass == null) ? (customErrorClass=loadClass("com.zerog.ia.api.pub.CustomError")) : customErrorClass );
			errorLog.appendError(ex.toString(), 97);
			errorLog.setLogDescription("DMSClusterCustomAction Error: ");
			errorLog.setRemedialText("failed to setup Connectware Manager Cluster");
			errorLog.log(); 
		}
    }

    public void uninstall(UninstallerProxy up) throws InstallException {

    }


    public String getInstallStatusMessage() {
		return "Setting Connectware Manager Cluster Info....";
    }

    public String getUninstallStatusMessage() {
		return "UnSetting DMS Cluster Info.....";
    }

    static Class loadClass(String className)
    {
        try
        {
            return(Class.forName(className));
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
