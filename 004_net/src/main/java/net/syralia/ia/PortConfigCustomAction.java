/*
 * Writes the bind IP address, the three port numbers and the two HTTPS choices from installer
 * variables into the server's XML configuration file during install. The values come from the
 * E_PCONFIG_ variables that PortConfigCustomConsole sets, and each one is written with a separate
 * FileUtil.changeXMLPropertyEntry call. Any failure is caught, flagged in E_PCONFIG_INFO_ERROR and
 * logged as a custom error, so installation continues. Uninstall does nothing.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

import net.syralia.util.PropertyConstants;
import net.syralia.util.io.FileUtil;

public class PortConfigCustomAction extends CustomCodeAction implements PropertyConstants {
    public static final boolean DEBUG = true;
    public static final String SERVER_CONFIG_FILE	= "server-config.xml";

    private InstallerProxy _proxy			= null;

    public void install(InstallerProxy ip) throws InstallException {
	_proxy = ip;
	
        String _installDir = _proxy.substitute("$USER_MAGIC_FOLDER_1$");   
	String bindIPAddressText = _proxy.substitute("$E_PCONFIG_IP_ADDRESS$");
	String mdhPortText = _proxy.substitute("$E_PCONFIG_MDH_PORT$");
	String raPortText = _proxy.substitute("$E_PCONFIG_RA_PORT$");
	String mcPortText = _proxy.substitute("$E_PCONFIG_MC_PORT$");

	// Boolean(String) yields true only for "true", ignoring case, so any other text, including an
	// unresolved variable, means plain http.
	boolean raUseSSL = (new Boolean(_proxy.substitute("$E_PCONFIG_RA_USE_SSL$"))).booleanValue();
	boolean mcUseSSL = (new Boolean(_proxy.substitute("$E_PCONFIG_MC_USE_SSL$"))).booleanValue();


	try 
	{
		// This fixed path is used only when substitute returns null for the install folder.
		String srcFilePath = "c:\\Program Files\\ExampleCo\\Device Console\\DC\\prop\\" + SERVER_CONFIG_FILE;

		if (_installDir != null) {
			srcFilePath = _installDir + File.separatorChar + "prop" + File.separatorChar + SERVER_CONFIG_FILE;
			if (DEBUG) System.out.println("====> file path using the install " + srcFilePath);
		}	

		// Each property is rewritten by its own call in this order, so a failure partway leaves
		// the earlier entries already changed in the file.
		FileUtil.changeXMLPropertyEntry(srcFilePath, "devproto.mt.bindIPaddr", bindIPAddressText);

		FileUtil.changeXMLPropertyEntry(srcFilePath, "httpd.bindIPaddr", bindIPAddressText);

		FileUtil.changeXMLPropertyEntry(srcFilePath, "httpd.port", mdhPortText);

		FileUtil.changeXMLPropertyEntry(srcFilePath, "app.remote.bindIPaddr", bindIPAddressText);

		FileUtil.changeXMLPropertyEntry(srcFilePath, "app.remote.port", raPortText);
		
		if (raUseSSL) {
			FileUtil.changeXMLPropertyEntry(srcFilePath, "app.remote.protocol", "https");
		} else {
			FileUtil.changeXMLPropertyEntry(srcFilePath, "app.remote.protocol", "http");
		}


		FileUtil.changeXMLPropertyEntry(srcFilePath, "webadmin.access.bindIPaddr", bindIPAddressText);
		
		// The MC port goes to either the secure or the nonsecure port key, depending on the HTTPS
		// choice, and the other key is not touched.
		if (mcUseSSL) {
			FileUtil.changeXMLPropertyEntry(srcFilePath, "webadmin.access.secure.port", mcPortText);
			FileUtil.changeXMLPropertyEntry(srcFilePath, "webadmin.access.proto.scheme", "https");
		} else {
			FileUtil.changeXMLPropertyEntry(srcFilePath, "webadmin.access.nonsecure.port", mcPortText);
			FileUtil.changeXMLPropertyEntry(srcFilePath, "webadmin.access.proto.scheme", "http");
		}
	}
 	catch (Exception ex) 
	{
		// The exception is not rethrown; the variable and the error log are the only record that
		// the ports were not configured.
		ex.printStackTrace();
	    	_proxy.setVariable("E_PCONFIG_INFO_ERROR", "true");
            	CustomError errorLog = (CustomError) _proxy.getService(com.zerog.ia.api.pub.CustomError.class);
            	errorLog.appendError(ex.toString(), 97);
            	errorLog.setLogDescription("PortConfigCustomAction Error: ");
            	errorLog.setRemedialText("failed to setup server ports.");
            	errorLog.log();
	}
    }

    /**
     * Nothing is undone, so the rewritten configuration file stays as install left it.
     */
    public void uninstall(UninstallerProxy up) throws InstallException {
    }

    public String getInstallStatusMessage() {
        return "Setting server ports....";
    }

    public String getUninstallStatusMessage() {
        return "UnSetting server ports....";
    }
}
