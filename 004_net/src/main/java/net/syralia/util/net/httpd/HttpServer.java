package net.syralia.util.net.httpd;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;

import net.syralia.util.PropertiesManager;
import net.syralia.util.PropertyConstants;
import net.syralia.util.log.Log;
import net.syralia.util.log.TextLogDestination;
import net.syralia.util.net.SocketServer;
import net.syralia.util.net.SocketStream;

/**
 * HttpServer is a small HTTP server with a pool of connection handlers.
 * This server can be launched as a standalone process.
 *
 */
@SuppressWarnings("unchecked")
public class HttpServer implements Runnable, PropertyConstants {

	/**
	 * This is created on the first getInstance() call. stop() clears it, so the next call builds a
	 * new server that reads the configuration again.
	 */
	private static HttpServer instance = null;

	/** True if we have been told to stop */
	private boolean stopped = false;

	/** HTTP server port set by the configuration file */
	private int serverPort;

	/** Stores the IP address of the local machine where this server is bound
	 * to.  This should be null if the server is to bind to all applicable
	 * local IP addresses.
	 */
	private InetAddress bindIPA = null;

	/** Port for re-directing Http request to Https port */
	private int redirectPort = 0;

	/** Servlet to handle HTTP requests of a specific application. */
	private HttpServletItf servlet = null;

	private SocketServer ss = null;

	/** Collection of connection handlers */
	private Vector handlers = new Vector();

	/** number of HTTP connection handlers */
	private int maxConnHandlers;

	private static boolean debug = false;

	/** Private constructor that gets some initial state from the 
	 * configuration file.
	 */
	private HttpServer() {
		// If an exception is thrown here, the fields not yet set keep their defaults of 0 or null.
		// An unresolvable bind address leaves bindIPA null, which binds all local addresses.
		try {
			serverPort = (PropertiesManager.getInstance().getNumericProperty(
					"httpd.port", MINISERVER_PORT_DEF));
			redirectPort = (PropertiesManager.getInstance()
					.getNumericProperty("httpd.redirectport", MINISERVER_REDIRECT_PORT_DEF));
			maxConnHandlers = (PropertiesManager.getInstance()
					.getNumericProperty("httpd.max.threads", MINISERVER_NUM_HANDLERS_DEF));
			// get a string for the bind address (if any)
			String temp = PropertiesManager.getInstance().getProperty(
					"httpd.bindIPaddr");
			// try to turn it into a valid InetAddress
			if (temp != null && temp.length() > 0)
				try {
					bindIPA = InetAddress.getByName(temp);
				} catch (UnknownHostException ignore) {
				}

			debug = "true".equalsIgnoreCase(PropertiesManager.getInstance()
					.getProperty("httpd.debug"));
		} catch (Exception ignore) {
		}
	}

	/** Factory method */
	public static HttpServer getInstance() {
		if (instance == null)
			instance = new HttpServer();
		return instance;
	}
	
	
	public static void main (String[] args) {
		Log.getInstance().addLogDestination(new TextLogDestination(System.err));		
		HttpServer s = HttpServer.getInstance();
		TestServlet ts = new TestServlet();
		s.setServlet(ts);
		Thread t = new Thread(s);
		t.start();
	}

	/**
	 * Top-level worker thread for the HTTP server.
	 *
	 */
	public void run() {
		// run() returns at once on a stopped instance and creates no handlers.
		if (stopped)
			return;
		// Handlers are started before the listener opens. Each one waits in wait() until it is
		// given a stream.
		try {
			// create the connection handlers
			for (int i = 0; i < maxConnHandlers; i++) {
				// create the connection handler
				HttpConnectionHandler con = new HttpConnectionHandler();
				// create the thread to wrap the connection handler partnering
				Thread t = new Thread(con, "HttpConnectionHandler #" + i);
				// daemon thread, so it does not keep the JVM alive
				t.setDaemon(true);
				// start the thread
				t.start();
				// add the connection handler to the collection
				handlers.addElement(con);
			}
			// log the startup of the connection handlers
			Log.log(this, "Created " + maxConnHandlers
					+ " connection handlers.", Log.SEV_INFO, 65);
			// start the socket server
			ss = new SocketServer(serverPort, bindIPA, new SocketServer.Handler() {
				public void handle(Socket s) {
					handleNewConnection(s);
				}
			});
			// prepare the message to log about our initialization
			String msg = "MiniWebServer started on port " + serverPort + ".";
			// if we have a bind IP address, add it to the logging message.
			if (bindIPA != null) {
				msg += " of IP address " + bindIPA.getHostAddress();
			}
			// log that we've initialized
			Log.log(this, msg, Log.SEV_INFO, 65);

		} catch (IOException e) {
			Log.log(this, "IO Exception in HttpServer : " + e.getMessage(),
					Log.SEV_MAJOR, 16449);

			// stop() runs before the throw, so the handler threads already started are told to
			// end.
			stop();
			throw new RuntimeException(
					"Failure to connect to MiniWebServer port: " + serverPort);
		}

	}

