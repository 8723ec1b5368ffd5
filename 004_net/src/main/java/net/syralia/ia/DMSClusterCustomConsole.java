/*
 * A console-mode step asks whether the server is stand-alone or part of a cluster and stores the
 * answers as installer variables. The install action later reads those variables. setup takes the
 * proxy from the base class's static field. executeConsoleAction then shows a two-item choice
 * list. Only for a cluster member does it also prompt for the cluster ID, cluster host and server
 * host. Both branches write all three value variables, so a stand-alone choice stores empty
 * strings for them.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomCodeConsoleProxy;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.net.InetAddress;

public class DMSClusterCustomConsole extends CustomCodeConsoleAction {

	public static final boolean DEBUG = false;
	public static final String SERVER_CONFIG_FILE = "server-config.xml";
	public static final String SERVER_CLUSTER_STATE = "server.cluster.state";
	public static final String SERVER_CLUSTER_ID = "server.cluster.id";
	public static final String SERVER_CLUSTER_URL = "server.cluster.url";
	public static final String PROP_FILE_NAME = "server.properties";
	public static final String PROP_HAS_DB = "server.hasdatabase";
	public static final String PROP_DMS_NAME = "server.dms.name";
	public static final String PROP_CMC_NAME = "server.cmc.name";
	public static final String PROP_SEND_LOGS = "server.send.logs.stats.to.cmc";

	private CustomCodeConsoleProxy _proxy = null;
    private boolean _hasInitialized = false;
    private String _installDir = null;

    public boolean setup() {
		// The proxy comes from a static field on the base class rather than a parameter, so setup
		// must run before executeConsoleAction.
		_proxy = CustomCodeConsoleAction.consoleProxy;
		_installDir = _proxy.substitute("$USER_MAGIC_FOLDER_1$");

		if (!_hasInitialized) {
			_hasInitialized = true;
		}
		return true;
    }

    public void executeConsoleAction() throws PreviousRequestException {
		String clusterHostname = "";
		String clusterID = "";
		String serverHostname = "";

		String textHelpCluster = "You have specified that the Connectware Manager is part of a cluster. ";
		textHelpCluster += "You need to specify the Cluster ID, Cluster Hostname and Server Hostname. ";
		textHelpCluster += "The Cluster ID and Cluster Hostname pair of values must be the same ";
		textHelpCluster += "for all machines in the Connectware Manager cluster. ";
		textHelpCluster += "The Cluster ID is a user-selectable alphanumeric name that will ";
		textHelpCluster += "appear in the Server Management tables within the Connectware Manager Management ";
		textHelpCluster += "Console. The Cluster Hostname normally specifies the IP address of ";
		textHelpCluster += "the load balancer for the Connectware Manager cluster. ";
		textHelpCluster += "The Server Hostname is the IP address or host name by which devices ";
		textHelpCluster += "can access this particular server from the Internet.";

		// The ConsoleUtils class is loaded once by name and cached in the static field declared
		// below.
		ConsoleUtils cu = (ConsoleUtils)_proxy.getService((consoleUtilsClass == null) ? (consoleUtilsClass=loadClass("com.zerog.ia.api.pub.ConsoleUtils")) : consoleUtilsClass );
		
		cu.wprintln("Standalone Connectware Manager or part of a cluster?");

		String prompt = "Choose (1 or 2) [1]";
		String[] choicesAlone = {"stand-alone server", "part of a cluster"};
		// The returned index is zero-based, so 0 means stand-alone and 1 means member; the default
		// index 0 selects stand-alone.
		int userChoicesAlone = cu.createChoiceListAndGetValue(prompt, choicesAlone, 0);

		if (userChoicesAlone == 1) {
			cu.wprintln(textHelpCluster);

			String defaultClusterID = "Connectware_Manager_Cluster";

			clusterID = cu.promptAndGetValueWithDefaultValue("Enter the cluster ID", defaultClusterID);

			String defaultClusterHostname = "localhost";

			try {
				// Turns the local address back into a host name; any failure leaves the default at
				// "localhost".
				defaultClusterHostname = InetAddress.getByName(InetAddress.getLocalHost().getHostAddress()).getHostName();
			} catch (Exception e1) { }

			clusterHostname = cu.promptAndGetValueWithDefaultValue("Enter the cluster Hostname", defaultClusterHostname);
			// The default is empty, so the user may leave the server host blank.
			serverHostname = cu.promptAndGetValueWithDefaultValue("Enter the server Hostname", "");
		}

		try {
			// Any index other than 0 is treated as a member.
			if(userChoicesAlone == 0) {
				System.out.println("DMSClusterCustomConsole.....OkTOContinue()....its ALONE");
				_proxy.setVariable("E_IS_ALONE","yes");
				// E_DMS_PART and E_DMS_ALONE are written as "true"/"false" so the install action can
				// parse them as Booleans.
				_proxy.setVariable("E_DMS_PART","false");
				_proxy.setVariable("E_DMS_ALONE","true");
			}
			else {
				System.out.println("DMSClusterCustomConsole.....OkTOContinue()....its a MEMEBER");
				_proxy.setVariable("E_IS_ALONE","no");
				_proxy.setVariable("E_DMS_PART","true");
				_proxy.setVariable("E_DMS_ALONE","false");
			}
			// Written on both branches; for stand-alone these are the empty initial strings, which
			// replace any earlier values.
			_proxy.setVariable("E_DMS_CLUSTERID",clusterID);
			_proxy.setVariable("E_DMS_CLUSTER_HOST",clusterHostname);
			_proxy.setVariable("E_DMS_SERVER_HOST",serverHostname);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
    }


    public String getTitle() {
	return("Product Customization-- Connectware Manager");
    }

    /**
     * Declared after its use in executeConsoleAction, which is legal for a static field; it stays
     * null until the first lookup.
     */
    static Class consoleUtilsClass = null;

    /**
     * Rethrows as NoClassDefFoundError so the lazy lookup needs no checked-exception handling.
     */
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
