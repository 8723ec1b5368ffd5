package net.syralia.util.net.httpd;

import java.io.IOException;
import java.net.InetAddress;
import java.util.StringTokenizer;

import net.syralia.util.io.BidirectionalStream;
import net.syralia.util.log.Log;
import net.syralia.util.log.ThreadLogInfo;

/**
 *  HttpConnect class processes a single HTTP connection.
 */
@SuppressWarnings("unchecked")
public class HttpConnectionHandler implements HttpConstants, Runnable {

	/**
	 * Debug is on only when the system property is exactly "true"; the comparison is
	 * case-sensitive.
	 */
	private static final boolean debug = System.getProperty("mdh.debug",
			"false").equals("true");

	// A BidirectionalStream (like SocketStream)contains the socket, 
	// input stream, and output stream streams for this code to use.
	private BidirectionalStream bs = null;

	/** Flag to stop the thread, virtually decommissioning it */
	private boolean stop = false;

	/** Constructor 
	 * 
	 */
	public HttpConnectionHandler() {
	}

	/** Return the current stream.  This will be null unless the thread is
	 *  currently actively handling an HTTP request.
	 */
	public BidirectionalStream getStream() {
		return bs;
	}

	/** Set the providing stream for the next HTTP connection.  This call
	 *  will notify() the thread if it is wait()ing for an HTTP connection
	 *  to handle.
	 */
	public void setStream(BidirectionalStream stream) {
		// The stream is set and notify() is called under the same monitor that run() waits on, so
		// a waiting handler wakes and sees the new stream.
		synchronized (this) {
			this.bs = stream;
			notify();
		}
	}

	/** Stop the thread and decommission it.  This call will notify() the
	 *  thread if it is wait()ing for an HTTP connection to handle.
	 */
	public synchronized void stop() {
		// The flag is read in two places: by run() after a wait() ends, and by handle() before
		// each request on a kept-alive connection.
		stop = true;
		notify();
	}

	/**
	 *  Called when the connection is ready to receive data. When we 
	 *  return, the connection is closed.
	 *  
	 *  @param servlet	Servlet to handle the Http requests.
	 */
	public void handle(HttpServletItf servlet) {
		if (debug)
			Log.log(this,
					"HttpConnectionHandler: Handling a new HTTP connection");

		if (servlet == null) {
			Log.log(this, "Servlet parameter is null!", Log.SEV_MAJOR, 16898);
			return;
		}

		HttpRequest req = null;
		HttpResponse resp = null;
		try {
			// continue processing HTTP requests until the client closes 
			// the connection.
			while (!stop) {
				boolean responseSent = false;
				// A fresh request/response pair is built for every request, but both wrap the same
				// connection streams.
				req = new HttpRequest(bs.getInputStream());
				resp = new HttpResponse(bs.getOutputStream());
				// False covers a read timeout, end of stream before a blank line, and read errors.
				// Returning lets run() close the connection.
				boolean stat = req.readRequest();
				if (!stat) {
					// IO error reading the request
					return;
				}
				// Only GET and POST reach the servlet. Any other method leaves responseSent false
				// and is answered with a redirect.
				if (req.getMethod().equals("GET")) {
					responseSent = servlet.doGet(req, resp);
				} else if (req.getMethod().equals("POST")) {
					responseSent = servlet.doPost(req, resp);
				}
				if (!responseSent) {
					// the servlet did not handle the request; redirect it
					redirect(req, resp);
					// The redirect is the last response on this connection.
					return;
				}
				// HTTP/1.0 clients don't keep the connection open, so
				// close it after the first request
				String protocol = req.getProtocol();
				if (protocol != null && protocol.equalsIgnoreCase("HTTP/1.0")) {
					if (debug)
						Log
							.log(
									this,
									"HttpConnectionHandler: HTTP/1.0 client; terminating HTTP connection.");
					return;
				}
				
				// Determine if the connection should be closed. Finding
				// a "close" in the connection entry of the header means
				// to close.
				String connHeader = req.getHeader("Connection");

				// getHeader returns the whole line, so both name and value are searched.
				// "Connection: Close" and "connection: keep-alive, close" both end the loop.
				if (connHeader != null
						&& connHeader.toUpperCase().indexOf("CLOSE") != -1) {
					if (debug)
						Log.log(this,
								"HttpConnectionHandler: " + connHeader
										+ " received from client");
					break;
				}

			} // while()
		} catch (Exception e) {
			// A closed peer is recognised only by the case-sensitive text "Socket Closed" in the
			// exception. Every other exception is logged at info level.
			if (e instanceof IOException
					&& e.toString().indexOf("Socket Closed") != -1) {
				// it is normal for the other side to close the connection;
				// so just return quietly
				return;
			}
			Log.log(this, "HTTP connection: " + e.toString(), Log.SEV_INFO, 16896);
			if (debug) {
				e.printStackTrace();
			}
		}

	}

