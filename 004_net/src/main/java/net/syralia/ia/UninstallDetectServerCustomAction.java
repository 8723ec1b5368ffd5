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
import java.io.IOException;
import java.net.ServerSocket;

/**
 * Checks on uninstall whether something already holds the server port and, if so, asks the user to
 * stop it.
 */
public class UninstallDetectServerCustomAction 
    extends CustomCodeAction implements ActionListener {
    
    private static final int PORT_MT_SERVER = 3197;
    private static String _installDir = null;
    private Frame _parentFrame = null;

    public UninstallDetectServerCustomAction () {
    }
    
    /**
     * @param ip an InstallerProxy object
     */
    public void install(InstallerProxy ip)
        throws InstallException {
    }
    
    /**
     * @param up an UninstallerProxy object
     */
    public void uninstall(UninstallerProxy up)
        throws InstallException {
        try {
            // If the server port can't be bound, a server is probably running.
            ServerSocket server = new ServerSocket(PORT_MT_SERVER);
            server.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
            // The dialog is built only on the bind failure path, so a free port shows nothing.
            ZGStandardDialog dialog = 
            new ZGStandardDialog("Stop Connectware Manager server", 
                                 "Instance of server might be running on the machine. Please make sure the server is not running, before pressing \"Ok\" to continue uninstallation");
            dialog.setAlertLevel(1);
            dialog.setFont(new Font("SansSerif", Font.PLAIN, 14));
            
            // Modal, so the uninstall waits until the dialog is closed.
            dialog.setModal(true);
            // Force the dialog to show and focus.
            dialog.setVisible(true);
            
            // Add the action listener for when the user presses OK
            dialog.addActionListener(this);
        }
        catch (Exception ex) {}
    }

    public String getInstallStatusMessage() {
        return " ";
    }

    public String getUninstallStatusMessage() {
        return "Detecting if a Connectware Manager server is running...";
    }

    public void actionPerformed(ActionEvent e) {}
}
