/*
 * Stops a base product from being uninstalled without warning while the registry records a
 * different version, such as a patch. install logs the product type and the version to check,
 * preferring the patch version over the product version. uninstall reads the two strings back in
 * that order, picks a registry key from the type's prefix, and compares that key's Version value
 * with the logged version. On a mismatch it shows an alert dialog but neither throws nor stops the
 * uninstall. Log read or write failures are rethrown as NonfatalInstallException.
 */
package net.syralia.ia;

import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class UninstallDetectServerVersionCustomAction 
    extends CustomCodeAction implements ActionListener {
    

    public UninstallDetectServerVersionCustomAction () {
    }
    
    /**
     * @param ip an InstallerProxy object
     */
    public void install(InstallerProxy ip)
        throws InstallException {
        String productType, productVersion;
        
        productType = ip.substitute("$E_PRODUCT_TYPE$");
        String patchVersion = ip.substitute("$E_PATCH_VERSION$");
        productVersion =  ip.substitute("$E_PRODUCT_VERSION$");
        String version = null; 
        // A non-empty patch version wins: patch "2.1.3" with product "2.1" logs "2.1.3", while an
        // empty patch logs "2.1".
        if ((patchVersion != null) && (patchVersion.length() > 0))
            version = patchVersion;
        else
            version= productVersion;
        
       
        try {
            /*Write the values to the log file */
            DataOutput dout = ip.getLogOutput();
            // Order matters, because uninstall reads the type first and the version second from
            // the same log.
            dout.writeUTF(productType);
            dout.writeUTF(version);
        }
        catch(IOException ioe) {
            throw new NonfatalInstallException(ioe.getMessage());
        }
    }
    
    /**
     * @param up an UninstallerProxy object
     */
    public void uninstall(UninstallerProxy up)
        throws InstallException {
        String keyPath = null;
        String valueName = "Version";
        String productType = null;
        String installedVersion = null;
        /*Read the values from the log file */
        DataInput din = up.getLogInput();
        
        try {
            productType = din.readUTF();
            installedVersion = din.readUTF();
        }
        catch (IOException ioe) {
            throw new NonfatalInstallException(ioe.getMessage());
        }
        // The prefix test ignores case, so "DMS-Server" and "dms" both select the first key; a
        // type starting with neither prefix skips the check and returns.
        if (productType.toLowerCase().startsWith("dms")) {
            keyPath = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Digi\\Connectware Manager\\CWM";
        } else
          if (productType.toLowerCase().startsWith("das"))
            keyPath = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Digi\\Connectware Manager\\CB";
        else 
          return;
          
        SimpleRegistryManagerPlus regManager = new SimpleRegistryManagerPlus(up);
        String version = (String) regManager.getRegistryKeyValue(keyPath, valueName);
        boolean okToUninstall = false;
        // A missing or empty registry value leaves okToUninstall false, so the dialog appears
        // showing "null" or an empty version; a logged "2.1" against a registry "2.1.3" also leads
        // to the dialog.
        if ((version != null) && (version.length() > 0)) {
            if (version.equals(installedVersion)) 
                okToUninstall = true;
        } 
        
        if (!okToUninstall) {
            ZGStandardDialog dialog = 
            new ZGStandardDialog("Alert! ", 
                                 "The installed product version (" + installedVersion + ") " + 
                                 "does not match the current version of the product in registry. " +
                                 "Uninstall patch version (" + version + ") before uninstalling this product.");
            dialog.setAlertLevel(1);
            dialog.setFont(new Font("SansSerif", Font.PLAIN, 14));
            
            // Force the dialog to show and focus.
            dialog.setVisible(true);
            dialog.setModal(true);
            
            // Add the action listener for when the user presses OK
            dialog.addActionListener(this);
        }
        
    }
    
    public String getInstallStatusMessage() {
        return " ";
    }

    public String getUninstallStatusMessage() {
        return "Checking server version.....";
    }

    public void actionPerformed(ActionEvent e) {}
   

}
