package net.syralia.util.net;

import java.net.Socket;

/**
 *  A wrapper that adapts the older SocketHandler to the
 *  SocketServer.Handler interface, running each connection
 *  in its own thread.
 */
class DeprecatedSocketHandler implements SocketServer.Handler
{
    public DeprecatedSocketHandler(SocketHandler h)
    {
        handler = h;
    }

    /**
     * Each accepted socket is served on its own new thread, so handle returns without waiting for
     * the connection.
     */
    public void handle(Socket s)
    {
        SocketConnection c = new SocketConnection(s, handler);
        Thread t = new Thread(c);
        t.setName("SocketConnection");
        t.start();
    }

    private SocketHandler handler;
}
