/*
 * Deletes one file or directory named at install time when the product is uninstalled. install
 * logs the install directory and the $E_DELETE_SRC$ value. uninstall reads both back in that order
 * and resolves the target first as given, then relative to the install directory. Every exception
 * during uninstall is swallowed, so nothing is reported to the installer.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;

public class UninstallFileCustomAction 
    extends CustomCodeAction {
 
    /**
     * While true, uninstall prints the two values it read back to standard output.
     */
    private static final boolean DEBUG = true;
    private String _installDir = null;
    private String _srcFile = null;
    private static final String FILE_SERVER_CONFIG = "server-config.xml";


    public UninstallFileCustomAction () {
        
    }

    
    public void install(InstallerProxy ip)
        throws InstallException {
       
        _installDir = ip.substitute("$USER_INSTALL_DIR$");
        _srcFile = ip.substitute("$E_DELETE_SRC$");
        
        /*Write the values to the log file */
        DataOutput dout = ip.getLogOutput();
        try {
            dout.writeUTF(_installDir);
            dout.writeUTF(_srcFile);
        }
        catch(Exception e) {
        }
    }
    

    public void uninstall(UninstallerProxy up)
        throws InstallException {
        /*Read the values from the log file */
        DataInput din = up.getLogInput();
        String srcFilePath = null;
        try {
            _installDir = din.readUTF();
            _srcFile = din.readUTF();
            if (DEBUG) {
                System.out.println("****** Install dir read back " + _installDir);
                System.out.println("****** src file to delete read back " + _srcFile);
            }
            File srcFile = new File(_srcFile);
            // The path is tried as given first, which covers absolute paths and paths relative to
            // the working directory.
            if (srcFile.exists()) {
                if (srcFile.isFile())
                    srcFile.delete();
                else
                    if (srcFile.isDirectory()) {
                        DeleteDirectory.deleteDirectory(srcFile);
                    }
            }
            else {
                // Fallback example: install dir "/opt/app" and entry "conf/old" give
                // "/opt/app/conf/old"; a path that is neither a file nor a directory is left
                // alone.
                srcFile = new File(_installDir + File.separatorChar + _srcFile);
                if (srcFile.isFile())
                    srcFile.delete();
                else
                    if (srcFile.isDirectory()) {
                        DeleteDirectory.deleteDirectory(srcFile);
                    }
            }
        }
        catch (Exception ex) {
            
        }
    }

    public String getInstallStatusMessage() {
        return "Changing file entries....";
    }

    public String getUninstallStatusMessage() {
        return "removing file entries.....";
    }
}
