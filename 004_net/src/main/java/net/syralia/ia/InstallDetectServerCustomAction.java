/*
 * Warns before installation when TCP port 3197 cannot be bound on this machine, taken as a sign
 * that the server is still running. install opens a ServerSocket on the port and closes it at once
 * if that works; an IOException instead raises a modal warning dialog. The method returns normally
 * in every case, so installation continues once the dialog is dismissed; uninstall does nothing.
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
import java.io.IOException;
import java.net.ServerSocket;

public class InstallDetectServerCustomAction extends CustomCodeAction implements ActionListener {


    private static final int PORT_MT_SERVER = 3197;
    private static String _installDir = null;
    private Frame _parentFrame = null;
    /**
     * Checks whether the server port can be bound and warns the user
     * if it is already in use.
     * @param ip Installer proxy for the entire install.
     */
    public void install(InstallerProxy ip) throws InstallException {

	try {

            // Binding to the wildcard address checks the port on every local interface, and any
            // IOException from binding, not only a port already in use, leads to the dialog.
            ServerSocket socket = new ServerSocket(PORT_MT_SERVER);

	    if (socket != null) {
		// Closed right away so the probe leaves the port free for the server being installed.
		socket.close();
	    }
	} catch (IOException ex) {
	    ex.printStackTrace();

            ZGStandardDialog messageDialog = new ZGStandardDialog("Stop Connectware Manager Server",
                                                                   "Instance of Connectware Manager " +
                                                                   "Server might be running on the " +
                                                                   "machine. Please make sure the " +
                                                                   "Connectware Manager Server is not " +
                                                                   "running, before pressing \"Ok\" " +
                                                                   "to continue installation");
            messageDialog.setAlertLevel(1); 
            messageDialog.setFont(new java.awt.Font( "SansSerif", Font.PLAIN, 14 ));

            // Modality is set before showing, so the install waits for the user's OK.
            messageDialog.setModal(true);
            messageDialog.setVisible(true);
            messageDialog.addActionListener(this);
            // Returning without throwing InstallException means the user's OK simply resumes the
            // installation.
            return;
	} catch (Exception e) {}

    }
    public void uninstall(UninstallerProxy up) throws InstallException {
    }

    public void actionPerformed(ActionEvent e) {}


    public String getInstallStatusMessage() {
	return "Detecting the Connectware Manager server....";
    }

    public String getUninstallStatusMessage() {
	return " ";
    }
}
