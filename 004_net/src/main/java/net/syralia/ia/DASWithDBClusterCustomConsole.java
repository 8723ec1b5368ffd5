/*
 * Console-mode installer step that asks whether this server stands alone or joins a cluster, and
 * whether another server manages it, then records the answers as installer variables. setup stores
 * the inherited console proxy, and executeConsoleAction prints help text and runs two numbered
 * choice prompts. Cluster ID, cluster hostname and server hostname are prompted for only when the
 * cluster option is picked. The answers are written through the proxy as E_IS_ALONE, E_DASDB_PART,
 * E_DASDB_CLUSTERID, E_DASDB_SERVER_HOST, E_DASDB_CMC_SELECTED and E_DASDB_CMC_HOST.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomCodeConsoleProxy;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.net.InetAddress;

public class DASWithDBClusterCustomConsole extends com.zerog.ia.api.pub.CustomCodeConsoleAction{

    public static final boolean DEBUG = false;

    public final static String SERVER_CONFIG_FILE = "server-config.xml";
    public final static String SERVER_CLUSTER_STATE = "server.cluster.state";
    public final static String SERVER_CLUSTER_ID = "server.cluster.id";
    public final static String SERVER_CLUSTER_URL = "server.cluster.url";
    public final static String SERVER_CMC_URL = "server.cmc.url";

    public static final String PROP_FILE_NAME = "server.properties"; 
    public static final String PROP_HAS_DB = "server.hasdatabase";
    public static final String PROP_DMS_NAME = "server.dms.name";
    public static final String PROP_CMC_NAME = "server.cmc.name";
    public static final String PROP_SEND_LOGS = "server.send.logs.stats.to.cmc";

    private CustomCodeConsoleProxy _proxy = null;
    private boolean _hasInitialized = false;
    private String _installDir = null;

    public boolean setup() { 

        // consoleProxy is inherited from CustomCodeConsoleAction; executeConsoleAction
        // dereferences _proxy, so it needs setup to have run first.
        _proxy = consoleProxy;
        _installDir = _proxy.substitute("$USER_MAGIC_FOLDER_1$");
        
        if (!_hasInitialized) {
            _hasInitialized = true;
        }

        return true;
    }

    public void executeConsoleAction() throws PreviousRequestException {

        String dmsHostname = "";
        String clusterHostname = "";        
        String clusterID = "";
        String serverHostname = "";
        String textHelp = "If you are installing this Content Broker as part of a Content Broker cluster, ";
        textHelp += "specify 'Part of a New or Existing Content Broker cluster' and then enter the ";
        textHelp += "Cluster ID. The Cluster ID appears in the Server Management tables ";
        textHelp += "within the Management Console.\n";
        textHelp += "If you wish to have this Content Broker managed from the Management Console, ";
        textHelp += "specify Yes when asked. You also need to enter the hostname of the";
        textHelp += "Device Brokerage Platform. ";

        // The service class is loaded by name on the first call and cached in the static
        // consoleUtilsClass, so later runs skip the lookup; loadClass turns a missing class into
        // NoClassDefFoundError.
        ConsoleUtils cu = (ConsoleUtils) _proxy.getService(consoleUtilsClass == null ? (consoleUtilsClass = loadClass("com.zerog.ia.api.pub.ConsoleUtils")) : consoleUtilsClass);        
        cu.wprintln(textHelp + "\n");      
        
        // default cluster hostname, resolved from the local address
        String defaultClusterHostname = "localhost";
        try{
            // Resolves the local address and then does a reverse lookup to get a hostname; any
            // failure is swallowed and the default stays "localhost", which is only offered as the
            // default cluster hostname.
            defaultClusterHostname = InetAddress.getByName(InetAddress.getLocalHost().getHostAddress() ).getHostName();
        } catch( Exception e ) {
        }

        // Standalone or part of cluster?
        cu.wprintln("Content Broker is Standalone or part of a Content Broker cluster?");
        String prompt = "Choose (1 or 2) [1]";
        String[] choicesAlone = {"Stand-alone Content Broker", "Part of a New or Exiting Content Broker cluster"};
 
        // The returned value is the zero-based index of the chosen entry, with 0 (stand-alone) as
        // the default, so 1 means the cluster entry.
        int userChoicesAlone = cu.createChoiceListAndGetValue(prompt, choicesAlone, 0);
        
        // On the stand-alone path clusterID and serverHostname keep their empty-string initial
        // values, and those empty strings are still written out below.
        if ( userChoicesAlone == 1 ) {

            String defaultClusterID = "Content_Broker_Cluster";
            clusterID = cu.promptAndGetValueWithDefaultValue("  Enter the cluster ID", defaultClusterID);
            clusterHostname = cu.promptAndGetValueWithDefaultValue("  Enter the cluster Hostname", defaultClusterHostname);
            serverHostname = cu.promptAndGetValueWithDefaultValue(" Enter the server Hostname", "");
        }

        cu.wprintln("\n----------------------------------");
        cu.wprintln("Content Broker is controlled and managed by another server? \n");
        prompt = "Choose (1 or 2) [1]";
        String[] choicesByDMS = {"Yes", "No"};
        int userChoicesByDMS = cu.createChoiceListAndGetValue (prompt, choicesByDMS, 0);
        // Index 0 is "Yes": only then is a management hostname asked for.
        if( userChoicesByDMS == 0 ) {
             dmsHostname = cu.promptAndGetValueWithDefaultValue("  Enter the Server's Hostname", "");
            _proxy.setVariable ("E_DASDB_CMC_SELECTED", "true");
            _proxy.setVariable ("E_DASDB_CMC_HOST", dmsHostname);
        }
        else{
            _proxy.setVariable ("E_DASDB_CMC_SELECTED", "false");
            // dmsHostname is still "" here, so the host variable is set to an empty string rather
            // than left at an earlier value.
            _proxy.setVariable ("E_DASDB_CMC_HOST", dmsHostname);
        }
        

        try {
            // The same index mapping as above: 0 is stand-alone and any other value counts as a
            // cluster member.
            if( userChoicesAlone == 0 ) {
                System.out.println("DASClusterCustomConsole.....OkTOContinue()....its ALONE");
                _proxy.setVariable ("E_IS_ALONE", "yes");
                _proxy.setVariable("E_DASDB_PART", "false");
            }
            else{
                System.out.println("DASwithDBClusterCustomConsole.....OkTOContinue()....its a MEMEBER");
                _proxy.setVariable ("E_IS_ALONE", "no");
                _proxy.setVariable ("E_DASDB_PART", "true");
            }
            // Written whatever the choice, so a stand-alone run stores empty strings for both.
            _proxy.setVariable ("E_DASDB_CLUSTERID", clusterID);
            _proxy.setVariable ("E_DASDB_SERVER_HOST", serverHostname);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getTitle () {
        return "Product Customization--Content Broker";
    }

    // cached class for the service lookup
    static Class consoleUtilsClass;
    /**
     * Shared by the cached lookup above; a ClassNotFoundException is rethrown as an Error, so
     * callers cannot recover from it.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError (e.getMessage());
        }
    }
 
}
