/*
 * Restores a saved struts-config.xml during uninstall by renaming a backup copy over it. install
 * logs the install directory first. uninstall reads that value back and builds the fixed folder
 * installDir/CWM/tomcat/webapps/webadmin/WEB-INF/, where both file names are looked up. When the
 * backup is missing or any step throws, it shows a warning dialog instead of failing the
 * uninstall.
 */
package net.syralia.ia;

import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;

public class UninstallRestoreFilesCustomAction 
    extends CustomCodeAction implements ActionListener {
   
    private static final boolean DEBUG = false;
    private InstallerProxy _proxy = null;
    private Frame _parentFrame = null;
    private String  _installDir = null;
    private String _srcFile1 = null;
    private String _srcFile2 = null;
    

    public UninstallRestoreFilesCustomAction () {
        
    }

    
    public void install(InstallerProxy ip)
        throws InstallException {
       
        _proxy = ip;
        _installDir = ip.substitute("$USER_INSTALL_DIR$");
      
        
        /*Write the values to the log file */
        DataOutput dout = ip.getLogOutput();
        try {
            dout.writeUTF(_installDir);
            dout.writeUTF(_srcFile1);
        }
        catch(Exception e) {
        }
        
        
    }
    public void uninstall(UninstallerProxy up)
        throws InstallException {
        /*Read the values from the log file */
        DataInput din = up.getLogInput();
        String srcFilePath = null;
        // 0 means restored, -2 means no backup file was found, and -1 means an exception was
        // raised; any negative value triggers the warning.
        int result = 0;
        try {
            // Only this first logged value is read; the backup and target names are fixed below.
            _installDir = din.readUTF();
                        
            _srcFile1 = "struts-config_ForMorphoUninstaller.xml";
            _srcFile2 = "struts-config.xml";
            // Example: install dir "/opt/app" gives
            // "/opt/app/CWM/tomcat/webapps/webadmin/WEB-INF/struts-config.xml" as the target.
            String dirOfFile = _installDir + File.separatorChar + "CWM"+File.separatorChar;
            dirOfFile += "tomcat"+File.separatorChar +"webapps"+File.separatorChar;
            dirOfFile += "webadmin"+File.separatorChar +"WEB-INF"+File.separatorChar;               

            File srcFile1 = new File(dirOfFile + _srcFile1);
            File srcFile2 = new File(dirOfFile + _srcFile2);
            if (srcFile1.exists()) {
                // If struts-config.xml exists, first delete it
                if (srcFile2.exists()) {
                    srcFile2.delete();
                }
                srcFile1.renameTo(srcFile2);
            }
            else
                result = -2;
        }
        catch (Exception ex) {
            result  = -1;
        }
        if (result < 0) {
            ZGStandardDialog dialog = 
            new ZGStandardDialog("Warning",
                                 "The Uninstaller is unable to restore the original strut-config.xml file " + 
                                 "Either it no longer exists or presently inaccessible.");
            dialog.setAlertLevel(0);
            dialog.setFont(new Font("SansSerif", Font.PLAIN, 14));
            
            // Force the dialog to show and focus.
            dialog.setVisible(true);
            dialog.setModal(true);
            
            // Add the action listener for when the user presses OK
            dialog.addActionListener(this);
        }
         
    }
    
    /**
     * No handling is needed for the dialog's OK event.
     */
    public void actionPerformed(ActionEvent e) {
        
    }
    
    public String getInstallStatusMessage() {
        return "Changing file entries....";
    }

    public String getUninstallStatusMessage() {
        return "removing file entries.....";
    }
  
}
