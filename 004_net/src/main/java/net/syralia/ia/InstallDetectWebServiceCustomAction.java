/*
 * Warns when TCP port 80 cannot be bound, a sign that another service such as a web server already
 * listens there. install tries a ServerSocket on the port and closes it at once on success; on
 * IOException it prints the trace and shows a modal dialog naming the port. Nothing is thrown, so
 * installation continues whichever way the check ends; uninstall does nothing.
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

public class InstallDetectWebServiceCustomAction extends CustomCodeAction implements ActionListener {


    private static final int PORT_WEB_SERVER = 80;
    private static String _installDir = null;
    private Frame _parentFrame = null;
    /**
     * Checks whether the web server port can be bound and warns the user
     * if another service is already listening on it.
     * @param ip Installer proxy for the entire install.
     */
    public void install(InstallerProxy ip) throws InstallException {

	try {

            // Binding to the wildcard address checks the port on every local interface, and any
            // IOException, not only a port already taken, leads to the warning.
            ServerSocket socket = new ServerSocket(PORT_WEB_SERVER);

	    if (socket != null) {
		socket.close();
	    }
	} catch (IOException ex) {
	    ex.printStackTrace();

            // The port number in the message comes from PORT_WEB_SERVER, so changing the constant
            // keeps the text in step.
            ZGStandardDialog messageDialog = new ZGStandardDialog("Potential Port Conflict Detected",
                                                                   "The installer has detected a potential conflict with another listening service running on TCP/IP socket port "+PORT_WEB_SERVER+". Failure to resolve the conflict could prevent the Connectware Manager Server from starting correctly. Please make sure no other conflicting services are running before pressing \"OK\" to continue with the installation. Hint: A web server such as Microsoft Internet Information Services may be the source of the conflict."
				  );
            messageDialog.setAlertLevel(1);
            messageDialog.setFont(new java.awt.Font( "SansSerif", Font.PLAIN, 14 ));

            // Modality is set before showing, so this call waits for the user's OK;
            // actionPerformed is empty.
            messageDialog.setModal(true);
            messageDialog.setVisible(true);
            messageDialog.addActionListener(this);
            return;
	} catch (Exception e) {}

    }
    public void uninstall(UninstallerProxy up) throws InstallException {
    }

    public void actionPerformed(ActionEvent e) {}


    public String getInstallStatusMessage() {
	return "Detecting the existing Web Service....";
    }

    public String getUninstallStatusMessage() {
	return " ";
    }
}
