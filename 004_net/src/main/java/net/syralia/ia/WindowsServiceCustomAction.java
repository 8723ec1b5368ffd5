/*
 * Sets server.addShutdownHook in the installed prop/server.properties to the inverse of the
 * $E_WIN_SERVICE$ installer variable: "false" when the server runs as a Windows service and "true"
 * otherwise. An exception is reported through the CustomError service rather than thrown, and
 * uninstall leaves the file unchanged.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

import net.syralia.util.io.FileUtil;

/**
 * Custome action configuring server wrt Windows Services
 */

public class WindowsServiceCustomAction extends com.zerog.ia.api.pub.CustomCodeAction {
  
  public static final String PROP_FILE_NAME = "server.properties";
  public static final String PROP_SHUTDOWN_HOOK = "server.addShutdownHook";
  
  private InstallerProxy _proxy = null;
  private String _installDir = null;

  public WindowsServiceCustomAction() {
    super();
  }

  public void install(InstallerProxy ip) throws com.zerog.ia.api.pub.InstallException {
    
    _proxy = ip;
    _installDir = _proxy.substitute("$USER_MAGIC_FOLDER_1$");
    
    // Boolean(String) yields true only for "true" in any case; null or any other text gives false,
    // which selects the shutdown-hook-enabled branch.
    boolean winService = new Boolean((String)_proxy.getVariable("$E_WIN_SERVICE$")).booleanValue();
    
    // This default applies only when the install folder resolves to null; an empty value instead
    // yields a path starting at the root, e.g. "\prop\server.properties" on Windows.
    String propFilePath = "c:\\Program Files\\Acme\\Device Manager\\DM\\prop\\" + 
      PROP_FILE_NAME;
    if (_installDir != null) {
      propFilePath = _installDir + File.separatorChar + "prop" + 
          File.separatorChar + PROP_FILE_NAME;
    }
    
    try {
        if(winService) {
            // The boolean returned by changePropertyValue is not checked here, so only thrown
            // exceptions reach the error log.
            FileUtil.changePropertyValue(propFilePath, PROP_SHUTDOWN_HOOK, "false");
        } else {
            FileUtil.changePropertyValue(propFilePath, PROP_SHUTDOWN_HOOK, "true");
        }
    } catch (Exception ex) {
      CustomError err = (CustomError) _proxy.getService(CustomError.class);
      err.appendError(ex.toString(), 97);
      err.setLogDescription("WindowsServiceCustomAction Error: ");
      err.setRemedialText("failed to configure server as Windows Service");
      err.log();
	}
  }

  public void uninstall(UninstallerProxy up) throws com.zerog.ia.api.pub.InstallException {
  
  }
  
  public String getInstallStatusMessage() {
    return "Setting up Windows Service Registration";  
  }
 
  public String getUninstallStatusMessage() {
    return "Unsetting Windows Service Registration";  
  }
}
