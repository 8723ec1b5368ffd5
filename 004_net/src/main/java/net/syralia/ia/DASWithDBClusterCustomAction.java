/*
 * Applies the Content Broker choices collected by earlier panels to the installed configuration,
 * at install time. install reads E_DASDB_* installer variables through substitute, works out the
 * paths of server.properties and server-config.xml under the install folder's prop directory, and
 * rewrites entries in them through FileUtil. It first marks the server as having a database, then
 * writes the management-server entries, then the cluster entries, setting E_IS_ALONE for later
 * steps. Any exception is caught and reported through the installer's CustomError service instead
 * of being thrown, so the install goes on. uninstall leaves the files as they are.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

import net.syralia.util.io.FileUtil;

public class DASWithDBClusterCustomAction extends CustomCodeAction {

  public static final boolean DEBUG = true;
  public static final String SERVER_CONFIG_FILE = "server-config.xml";
  public static final String SERVER_CLUSTER_STATE = "server.cluster.state";
  public static final String SERVER_CLUSTER_ID = "server.cluster.id";
  public static final String SERVER_CLUSTER_URL = "server.cluster.url";
  public static final String SERVER_CMC_URL = "server.cmc.url";
  public static final String SERVER_CMC_ENABLED = "server.cmc.enabled";
  public static final String PROP_FILE_NAME = "server.properties";
  public static final String PROP_HAS_DB = "server.hasdatabase";
  public static final String PROP_DMS_NAME = "server.dms.name";
  public static final String PROP_CMC_NAME = "server.cmc.name";
  public static final String PROP_SEND_LOGS = "server.send.logs.stats.to.cmc";
  public static final String SERVER_HOSTNAME = "mdh.server.ipaddr";

  private InstallerProxy _proxy = null;

  public DASWithDBClusterCustomAction() {
  }

  /**
   * Each FileUtil call edits one entry by key; the calls run in sequence, so an exception partway
   * through leaves earlier entries already changed.
   */
  public void install(InstallerProxy ip) throws InstallException {

    _proxy = ip;
    String _installDir = _proxy.substitute("$USER_MAGIC_FOLDER_1$");

    String installType = _proxy.substitute("$E_INSTALL_TYPE$");
    String resourceDir = _proxy.substitute("$E_PRODUCT_TYPE$");

    // Boolean parsing yields true only for "true", ignoring case; any other text, including an
    // empty string, gives false.
    boolean cmcSelected = new Boolean(_proxy.substitute("$E_DASDB_CMC_SELECTED$")).booleanValue();
    String cmcHost = _proxy.substitute("$E_DASDB_CMC_HOST$");
    boolean partSelected = new Boolean(_proxy.substitute("$E_DASDB_PART$")).booleanValue();
    boolean aloneSelected = new Boolean(_proxy.substitute("$E_DASDB_ALONE$")).booleanValue();

    String clusterID = _proxy.substitute("$E_DASDB_CLUSTERID$");
    String serverHost = _proxy.substitute("$E_DASDB_SERVER_HOST$");

    // changes config file with db settings
    try {

      // config file
      String srcFilePath = new StringBuffer("c:\\Program Files\\Vendor\\Connectware Manager\\CWM\\prop")
          .append(File.separatorChar).append(SERVER_CONFIG_FILE).toString();

      // prop file
      String propFilePath = new StringBuffer("c:\\Program Files\\Vendor\\Connectware Manager\\CWM\\prop")
          .append(File.separatorChar).append(PROP_FILE_NAME).toString();

      // For example, an install folder of "/opt/cb" gives "/opt/cb/prop/server-config.xml" and
      // "/opt/cb/prop/server.properties".
      if (_installDir != null && !_installDir.equals("")) {
        srcFilePath = new StringBuffer(_installDir).append(File.separatorChar).append("prop").append(File.separatorChar)
            .append(SERVER_CONFIG_FILE).toString();

        propFilePath = new StringBuffer(_installDir).append(File.separatorChar).append("prop")
            .append(File.separatorChar).append(PROP_FILE_NAME).toString();
      }

      // common with DB
      FileUtil.changePropertyValue(propFilePath, PROP_HAS_DB, "true");

      if (cmcSelected) {
        String cmcURL = new StringBuffer("https://").append(cmcHost.trim()).append(":9443/sda/servlet/ApiHandler")
            .toString();
        FileUtil.changeXMLPropertyEntry(srcFilePath, SERVER_CMC_URL, cmcURL);
        FileUtil.changeXMLPropertyEntry(srcFilePath, SERVER_CMC_ENABLED, "true");
        FileUtil.changePropertyValue(propFilePath, PROP_CMC_NAME, cmcHost.trim());
        // When management is enabled, the same host is written as both the CMC name and the DMS
        // name, and statistics are sent to it.
        FileUtil.changePropertyValue(propFilePath, PROP_DMS_NAME, cmcHost.trim());
        FileUtil.changePropertyValue(propFilePath, PROP_SEND_LOGS, "true");

      } else {
        // When management is disabled, the URL and CMC name are cleared and log sending is turned
        // off, but the DMS name still receives the entered host.
        FileUtil.changeXMLPropertyEntry(srcFilePath, SERVER_CMC_URL, "");
        FileUtil.changeXMLPropertyEntry(srcFilePath, SERVER_CMC_ENABLED, "false");

        FileUtil.changePropertyValue(propFilePath, PROP_DMS_NAME, cmcHost.trim());
        FileUtil.changePropertyValue(propFilePath, PROP_CMC_NAME, "");
        FileUtil.changePropertyValue(propFilePath, PROP_SEND_LOGS, "false");
      }

      // ---- Cluster Setup -----
      if (partSelected) {
        _proxy.setVariable("E_IS_ALONE", "no");
        FileUtil.changeXMLPropertyEntry(srcFilePath, SERVER_CLUSTER_STATE, "member");
        FileUtil.changeXMLPropertyEntry(srcFilePath, SERVER_CLUSTER_ID, clusterID.trim());
        FileUtil.changeXMLPropertyEntry(srcFilePath, SERVER_CLUSTER_URL, "");
        FileUtil.changeXMLPropertyEntry(srcFilePath, SERVER_HOSTNAME, serverHost.trim());
      } else {
        // stand alone server
        _proxy.setVariable("E_IS_ALONE", "yes");
        FileUtil.changeXMLPropertyEntry(srcFilePath, SERVER_CLUSTER_STATE, "standalone");
        FileUtil.changeXMLPropertyEntry(srcFilePath, SERVER_CLUSTER_ID, "");
        FileUtil.changeXMLPropertyEntry(srcFilePath, SERVER_CLUSTER_URL, "");
        FileUtil.changeXMLPropertyEntry(srcFilePath, SERVER_HOSTNAME, "");

      }
      // ---- End Cluster Setup DB -----

    } catch (Exception ex) {
      // The exception is logged but not thrown again, so the installer carries on.
      ex.printStackTrace();

      // log the error through the installer
      CustomError errorLog = (CustomError) _proxy.getService(CustomError.class);
      errorLog.appendError(ex.toString(), 97);
      errorLog.setLogDescription("DASDBClusterCustomAction Error: ");
      errorLog.setRemedialText("failed to setup Content Broker with DB Cluster");
      errorLog.log();
    }

  }

  /**
   * Does nothing on uninstall; the edited property and XML entries are not restored.
   */
  public void uninstall(UninstallerProxy up) throws InstallException {
  }

  public String getInstallStatusMessage() {
    return "Setting Content Broker With DB Cluster Info....";
  }

  public String getUninstallStatusMessage() {
    return "UnSetting Content Broker With DB Cluster Info.....";
  }

  public static void main(String[] args) {
  }

}