	/**
	 *  Handles the closing of an HTTP connection. 
	 */
	public void close() {
		if (debug)
			Log.log(this, "HttpConnectionHandler: Closing HTTP connection");

		/// Close the i/o streams
		if (bs != null) {
			try {
				bs.close();
			} catch (IOException ignore) {
			} finally {
				// The stream is cleared even if close() throws. This makes run() wait for the next
				// stream instead of reusing this one.
				bs = null;
			}
		}

	}

	/**
	 * Handles redirection of HTTP request to the redirect port.
	 * 
	 * @param req
	 * @param resp
	 */
	public void redirect(HttpRequest req, HttpResponse resp) {
		
		if (debug)
			Log.log(this, "HttpConnectionHandler: Redirect Http request");

		String host = null;
		String protocol;
		int httpsPort = HttpServer.getInstance().getRedirectPort();

        String httpsPortStr = String.valueOf(httpsPort);

		// The scheme comes from the decimal text of the port. 443 and 8443 give "https"; 8080
		// gives "http".
		if (httpsPortStr.endsWith("443")) {
			protocol = "https";
		} else {
			protocol = "http";
		}

		// "Host: example:8080" becomes "Host  example 8080". Its second token, "example", is the
		// host. The client's port is dropped and the redirect port is used instead.
		String temp = req.getHeader("Host:");
		if (temp != null) {
			temp = temp.replace(':', ' ');
			StringTokenizer st = new StringTokenizer(temp);

			int tokenCount = st.countTokens();

			String[] ttokens = new String[tokenCount];
			// The loop stops after the second token. A Host line with no value leaves host null.
			for (int i = 0; i < tokenCount; ++i) {
				ttokens[i] = st.nextToken();
				if (i == 1) {
					host = ttokens[i].trim();

					break;
				}
			}

		}
		if (host == null)
			try {
				host = InetAddress.getLocalHost().getHostAddress();
			} catch (Exception e) {
				Log.log(this, "Error getting LocalHost name: " + e.getMessage(), Log.SEV_MINOR, 16896);
			}

		/// Should never happen, but just in case.
		if (host == null) {
			Log.log(this, "Unsupported HTTP request: " + req, Log.SEV_MAJOR, 16898);
			resp.sendError(405, " unsupported method type: "
					+ req.getMethod());
			return;
		}

		/// Construct the redirected location

        String msgBodyStr = null;

		String redirectLoc = protocol + "://" + host + ":"
				+ httpsPort + req.getRequestURL();

		/// Generate the Respond Header containing the redirected location, etc.
		msgBodyStr = "Permanently moved to : " + redirectLoc;

		resp.setStatus(301, " Moved Permanently");

		resp.setHeader("Location:", redirectLoc);

		resp.setContentType("text/plain");

		resp.setContentLength(msgBodyStr.length());

		resp.setMsgBody(msgBodyStr.getBytes());

		resp.sendResponse();

		if (debug)
			Log.log(this,
					"HttpConnectionHandler: Redirect Http request: " + req
							+ " to " + redirectLoc);
	}

	/**
	 *  Worker loop: waits for a stream, handles it, then returns itself
	 *  to the server's pool.
	 */
	public void run() {
		// get the singleton instance of this server
		HttpServer server = HttpServer.getInstance();

		// Each log message contains the name of the thread from
		// which it was originated.
		ThreadLogInfo.setThreadLogInfo();

		while (!server.getStopped()) {
			synchronized (this) {
				// A stream set before this thread reaches wait() is handled at once, without
				// waiting.
				if (bs == null) {
					try {
						// Block us until we get a stream.
						wait();
					} catch (InterruptedException ignore) {
						// After an interrupt, the loop re-checks whether the server has stopped.
						continue;
					}
					// First check for a terminate
					if (stop) {
						return;
					}
				}
			}
			if (debug)
				Log.log(this,
						"HttpConnectionHandler: handling a new connection.");
			// handle the connection
			handle(server.getServlet());
			// close the connection and offer this handler back to the pool
			close();
			// A false return means the pool is full. This handler's thread then ends instead of
			// waiting for more work.
			if (!server.addConnThread(this))
				break;
		}
	}
}
