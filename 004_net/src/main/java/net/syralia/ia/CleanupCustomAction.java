/*
 * Removes the whole install directory on uninstall. install resolves $USER_MAGIC_FOLDER_1$ and
 * writes it to the install log stream. uninstall reads that string back and passes it to
 * DeleteDirectory.deleteDirectory. Exceptions in either step are caught and ignored, so a failed
 * write or delete never reaches the installer, and the action listener does nothing.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;

public class CleanupCustomAction extends CustomCodeAction implements ActionListener {

    /*---------------------------------------------------------*/
    /*:Instance variables                                      */
    /*---------------------------------------------------------*/
    private static String _installDir = null;

    private Frame _parentFrame = null;


    /*---------------------------------------------------------*/
    /*:Constructor                                             */
    /*---------------------------------------------------------*/
    public CleanupCustomAction() {
    }


    /*---------------------------------------------------------*/
    /*:Life Cycle methods                                      */
    /*---------------------------------------------------------*/
    public void install (InstallerProxy ip) throws InstallException {

        // The value stored here is the only thing uninstall later has for finding the directory.
        _installDir = ip.substitute("$USER_MAGIC_FOLDER_1$");
        // Save the installation directory in case we deinstall
        DataOutput dout = ip.getLogOutput();
        try {
            // Save values
            dout.writeUTF(_installDir);
        } catch (Exception e) {
        }
    }

    public void uninstall (UninstallerProxy up) throws InstallException {
        try {
            // Restore values
            DataInput din = up.getLogInput();
            // This readUTF must mirror the single writeUTF in install. The field is static, so
            // every instance of this action shares it.
            _installDir = din.readUTF();
            System.out.println ("*** Deleting the install directory " +_installDir);
            // The delete call is reached only when a non-null path was read back.
            if (_installDir != null) {
                net.syralia.ia.DeleteDirectory.deleteDirectory(new File(_installDir));
            }
        } catch (Exception e) {
        }
    }


    /*---------------------------------------------------------*/
    /*:Events */
    /*---------------------------------------------------------*/
    public void actionPerformed  (ActionEvent evt) {
    }



    public String getInstallStatusMessage() {
	return "Changing file entries....";
    }

    public String getUninstallStatusMessage() {
	return "removing file entries.....";
    }
}
