/*
 * Collects the Content Broker's management-server host name in text (console) mode and hands the
 * answers to later install steps as installer variables. The installer calls setup first to
 * capture the static console proxy and the install folder, then calls executeConsoleAction, which
 * uses that proxy for every prompt and variable. The host prompt offers the machine's own resolved
 * name as its default, and a Yes/No list decides whether the broker is managed from that host.
 * This mode has no cluster option, so the cluster variables are always written as a stand-alone
 * server with an empty cluster ID and server host.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomCodeConsoleProxy;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.net.InetAddress;

public class DASNoDBClusterCustomConsole extends CustomCodeConsoleAction {

  public static final boolean DEBUG = true;
  public static final String SERVER_CONFIG_FILE = "server-config.xml";

  public static final String SERVER_CLUSTER_STATE = "server.cluster.state";
  public static final String SERVER_CLUSTER_ID = "server.cluster.id";
  public static final String SERVER_CLUSTER_URL = "server.cluster.url";
  public static final String SERVER_CMC_URL = "server.cmc.url";

  public static final String PROP_FILE_NAME = "server.properties";
  public static final String PROP_HAS_DB = "server.hasdatabase";
  public static final String PROP_DMS_NAME = "server.dms.name";
  public static final String PROP_CMC_NAME = "server.cmc.name";
  public static final String PROP_SEND_LOGS = "server.send.logs.stats.to.cmc";

  /**
   * Filled only by setup; executeConsoleAction dereferences it at once, so calling it before setup
   * throws a NullPointerException.
   */
  private CustomCodeConsoleProxy _proxy = null;

  private boolean _hasInitialized = false;

  private String _installDir = null;

  public DASNoDBClusterCustomConsole() {
  }

  /**
   * Re-reads the static console proxy and re-resolves $USER_MAGIC_FOLDER_1$ on every call, so
   * repeated calls are harmless; it always returns true, which lets the action proceed.
   */
  public boolean setup() {
    _proxy = CustomCodeConsoleAction.consoleProxy;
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

    String textHelp = "You need to enter the Hostname of the Connectware Manager that your Content Broker ";
    textHelp += "will communicate with in the Connectware Manager Hostname field. This will be the ";
    textHelp += "Connectware Manager from which your Content Broker will get device authentication data from. \n";

    textHelp += "For the database-less Content Broker, the Connectware Manager Hostname is required, regardless ";
    textHelp += "of other settings. \n ";

    // Every prompt and choice list below goes through this console helper service.
    ConsoleUtils cu = (ConsoleUtils) _proxy.getService(com.zerog.ia.api.pub.ConsoleUtils.class);

    // default to the local host name
    String defaultDMSHostname = "localhost";

    try {
      // Turns the local address back into a name through a reverse lookup; if either lookup
      // throws, the default stays "localhost".
      defaultDMSHostname = InetAddress.getByName(InetAddress.getLocalHost().getHostAddress()).getHostName();
    } catch (Exception e) {
    }

    // get device brokerage server hostname
    String prompt = "Enter the Device Brokerage Platform Hostname or choose the default";
    // This first answer is kept when "No" is chosen below; "Yes" asks again, offering it as the default.
    dmsHostname = cu.promptAndGetValueWithDefaultValue(prompt, defaultDMSHostname);

    // ------------------------------------
    // is cmc selected
    cu.wprintln("The Content Broker is controlled and managed by this Device Brokerage Platform? \n");

    prompt = "Choose (1 or 2) [1]";
    String[] choicesByDMS = {"Yes", "No"};
    // The default index 0 makes an empty answer pick "Yes"; the returned value is the zero-based
    // position in choicesByDMS.
    int userChoicesByDMS = cu.createChoiceListAndGetValue(prompt, choicesByDMS, 0);
    if (userChoicesByDMS == 0) {

      // prompt and get device brokerage server hostname
      dmsHostname = cu.promptAndGetValueWithDefaultValue("  Enter the Device Brokerage Platform Hostname", dmsHostname);
      // Both branches store the host, so E_DASNODB_CMC_HOST is always set and only
      // E_DASNODB_CMC_SELECTED records whether management is enabled.
      _proxy.setVariable("E_DASNODB_CMC_SELECTED", "true");
      _proxy.setVariable("E_DASNODB_CMC_HOST", dmsHostname);
    } else {
      _proxy.setVariable("E_DASNODB_CMC_SELECTED", "false");
      _proxy.setVariable("E_DASNODB_CMC_HOST", dmsHostname);
    }

    // ------------------------------------
    // is part of Content Broker cluster

    _proxy.setVariable("E_DASNODB_PART", "false");
    // These are the same values the GUI panel stores when "Stand-alone server" stays selected, so
    // later install actions see one shape of data whichever front end ran.
    _proxy.setVariable("E_DASNODB_ALONE", "true");
    _proxy.setVariable("E_DASNODB_CLUSTERID", "");
    _proxy.setVariable("E_DASNODB_SERVER_HOST", "");

  }

  public String getTitle() {
    return "Product Customization-- Content Broker without DB";
  }

}