	/**
	 * use this method to terminate the server gracefully.
	 */
	public void stop() {
		
		// Only handlers idle in the pool are stopped directly. A handler busy with a connection is
		// not in the vector; it leaves its run loop after that connection, because getStopped() is
		// then true.
		Log.log(this, "Terminating MiniWebServer.", Log.SEV_INFO, Log.KYW_UTIL);
		
		//take note that we have stopped
		stopped = true;

		//stop the socket server
		if (ss != null) ss.stop();
		
		//stop connection handlers
		synchronized (handlers) {
			Enumeration hs = handlers.elements();
			while (hs.hasMoreElements()) 
				((HttpConnectionHandler)hs.nextElement()).stop();
		}
		//gc
		instance = null;
	}

	/** Called from HttpConnectionHandler if the handler has finished processing its stream and is
	 *  willing to be put back into the pool of available handlers.
	 */
	public boolean addConnThread(HttpConnectionHandler ht) {
		boolean retstat = false;
		synchronized (handlers) {
			// The pool holds at most maxConnHandlers idle handlers. Extra handlers created in
			// handleNewConnection() are refused here, and their threads end.
			if (handlers.size() < maxConnHandlers) {
				handlers.addElement(ht);
				retstat = true;
				if (debug)
					Log.log(this,
							"addConnThread: added connection handler to the pool");
			} else {
				if (debug)
					Log
							.log(this,
									"addConnThread: connection handlers maxed out!");
			}
		}
		return retstat;
	}

	/** Called from SocketServer if we are accepting a new connection to the server and are looking for
	 *  a way to process it.
	 *  
	 * @param s
	 */
	private void handleNewConnection(Socket s) {
		// After stop(), new sockets are not given to any handler.
		if (stopped) return;
		HttpConnectionHandler hh = null;
		Thread t = null;
		//sync on the handlers
		synchronized (handlers) {
			//check to see if none are left
			if (handlers.isEmpty()) {
				//if there are none, create a new one
				hh = new HttpConnectionHandler();
				//build a thread for it so it can handle the socket
				t = new Thread(hh, "HttpConnectionHandler");
				t.setDaemon(true);
				//hand it the stream
				hh.setStream(new SocketStream(s));
				//start the thread - it has work to do
				t.start();
				if (debug)
					Log
							.log(
									this,
									"handleNewConnection: new connection handler created.");
			} else {
				//we have some left...take the first one via
				//an index of 0.
				hh = (HttpConnectionHandler) handlers.elementAt(0);
				//remove it from the vector since it is going off to work on
				//the connection
				handlers.removeElementAt(0);
				//attach it to the stream again
				hh.setStream(new SocketStream(s));
				if (debug)
					Log
							.log(
									this,
									"handleNewConnection: used connection handler from the pool.");
			}
		}

	}

	/** Returns the server port (HTTP). */
	public int getServerPort() {
		return serverPort;
	}

	/** Returns the socket server that listens for connections.
	 *
	 */
	public SocketServer getSocketServer() {
		return ss;
	}

	/** Returns the port HTTP requests are redirected to. */
	public int getRedirectPort() {
		return redirectPort;
	}

	/** Returns the servlet that handles HTTP requests.
	 *
	 */
	public HttpServletItf getServlet() {
		return servlet;
	}

	/** Has this instance of the server been stopped? */
	public boolean getStopped() {
		return stopped;
	}

	public int getMaxConnHandlers() {
		return maxConnHandlers;
	}

	public void setServlet(HttpServletItf servlet) {
		this.servlet = servlet;
	}

	/**
	 * Gets the bindIPA
	 * @return Returns an InetAddress
	 */
	public InetAddress getBindIPA() {
		return bindIPA;
	}

	/**
	 * Sets the bindIPA
	 * @param bindIPA The bindIPA to set
	 */
	public void setBindIPA(InetAddress bindIPA) {
		this.bindIPA = bindIPA;
	}

	/**
	 * Sets the maxConnHandlers
	 * @param maxConnHandlers The maxConnHandlers to set
	 */
	public void setMaxConnHandlers(int maxConnHandlers) {
		// This only adds handlers. Lowering the value stops no handler now; later returns are
		// refused until the pool is below the new limit. New thread names use the current pool
		// size.
		this.maxConnHandlers = maxConnHandlers;
		while (handlers.size() < maxConnHandlers) {
			// create the connection handler
			HttpConnectionHandler con = new HttpConnectionHandler();
			// create the thread to wrap the connection handler partnering
			Thread t = new Thread(con, "HttpConnectionHandler #"
					+ handlers.size());
			// daemon thread, so it does not keep the JVM alive
			t.setDaemon(true);
			// start the thread
			t.start();
			// add the connection handler to the collection
			handlers.addElement(con);
		}
	}

	/**
	 * Sets the redirectPort
	 * @param redirectPort The redirectPort to set
	 */
	public void setRedirectPort(int redirectPort) {
		this.redirectPort = redirectPort;
	}

}
