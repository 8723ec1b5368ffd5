/*
 * On Windows, opens the file named by $E_VIEW_FILENAME$ in Notepad during install; on other
 * systems it does nothing, and every exception is swallowed, so viewing can never fail the
 * install.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.Properties;

/**
 * custom action to view text file on install
 */

public class ViewTextFileCustomAction extends com.zerog.ia.api.pub.CustomCodeAction {
  
  public static final String FILE_NAME  = "readme_dms.txt";

  public ViewTextFileCustomAction() {
    super();
  }

  public void install(InstallerProxy ip) throws com.zerog.ia.api.pub.InstallException {
    try {
    String filePath;
    ip.substitute("$USER_MAGIC_FOLDER_1$");
    
      filePath=ip.substitute("$E_VIEW_FILENAME$");
      Properties p = System.getProperties();
      String os= p.getProperty("os.name");
      // os.name is matched for "Windows" in either capitalisation of the first letter.
      if(os.indexOf("Windows") != -1 || os.indexOf("windows") != -1) {
      	System.out.println("*****ViewTextFileCustomAction......install()....executing command to view the file " + filePath);
	  	// exec starts Notepad and returns without waiting for the window to close.
	  	Runtime.getRuntime().exec("notepad " + filePath);
    }
    
    } catch(Exception ex) {}
  }

  public void uninstall(UninstallerProxy up) throws com.zerog.ia.api.pub.InstallException {
  }
  public String getInstallStatusMessage() {
    return "Viewing Readme....";  
  }
 
  public String getUninstallStatusMessage() {
    return "";  
  }
}
