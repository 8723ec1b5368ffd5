/*
 * Opens outgoing DC connections. connect takes the address and port from connection properties,
 * and open makes a socket and wraps it in a DirectConnectTransport whose run loop gets its own
 * thread. Socket failures are logged, and open then returns null instead of throwing.
 */
package net.syralia.dc.server;

import java.net.InetAddress;
import java.net.Socket;

import net.syralia.protocol.common.ConnectionInitiator;
import net.syralia.protocol.common.ConnectionProperties;
import net.syralia.util.log.Log;
import net.syralia.util.net.SocketStream;

public class DirectConnectInitiator implements ConnectionInitiator {
    public void connect(ConnectionProperties cp) throws Exception {
        InetAddress ip = cp.getInetAddress();
        int port = cp.getPort();
        String ipStr = ip.getHostAddress();
        // If the address text contains a colon, the text after the first colon replaces the port.
        // If that text does not parse, the port from the properties is kept.
        int ipPort = ipStr.indexOf(":");
        if (ipPort != -1) {
            try {
                port = Integer.parseInt(ipStr.substring(ipPort + 1, ipStr.length()));
            } catch (NumberFormatException e){
            }
        }
        logMessage("Opening: " + ip.getHostName() + ":" + port);
        open(ip.getHostName(), port);
    }

    public net.syralia.dc.server.DirectConnectTransport open(String host, int port) {
        try {
            Socket socket = new Socket(host, port);
            return handleNewSocket(socket);
        } catch (Exception e) {
            logMessage(e.toString());
        }
        return null;
    }


    /**
     * Static shortcut that uses a fresh initiator. It returns null when the socket cannot be
     * opened.
     */
    public static net.syralia.dc.server.DirectConnectTransport connect(String host, int port) {
        return new net.syralia.dc.server.DirectConnectInitiator().open(host, port);
    }
    
    private void logMessage(String msg) {
        Log.log(this, msg, 2, 8196);
    }

    /**
     * Starts the transport's run loop on a new thread before returning it. The thread is named
     * from the transport's toString.
     */
    private net.syralia.dc.server.DirectConnectTransport handleNewSocket(Socket socket) {
        logMessage("Handling a new DC connection.");
        net.syralia.dc.server.DirectConnectTransport dct = new net.syralia.dc.server.DirectConnectTransport(new SocketStream(socket));
        Thread t = new Thread(dct);
        t.setName("dct" + dct);
        t.start();

        return dct;
    }

}
