package net.syralia.util.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import net.syralia.util.log.Log;

/** A class which encapsulates a ServerSocket Listener thread. The handle()
  * method of the given Handler is passed the new socket upon an accept().
  *
  * The implementation of public void handle(Socket s) should start a new 
  * thread to return control to the SocketServer thread immediately.
  * 
  * The SocketServer thread terminates if stopped is true, or if an exception
  * other than IOException is thrown by the accept().
  *
  * A call to stop() closes the ServerSocket, which interrupts the accept()
  * and terminates the thread. A call to join() confirms that the SocketServer
  * thread has stopped completely.
  */
public class SocketServer implements Runnable {

    /**
     * handle() runs on the accept thread, so no further connection is accepted until it returns.
     */
    public static interface Handler { public void handle(Socket socket); };

    /** Internal data
      */
    private ServerSocket ss;
    private Handler handler;
    private Thread t;
    private boolean stopped;

    /** Minimal constructor.
      *
      *     port    the port to accept connections on
      */
    public SocketServer(int port, Handler handler)  throws IOException {
        // A backlog of 50 and a null bind address, which ServerSocket treats as all local
        // addresses.
        this(port, 50, null, handler);
    }
    
    /** Create a new SocketServer.
      *
      *     port    the port to accept connections on
      *     bindAddr the byte address to accept connections on.
      */
    public SocketServer(int port, InetAddress bindAddr,
                    Handler handler) throws IOException {
        this(port, 50, bindAddr, handler);
    }

    /** Create a new SocketServer.
      *
      *     port    the port to accept connections on
      *     backlog the maximum length of the queue
      *     bindAddr the byte address to accept connections on.
      */
    public SocketServer(int port, int backlog, InetAddress bindAddr, 
        Handler handler) throws IOException {
        this.handler = handler;
        stopped = false;
        try {
            ss = new ServerSocket(port, backlog, bindAddr);
        } catch (IOException e) {
            String msg = "Couldn't create SocketServer: IOException:\n" + 
                e.getMessage();
            Log.log(this, msg, Log.SEV_MINOR, 
                2568);
            // The message is rethrown in a new IOException without the original as cause. No
            // thread is started when binding fails.
            throw new IOException(msg);
        }
        // Accepting starts before the constructor returns, so the handler can be called at once.
        t = new Thread(this);
        t.setName("SocketServer");
        t.start();
    }

    /** old deprecated constructor
      */
    public SocketServer(int port, final SocketHandler handler) throws IOException {
        // The older handler type is wrapped so the same accept loop serves both.
        this(port, new DeprecatedSocketHandler(handler));
    }

    /** Thread implementation, that accepts connections and passes each one
      * to the handler. Exits when stopped is true.
      */
    public void run() {
        while (true) {
            try {
                // A non-IOException from accept() or from the handler ends this thread.
                Socket s = ss.accept();
                handler.handle(s);
            } catch (IOException e) {
                // stop() closes the ServerSocket, so the blocked accept() throws an IOException.
                // Here that exception is taken as the signal to exit.
                if (stopped) {
                    Log.log(this, "SocketServer terminated.", 
                        Log.SEV_INFO, 520);
                    return;
                }
                String msg = "Couldn't accept connection:" + e.getMessage() +
                    " (Continuing)";
                Log.log(this, msg, Log.SEV_MINOR, 2568);
            }
        }
    }

    /** Stop the accept loop on the next pass, or when accept is interrupted
      * by closing the Socket thread.
      */
    public void stop() {
        // Must be set before the close so run() sees it when accept() fails. In the other order,
        // the loop would log and keep trying on a closed socket.
        stopped = true;
        try {
            ss.close();
        } catch (IOException e) {
            Log.log(this, "Error while closing SocketServer: " + 
                e.getMessage(), Log.SEV_MINOR, 2568);
        }
    }

    /** Wait for the SocketServer thread to complete.
      */
    public void join() {
        try {
            // Returns only once run() exits, so call stop() first or this waits until the thread
            // ends.
            t.join();
        } catch (InterruptedException e) {
            Log.log(this, "Error waiting for SocketServer thread to " + 
                "complete: " + e.getMessage(), Log.SEV_MINOR, 
                2568);
        }
    }
}
