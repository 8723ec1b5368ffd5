/*
 * Accepts incoming DC connections. start creates a single SocketServer whose handler wraps each
 * accepted socket in a DirectConnectTransport, starts its run thread and passes it to the
 * listener. setListener replaces null with a do-nothing listener, so the handler needs no null
 * check. stop delegates to the server if one was created.
 */
package net.syralia.dc.server;

import java.io.IOException;
import java.net.Socket;

import net.syralia.protocol.common.ListeningControl;
import net.syralia.util.log.Log;
import net.syralia.util.net.SocketServer;
import net.syralia.util.net.SocketStream;

/**
 * Primary class for interfacing with the DirectConnect protocol library. Client
 * applications should start listening by calling <code>start()</code>.
 */
public class DirectConnectListeningControl implements ListeningControl {
    /**
     * Port used by start when called without arguments.
     */
    public static final int DC_DEFAULT_PORT = 3199;
		
    /**
     * Assigned only here, so enabled always returns true.
     */
    private boolean usingDC = true;

    private SocketServer socketServer;

    private DirectConnectListener listener;

    public DirectConnectListeningControl() {
        setListener(null);
    }

    public boolean enabled() {
        return usingDC;
    }

    public void setListener(DirectConnectListener listener) {
        this.listener = listener;

        if (this.listener == null) {
            this.listener = new DirectConnectListener() {
                public void newConnection(DirectConnectTransport connection) {
                }
            };
        }
    }

    /**
     * socketServer is not cleared here, so a later start call is ignored rather than opening a new
     * server.
     */
    public void stop() {
        if (socketServer != null) {
            socketServer.stop();
        }
    }

    public void start() {
        start(DC_DEFAULT_PORT);
    }

    public void start(int port) {
        // This logs on every call, even when the existing server makes the call a no-op.
        Log.log(this, ">>>>>>>Listen for DC connections at: " + port);

        // only one server is created; later calls are ignored
        if (socketServer == null) {
            try {
                socketServer = new SocketServer(port, new SocketServer.Handler() {
                    public void handle(Socket socket) {
                        DirectConnectTransport transport = handleNewSocket(socket);
                        listener.newConnection(transport);
                    }
                });
            } catch (IOException e) {
                // The failure is rethrown unchecked with only its message. socketServer stays
                // null, so a later start can try again.
                throw new RuntimeException("Failure to connect: " + e.getMessage());
            }
        }
    }

    /**
     * Same wrapping as the initiator's handleNewSocket, but without logging. The new thread moves
     * the transport to the open state when run begins.
     */
    private DirectConnectTransport handleNewSocket(Socket socket) {
        DirectConnectTransport dct = new DirectConnectTransport(new SocketStream(socket));
        Thread t = new Thread(dct);
        t.setName("dct" + dct);
        t.start();

        return dct;
    }

}
