package net.syralia.util.net;

import java.io.IOException;
import java.net.Socket;

import net.syralia.util.log.Log;

/** A class which encapsulates a client accepted on a socket connection. The
  * SocketHandler implementation given in the constructor is run in the 
  * thread of this object.
  *
  * If a HandlerException is thrown, the exception is logged and the Socket
  * closed.
  */
public class SocketConnection implements Runnable {

    Socket socket;
    SocketHandler handler;

    public SocketConnection(Socket s, SocketHandler h) {
        socket = s;
        handler = h;
    }

    /**
     * The socket is closed after the handler returns or throws HandlerException. Any other
     * exception leaves run() before the close.
     */
    public void run() {
        try {
            handler.handle(new SocketStream(socket));
        } catch (HandlerException e) {
            Log.log(this, "Couldn't handle socket:" + e.getMessage(), 
                Log.SEV_MINOR, 2568);
        }
        try {
            socket.close();
        } catch (IOException e) {
            Log.log(this, "Error closing socket.", Log.SEV_MINOR, 
                2568);
        }
    }
}
