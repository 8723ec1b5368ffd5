/*
 * Polls a local TCP port until a server accepts a connection or three minutes pass, then records
 * the outcome as "true" or "false" in the installer variable E_SERVER_STARTED. Uninstall does
 * nothing, and the status messages are fixed strings.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.Socket;

public class InstallWaitServerStartCustomAction extends CustomCodeAction implements ActionListener {

    private static final int  PORT_MT_SERVER              = 3197;
    private static String _installDir = null;
    private Frame _parentFrame=null; 

    public void install(InstallerProxy ip) throws InstallException {
        // 180000 ms is three minutes; with a 10-second pause after each failed connect, that
        // allows roughly 18 attempts, fewer if the connect attempts themselves take time to fail.
        long end = System.currentTimeMillis() + 180000;
        boolean timeout= true;
        while (System.currentTimeMillis() < end) {
           try {
               Socket socket=new Socket("localhost",PORT_MT_SERVER);
               if(socket!=null)socket.close(); //close the socket
               // Getting here means a connection succeeded; the socket is closed at once because
               // only whether the port is reachable matters.
               timeout= false;
               break;
           } catch (IOException ex) {
               try{
                   Thread.sleep(10000);
               } catch (Exception e) {
               }
           } catch (Exception ex) {
               try{
                   Thread.sleep(10000);
               } catch (Exception e) {
               }
           }
        }
        if(timeout)
           ip.setVariable("E_SERVER_STARTED","false");
        else
           ip.setVariable("E_SERVER_STARTED","true");
    }

    public void uninstall(UninstallerProxy up) throws InstallException{
    }

    public void actionPerformed(ActionEvent e) {
    }

    public String getInstallStatusMessage() {
        return "Wait for Connectware Manager server....";
    }

    public String getUninstallStatusMessage() {
        return " ";
    }

}
