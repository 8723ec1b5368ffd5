/*
 * Serves MDH device traffic over HTTP by routing each request on the URL text after
 * "/sda/servlet/" or "/mdh/": "req" opens a device connection, "tx" hands the device its next
 * outgoing message, "rx" accepts a message from the device, and "close" ends the connection.
 * Connections live in the MDHConnections registry, keyed by the id that "req" returns, and later
 * requests find their connection by passing that id back. Opening a connection starts a
 * DeviceProtocol thread and answers only once the connection reports it is initialized. When
 * keep-alive intervals were given at open, "tx" and "rx" check a per-connection sequence number to
 * resend, accept, or abort. Every read and write goes through private helpers that accept either
 * the library's HttpRequest/HttpResponse or the servlet API types, and throw IOException for any
 * other object.
 */
package net.syralia.edp.server;

import com.Ostermiller.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.syralia.edp.common.CountersManager;
import net.syralia.edp.common.MDHSequence;
import net.syralia.edp.common.OverloadException;
import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.util.PropertiesManager;
import net.syralia.util.io.InputStreamUtil;
import net.syralia.util.log.Log;
import net.syralia.util.log.ThreadLogInfo;
import net.syralia.util.net.httpd.HttpConstants;
import net.syralia.util.net.httpd.HttpRequest;
import net.syralia.util.net.httpd.HttpResponse;
import net.syralia.util.net.httpd.HttpServletItf;

/**
 * Single shared handler; every request thread runs through the one instance from getInstance, so
 * instance fields such as threadNumber are shared across all connections.
 */
public class MDHServlet implements HttpServletItf, HttpConstants, MDHConstants {

	public static final String MDH = "MDH";
	/**
	 * Header name whose value initServlet stores on the connection for servlet requests.
	 */
	public static final String VIA = "Via";
	protected static final int MIN_WAIT = 2;
	protected static final int DEF_WAIT = 2;
	/**
	 * Read once at class load; only the exact lowercase value "true" of the mdh.debug system
	 * property turns on the extra Log lines.
	 */
	protected static final boolean debug = System.getProperty("mdh.debug", "false").equals("true");
	/**
	 * Poll interval used by initServlet while it waits for the new connection to report itself
	 * initialized.
	 */
	protected static final int SLEEP_FOR_THREAD = 200; // ms

	/**
	 * Session IDs at least this long name the request thread with characters 27 to 34, since
	 * substring(27, 35) gives 8 characters.
	 */
	protected static final int ID_SIZE = 35;
	protected static final String RX_THREAD = "SvletRx-";
	protected static final String TX_THREAD = "SvletTx-";

	/**
	 * Counter behind the thread names: initServlet takes one value per new connection, and
	 * transmitServlet takes one for a connection whose session ID is too short.
	 */
	protected int threadNumber = 1;

	// Singleton
	private static MDHServlet instance = null;

	private MDHServlet() {
	}

	/**
	 * Synchronized so that concurrent first calls still create just one instance.
	 */
	public static synchronized MDHServlet getInstance() {
		if (instance == null) {
			instance = new MDHServlet();
		}
		return (instance);
	}

	public boolean doGet(HttpRequest httpRequest, HttpResponse httpResponse) {
		// GETs are processed just like POSTs.
		return (doPost(httpRequest, httpResponse));
	}

	/**
	 * Returns true whenever the URL contains either marker, even if handling failed or was
	 * refused, and returns false only for URLs meant for other handlers.
	 */
	public boolean doPost(HttpRequest httpRequest, HttpResponse httpResponse) {
		boolean requestHandled = false;

		try {
			// Lower-casing makes both the marker match and the request type case-insensitive, so
			// "/MDH/Tx" is handled as "tx".
			String url = httpRequest.getRequestURL().toLowerCase();

			if (url != null && (url.indexOf("/sda/servlet/") != -1 || url.indexOf("/mdh/") != -1)) {
				String requestType = getRequestType(url);

				// regionMatches tests only a prefix, so any text after the type still matches,
				// e.g. "close/extra" is handled as "close".
				if (requestType.regionMatches(0, "req", 0, "req".length())) {
					initServlet(httpRequest, httpResponse);
				}

				else if (requestType.regionMatches(0, "close", 0, "close".length())) {
					closeServlet(httpRequest, httpResponse);
				}

				else if (requestType.regionMatches(0, "tx", 0, "tx".length())) {
					transmitServlet(httpRequest, httpResponse);
				}

				else if (requestType.regionMatches(0, "rx", 0, "rx".length())) {
					receiveServlet(httpRequest, httpResponse);
				}

				else {
					Log.log(this, "Unsupported MDH request type", 4, 25090);
					// Anything after the marker that starts with none of the four types is
					// answered with 415.
					sendError(httpResponse, 415, "Unsupported MDH request type");
				}

				// If we got to any of the servlet methods above, we handled the
				// request.
				requestHandled = true;
			}

		} catch (OverloadException e) {
			// Overload is logged at a lower level than I/O failures and answered with 501 carrying
			// the exception text.
			Log.log(this, "Rejected MDH connection.", 2, 68);

			try {
				sendError(httpResponse, 501, e.getMessage());
			} catch (IOException e1) {
				Log.log(this, "IOException sending error status: " + e1, 4, 8192);
			}

			// Connection rejected is just as much handled as connection
			// established.
			requestHandled = true;
		} catch (IOException e) {
			String s = "IOException while handling POST request: " + e.getMessage();
			Log.log(this, s, 4, 8192);

			try {
				// The failure may have left the response unusable, so a second IOException here is
				// only logged.
				sendError(httpResponse, 501, s);
			} catch (IOException e1) {
				Log.log(this, "IOException sending error status: " + e1, 4, 8192);
			}

			// A failed request counts as handled too.
			requestHandled = true;
		}

		return (requestHandled);

	}

	/**
	 * Refuses with 503 when listening has not started or the counters refuse a new connection.
	 * Otherwise it registers a connection, reads the optional keep-alive and xml parameters,
	 * starts the connection's DeviceProtocol on its own thread, blocks until the connection is
	 * initialized, and replies with the new id.
	 */
	public void initServlet(Object httpRequest, Object httpResponse) throws IOException {
		// If we are not yet started, reject the connection for now.
		if (!MDHListeningControl.getInstance().isStarted()) {
			rejectConnection(httpRequest, httpResponse);
		}

		// Or, if we are overloaded, reject it.
		else if (!CountersManager.getInstance().acceptNewConnection()) {
			rejectConnection(httpRequest, httpResponse);

		} else {
			MDHConnections mdhcs = MDHConnections.getInstance();
			String id = mdhcs.createConnection();
			final MDHConnection mcon = mdhcs.getConnection(id);
			// Persistence is settled before the log line below, which reports it.
			checkPersistent(httpRequest, mcon);

			ThreadLogInfo.setThreadLogInfo();
			final ThreadLogInfo myThreadLogInfo = ThreadLogInfo.getThreadLogInfo();
			// The connection keeps this log context so that later tx, rx and close requests on
			// other threads can log under the same session.
			mcon.setThreadLogInfo(myThreadLogInfo);

			// Set the thread name for log readability
			Thread.currentThread().setName(RX_THREAD + threadNumber++);

			String cPer = (mcon.isPersistentConnection() ? "" : "non-");
			Log.log(this, "Created new " + cPer + "persistent connection with MDH id " + id + ".", 1, 8196);

			// Get rx-intv. If there is one, then the device will become a
			// keep-alive
			String keepAliveRx = getParameter(httpRequest, "rx-intv");
			boolean isKeepAlive = false;
			String errorMessage = null;
			boolean hasError = false;

			// Keep-alive requires both rx-intv and tx-intv, while wait is optional; without
			// rx-intv the other two are never read.
			if ((keepAliveRx != null) && !keepAliveRx.equals("")) {
				try {
					String keepAliveTx = getParameter(httpRequest, "tx-intv");
					if (debug) {
						Log.log(this, "Request keepAliveTx: " + keepAliveTx);
					}

					if ((keepAliveTx == null) || keepAliveTx.equals("")) {
						errorMessage = "MDH request has parameter rx-intv but no tx-intv";
						hasError = true;
					} else {
						String wt = getParameter(httpRequest, "wait");
						if ((wt != null) && !wt.equals("")) {
							// Wait is applied before the intervals are parsed, so a bad rx-intv
							// still leaves it set, though the connection is removed below.
							mcon.setKeepAliveWait(Integer.parseInt(wt));
						}

						mcon.setKeepAliveRx(Integer.parseInt(keepAliveRx));
						mcon.setKeepAliveTx(Integer.parseInt(keepAliveTx));

						isKeepAlive = true;
					}
				} catch (NumberFormatException nfe) {
					errorMessage = "Received bad parameter in MDH request.";
					hasError = true;
				} finally {
					// Handles both a missing tx-intv and any NumberFormatException. It removes the
					// connection created above, answers 400, and the return inside finally ends
					// the request before the counters are bumped or a thread is started.
					if (hasError) {
						Log.log(this, errorMessage, 4, 8196);
						mdhcs.removeConnection(id);
						sendError(httpResponse, 400, errorMessage);
						ThreadLogInfo.clearThreadLogInfo();
						return;
					}
				}
			}

			// An absent or empty xml parameter keeps 0, while every other value ends up as 1: "2"
			// and "abc" both become 1, and " 1 " is trimmed and parsed to 1.
			int xmlRespVers = 0; // 0 = text response, 1 = xml version 1
			String xmlResp = getParameter(httpRequest, "xml");
			if ((xmlResp != null) && !xmlResp.equals("")) {
				if (debug) {
					Log.log(this, "Request xmlRespVers: " + xmlResp);
				}

				try {
					xmlRespVers = Integer.parseInt(xmlResp.trim());
				} catch (NumberFormatException nfe) {
					xmlRespVers = 1;
				}

				// Check that this is a supported value, default to something if
				// not
				if ((xmlRespVers < 1) || (xmlRespVers > 1)) {
					xmlRespVers = 1;
				}
			}

			final DeviceProtocol dp = DeviceProtocolFactory.create(mcon);
			// The protocol is attached to the connection before its thread starts, so the
			// connection already holds it when run begins.
			mcon.setDeviceProtocol(dp);
			mcon.setVersion(xmlRespVers);

			// Capture some HTTP request info
			if (httpRequest instanceof HttpServletRequest) {
				HttpServletRequest servletRequest = (HttpServletRequest) httpRequest;
				// Remote address and Via are recorded only for servlet requests; connections
				// opened through the library's HttpRequest leave them unset.
				mcon.setRemoteAddr(servletRequest.getRemoteAddr());
				mcon.setViaHeader(servletRequest.getHeader(VIA));
			}

			// Bump the MDH counters up by one;
			CountersManager.getInstance().addDeviceMDH();
			// These two increments are undone by closeServlet; receiveServlet also drops and
			// restores the wait count around each received message.
			CountersManager.getInstance().addWaitMDH();

			// Start the DeviceProtocol instance that this MDH connection will
			// use
			(new Thread(new Runnable() {
				public void run() {
					// The protocol thread adopts the request thread's log context, so its log
					// lines carry the same session.
					ThreadLogInfo.setThreadLogInfo(myThreadLogInfo);
					dp.run();
				}
			})).start();

			// Wait until the connection is fully initialized before responding.
			Thread.currentThread().yield();
			// The loop ends only once isInitialized returns true; it checks every 200 ms and
			// ignores interrupts.
			boolean doneWaiting = false;
			while (!doneWaiting) {

				if (mcon.isInitialized()) {
					doneWaiting = true;
				} else {
					// connection not yet initialized
					try {
						Thread.currentThread().sleep(SLEEP_FOR_THREAD);
					} catch (InterruptedException e) {
					}
					doneWaiting = false;
				}
			}

			// Now that our connection is working, check the keep-alive timeout.
			// If
			// there is one, then reset the connection rx timeout timer
			if (mcon.hasKeepAlives()) {
				// Starts the rx timeout from the moment of the reply rather than from connection
				// creation.
				mcon.resetTimerRx();
			}

			// Generate response string to send back to device
			String response = response(id, isKeepAlive, xmlRespVers);

			// Debug printout
			if (debug) {
				Log.log(this, "Request response: " + response);
			}

			// Generate appropriate http response object and send it to device
			sendResponse(httpResponse, (xmlRespVers == 0) ? "text/plain" : "text/xml", response.getBytes(), 200, " OK");

			ThreadLogInfo.clearThreadLogInfo();
		}
	}

	/**
	 * Version 0 gives the bare id with "K" appended for keep-alive. initServlet only passes 0 or
	 * 1, so the default branch is reached only by other callers.
	 */
	private String response(String id, boolean isKeepAlive, int version) {
		String result = "";

		switch (version) {
		case 0:
			result = id;
			if (isKeepAlive) {
				result += "K";
			}
			break;
		case 1:
			result = xmlResponse(id, isKeepAlive, version);
			break;
		default:
			Log.log(this, "Unsupported xml response version", 4, 8192);
			result = xmlResponse(id, isKeepAlive, 1);
			break;
		}

		return (result);
	}

	/**
	 * For id "A1" with keep-alive this builds <?xml ...?><r><xml>1</xml><id>A1</id><k/></r>. An
	 * <ip> element is added only when mdh.server.ipaddr is set and not blank, and values are
	 * inserted without XML escaping.
	 */
	private String xmlResponse(String id, boolean isKeepAlive, int version) {
		String ipAddr = PropertiesManager.getInstance().getProperty("mdh.server.ipaddr");

		String response = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		response += "<" + "r" + ">";
		response += "<" + "xml" + ">" + version + "</" + "xml" + ">";
		response += "<" + "id" + ">" + id.trim() + "</" + "id" + ">";
		if (isKeepAlive) {
			response += "<" + "k" + "/>";
		}

		if ((ipAddr != null) && !ipAddr.trim().equals("")) {
			response += "<" + "ip" + ">" + ipAddr.trim() + "</" + "ip" + ">";
		}

		response += "</" + "r" + ">";

		return (response);
	}

	/**
	 * Stops the connection named by the id parameter, answers 200 with a text body, then closes
	 * the request and response streams.
	 */
	public void closeServlet(Object httpRequest, Object httpResponse) throws IOException {

		// Connection is closing, decrement the mdh connection counter
		CountersManager.getInstance().delDeviceMDH();
		// Counterpart of the two increments made when the connection was opened.
		CountersManager.getInstance().delWaitMDH();

		String id = getParameter(httpRequest, "id");
		if (id == null) {
			String t = "No id parameter in HTTP POST query string.";
			Log.log(this, t, 4, 8192);
			sendError(httpResponse, 400, t);
			return;
		} else if (debug) {
			Log.log(this, "Close request id " + id + ", t= " + (new Date()).getTime());
		}

		// Get the requested connection and close.
		MDHConnections mdhcs = MDHConnections.getInstance();
		// The connection object stays in the registry here; this method only stops it.
		MDHConnection mdhc = mdhcs.getConnection(id);

		// Requested connection does not exist.
		if (mdhc == null) {
			String s = "closeServlet: Connection id " + id + " does not exist.";
			if (debug) {
				Log.log(this, s);
			}

			Log.log(this, s, 1, 8192);
			sendError(httpResponse, 400, s);
			return;
		}

		// Otherwise, close out...
		ThreadLogInfo.setThreadLogInfo(mdhc.getThreadLogInfo());
		// Stopping comes before the reply, so the device sees success only after the connection
		// has been shut down.
		mdhc.stop();
		Log.log(this, "Closed connection with MDH id " + id + ".", 1, 8192);

		if (debug) {
			Log.log(this, "Close OK, ID= " + id + ", t= " + (new Date()).getTime());
		}
		sendResponse(httpResponse, "text/plain", "MDH connection closed.".getBytes(), 200, " OK");
		// close also clears this thread's log context.
		close(httpRequest, httpResponse);
		ThreadLogInfo.clearThreadLogInfo();
	}

	/**
	 * Answers the device's poll for data. A keep-alive connection first validates seq against its
	 * tx sequence; then the method either resends the stored last message or takes a fresh
	 * outgoing message, replying 200 with the bytes or 204 when the message is empty.
	 */
	public void transmitServlet(Object httpRequest, Object httpResponse) throws IOException {
		String id = getParameter(httpRequest, "id");

		if (id == null) {
			String t = "No id parameter in HTTP query string.";
			Log.log(this, t, 4, 8192);
			sendError(httpResponse, 400, t);
			return;
		} else {
			if (debug) {
				Log.log(this, "Tx request id " + id + ", t= " + (new Date()).getTime());
			}
		}

		// Get the requested connection.
		MDHConnections mdhcs = MDHConnections.getInstance();
		MDHConnection mdhc = mdhcs.getConnection(id);

		// Requested connection does not exist.
		if (mdhc == null) {
			String s = "transmitServlet: Connection id " + id + " does not exist.";
			if (debug) {
				Log.log(this, s);
			}

			Log.log(this, s, 1, 8192);
			sendError(httpResponse, 400, s);
			return;
		}

		ThreadLogInfo.setThreadLogInfo(mdhc.getThreadLogInfo());
		// Long session IDs name the thread with characters 27 to 34; otherwise a Tx number is
		// assigned once per connection and reused on later polls, with 0 meaning none assigned
		// yet.
		String sessionID = mdhc.getThreadLogInfo().getSessionID();
		if (sessionID != null && sessionID.length() >= ID_SIZE) {
			String tName = sessionID.substring(27, ID_SIZE);
			Thread.currentThread().setName(tName);
		} else {
			int txNum = mdhc.getTxThreadNumber();
			if (txNum == 0) {
				txNum = threadNumber++;
				mdhc.setTxThreadNumber(txNum);
			}

			Thread.currentThread().setName(TX_THREAD + txNum);
		}

		// Decide what message the MDH is requesting.
		Message outgoing = null;
		// Stays true for connections without keep-alives, so they always fetch a fresh message.
		boolean newMsgNeeded = true;

		// If we are dealing with a keep-alive connection, check the sequence
		// number.
		// If this is not a keep-alive connection, then simply return the
		// outgoing
		// message, if one exists.
		if (mdhc.hasKeepAlives()) {
			// A missing or non-numeric seq is answered with 400, and the connection is left
			// running.
			String argSeq = getParameter(httpRequest, "seq");
			if (debug) {
				Log.log(this, "Tx request seq=" + argSeq + ", seqTx=" + mdhc.getSeqTx().getSeq() + ", ID= " + id);
			}

			// Verify seq argument is present
			if (argSeq == null || argSeq.equals("")) {
				String s = "Missing seq argument on tx request.";
				if (debug) {
					Log.log(this, "Tx request: " + s);
				}

				Log.log(this, s, 4, 8192);
				sendError(httpResponse, 400, s);
				ThreadLogInfo.clearThreadLogInfo();
				return;
			}

			// Verify seq argument is in proper format
			int argSeqNum = 0;
			try {
				argSeqNum = Integer.parseInt(argSeq);
			} catch (NumberFormatException nfe) {
				String s = "Illegal sequence number " + argSeq + ".";
				if (debug) {
					Log.log(this, "Tx request: " + s);
				}

				Log.log(this, s, 4, 8192);
				sendError(httpResponse, 400, s);
				ThreadLogInfo.clearThreadLogInfo();
				return;
			}

			// Compare to expected sequence numbers. Return preceding outgoing
			// message,
			// if appropriate.
			MDHSequence seqTx = mdhc.getSeqTx();

			// Argument seq is same as last one previously used. Resend.
			if (seqTx.matches(argSeqNum)) {
				// The device repeated the last sequence, which is treated as a retry, so the
				// stored message is resent unchanged; with nothing stored yet, a fresh message is
				// fetched instead.
				Message m = mdhc.getLastMessage();
				if (m == null) {
					newMsgNeeded = true;
				} else {
					newMsgNeeded = false;
					outgoing = m;
				}
			}

			else if (seqTx.hasNext(argSeqNum)) {
				// The device moved on to the next sequence, so a fresh message is fetched.
				newMsgNeeded = true;
			}

			// If message got lost, notify the MDH
			else if (seqTx.isPreviousTo(argSeqNum)) {
				// The connection is stopped after the 400 is sent, so the device must open a new
				// one.
				String s = "Messages lost.";
				if (debug) {
					Log.log(this, "Tx request: " + s);
				}

				Log.log(this, s, 4, 8192);
				sendError(httpResponse, 400, s);
				abort(mdhc, httpRequest, httpResponse);
				return;
			}

			// If we are out of whack, just hang up.
			else {
				// Any other seq gets no status at all: the streams are just closed, and the
				// connection itself is not stopped.
				String s = "Stale connection.";
				if (debug) {
					Log.log(this, "Tx request: " + s);
				}

				Log.log(this, s, 4, 8192);
				close(httpRequest, httpResponse);
				return;
			}
		}

		// Get a fresh message. If there is none, close.
		if (newMsgNeeded) {
			// A null message closes the streams without writing any response.
			outgoing = mdhc.getOutgoingMessage();

			if (outgoing == null) {
				close(httpRequest, httpResponse);
				return;
			} else if (outgoing.getLength() > 0) {
				// The sequence advances only when an earlier message exists, so the first message
				// keeps the initial sequence and each later one bumps it by one. Empty messages
				// are neither stored nor counted.
				if (mdhc.getLastMessage() != null) {
					mdhc.getSeqTx().bump();
				}

				mdhc.setLastMessage(outgoing);
			}
		}

		if (debug) {
			Log.log(this, "Tx OK, ID= " + id + ", ln= " + outgoing.getLength() + ", t= " + (new Date()).getTime());
		}

		// Return appropriate response based on presence of outgoing message.
		if (outgoing.getLength() > 0) {
			// Empty messages produce 204 with no body.
			sendResponse(httpResponse, "application/x-mdh", outgoing.getData(), 200, " OK");
		} else {
			sendResponse(httpResponse, 204, " NO CONTENT");
		}

		ThreadLogInfo.clearThreadLogInfo();
	}

	/**
	 * Accepts a message posted by the device. On keep-alive connections a missing seq marks a
	 * keep-alive ping, answered with 204 and no body read. A matching seq is consumed, a
	 * lost-message seq aborts the connection, and any other seq is acknowledged with 200 without
	 * reading the body.
	 */
	public void receiveServlet(Object httpRequest, Object httpResponse) throws IOException {
		String id = getParameter(httpRequest, "id");
		boolean isKeepAlive = false;
		boolean keepgoing = true;

		if (id == null) {
			String t = "No id parameter in HTTP POST query string.";
			Log.log(this, t, 4, 8192);
			sendError(httpResponse, 400, t);
			return;
		} else if (debug) {
			Log.log(this, "Rx request id " + id + ", t= " + (new Date()).getTime());
		}

		// Get the requested connection.
		MDHConnections mdhcs = MDHConnections.getInstance();
		MDHConnection mdhc = mdhcs.getConnection(id);

		// Requested connection does not exist.
		if (mdhc == null) {
			String s = "receiveServlet; Connection id " + id + " does not exist.";
			if (debug) {
				Log.log(this, s);
			}

			sendError(httpResponse, 400, s);
			return;
		}

		// Unlike transmitServlet, there is no numbered fallback name when the session ID is short.
		ThreadLogInfo.setThreadLogInfo(mdhc.getThreadLogInfo());
		String sessionID = mdhc.getThreadLogInfo().getSessionID();
		if (sessionID != null && sessionID.length() >= ID_SIZE) {
			String tName = sessionID.substring(27, ID_SIZE);
			Thread.currentThread().setName(tName);
		}

		boolean cPer = mdhc.isPersistentConnection();
		// Persistence is re-evaluated on every rx request, because each HTTP request may carry its
		// own version and Connection header.
		checkPersistent(httpRequest, mdhc);

		// Report if the persistent connection state has changed
		if (cPer != mdhc.isPersistentConnection()) {
			String pType = (mdhc.isPersistentConnection() ? "" : "non-");
			Log.log(this, "Connection type for MDH id = " + id + " changed to " + pType + "persistent.", 1, 8196);
		}

		// Reset counter
		mdhc.resetTimerRx();

		// Check the sequence number
		if (mdhc.hasKeepAlives()) {
			String argSeq = getParameter(httpRequest, "seq");
			if (debug) {
				Log.log(this, "Rx request seq=" + argSeq + ", seqRx=" + mdhc.getSeqRx().getSeq() + ", ID= " + id + ", t= " + (new Date()).getTime());
			}

			if (argSeq == null || argSeq.equals("")) {
				// No seq on a keep-alive connection means a ping: skip the body and answer 204.
				keepgoing = false;
				isKeepAlive = true;
			} else {
				// Verify seq argument is in proper format
				int argSeqNum = 0;
				try {
					argSeqNum = Integer.parseInt(argSeq);
				} catch (NumberFormatException nfe) {
					String s = "Illegal sequence number " + argSeq + ".";
					Log.log(this, s, 4, 8192);
					sendError(httpResponse, 400, s);
					ThreadLogInfo.clearThreadLogInfo();
					return;
				}

				if (mdhc.getSeqRx().matches(argSeqNum)) {
					// Bumping before the body is read means a message that fails later is still
					// counted as received in sequence.
					mdhc.getSeqRx().bump();
					keepgoing = true;
				} else if (mdhc.getSeqRx().isPreviousTo(argSeqNum)) {
					String s = "Messages lost.";
					Log.log(this, s, 4, 8192);
					sendError(httpResponse, 400, s);
					abort(mdhc, httpRequest, httpResponse);
					return;
				} else {
					// A seq that is neither expected nor behind, e.g. a resend of a message
					// already taken, is acknowledged with 200 and the body is not read.
					keepgoing = false;
				}
			}
		}

		// Get the body of the message
		if (keepgoing) {
			// Content type is compared whole, so a value with parameters such as a charset suffix
			// is rejected with 400.
			mdhc.setLastRxKa(false);

			// If the content type is not supported, send an error.
			String ct = getContentType(httpRequest);
			if (ct == null || (!ct.equals("application/x-mdh") && !ct.equals("application/x-www-form-urlencoded"))) {
				String s = "Illegal content type " + ct + ".";
				s += " Content type must be " + "application/x-mdh" + " or " + "application/x-www-form-urlencoded" + ".";
				Log.log(this, s, 4, 8192);
				sendError(httpResponse, 400, s);
				ThreadLogInfo.clearThreadLogInfo();
				return;
			}

			// The connection is taken out of the waiting count while its message is handled and
			// put back in the finally block below.
			CountersManager.getInstance().delWaitMDH();

			byte[] rawMsg = getMsgBody(httpRequest);

			if (ct.equals("application/x-www-form-urlencoded")) {
				// Form-encoded bodies are Base64-decoded, not URL-decoded.
				rawMsg = Base64.decode(rawMsg);
			}

			MessageImpl impl = new MessageImpl(rawMsg);

			try {
				mdhc.receiveIncomingMessage(impl);
			} finally {
				// Wait needs to be ended even if receive throws!
				CountersManager.getInstance().addWaitMDH();
			}
		}

		// Send to the MDH the status appropriate for this message type
		if (!isKeepAlive) {
			if (debug) {
				Log.log(this, "Rx OK, ID= " + id + ", t= " + (new Date()).getTime());
			}

			mdhc.setLastRxKa(false);
			sendResponse(httpResponse, "text/plain", "Message received.".getBytes(), 200, " OK");
		} else {
			if (debug) {
				Log.log(this, "Rx OK Keep Alive, ID= " + id + ", t= " + (new Date()).getTime());
			}

			mdhc.setLastRxKa(true);
			// Keep-alive pings get 204 and an empty body, and the flag records that the last rx
			// was a ping.
			sendResponse(httpResponse, "text/plain", new byte[0], 204, " No Content");
		}

		ThreadLogInfo.clearThreadLogInfo();
	}

	/**
	 * Returns the text after the first occurrence of the marker, checking "/sda/servlet/" first;
	 * e.g. ".../mdh/rx" gives "rx". It returns null only when neither marker is present.
	 */
	private String getRequestType(String url) {
		String requestType = null;
		if (url != null) {
			String prepend = null;
			if (url.indexOf("/sda/servlet/") != -1) {
				prepend = "/sda/servlet/";
			} else if (url.indexOf("/mdh/") != -1) {
				prepend = "/mdh/";
			} else {
				return (null);
			}

			requestType = url.substring(url.indexOf(prepend) + prepend.length());
		}
		return (requestType);
	}

	/**
	 * Sends 503 and closes the streams for either API pair; a mismatched or unknown pair throws
	 * before anything is logged.
	 */
	private void rejectConnection(Object httpRequest, Object httpResponse) throws IOException {
		if ((httpRequest instanceof HttpRequest) && (httpResponse instanceof HttpResponse)) {
			HttpResponse response = (HttpResponse) httpResponse;
			response.sendError(503);
			close(httpRequest, httpResponse);
		} else if ((httpRequest instanceof HttpServletRequest) && (httpResponse instanceof HttpServletResponse)) {
			HttpServletResponse response = (HttpServletResponse) httpResponse;
			response.sendError(503);
			close(httpRequest, httpResponse);
		} else {
			throw new IOException("Invalid request or response object.");
		}

		Log.log(this, "Rejecting new connection", 2, 8196);
	}

	/**
	 * For the library types it closes both request and response; for servlet types it closes both
	 * streams and ignores IOException. It always clears the thread's log context, so any logging
	 * after close carries no connection session.
	 */
	private void close(Object httpRequest, Object httpResponse) {
		if ((httpRequest instanceof HttpRequest) && (httpResponse instanceof HttpResponse)) {
			HttpRequest request = (HttpRequest) httpRequest;
			HttpResponse response = (HttpResponse) httpResponse;
			request.close();
			response.close();
		} else if ((httpRequest instanceof HttpServletRequest) && (httpResponse instanceof HttpServletResponse)) {
			HttpServletRequest request = (HttpServletRequest) httpRequest;
			HttpServletResponse response = (HttpServletResponse) httpResponse;

			try {
				InputStream sis = request.getInputStream();
				OutputStream sos = response.getOutputStream();
				sis.close();
				sos.close();
			} catch (IOException ignore) {

			}
		}

		ThreadLogInfo.clearThreadLogInfo();
	}

	/**
	 * Stops the connection, logs the abort, and closes the streams; callers send their error
	 * status first.
	 */
	private void abort(MDHConnection mdhc, Object httpRequest, Object httpResponse) {
		String id = mdhc.getID();
		if (debug) {
			Log.log(this, "ABORT MDHC, ID= " + id + ", t= " + (new Date()).getTime());
		}

		mdhc.stop();
		Log.log(this, "Aborted connection with MDH id " + id + ".", 4, 8192);
		close(httpRequest, httpResponse);
	}

	/**
	 * Every helper below dispatches the same way: the library type is tested first, then the
	 * servlet type, and anything else raises IOException.
	 */
	private String getParameter(Object httpRequest, String name) throws IOException {
		if (httpRequest instanceof HttpRequest) {
			return (((HttpRequest) httpRequest).getParameter(name));
		} else if (httpRequest instanceof HttpServletRequest) {
			return (((HttpServletRequest) httpRequest).getParameter(name));
		} else {
			throw new IOException("Invalid request object.");
		}
	}

	private String getContentType(Object httpRequest) throws IOException {
		if (httpRequest instanceof HttpRequest) {
			return (((HttpRequest) httpRequest).getContentType());
		} else if (httpRequest instanceof HttpServletRequest) {
			return (((HttpServletRequest) httpRequest).getContentType());
		} else {
			throw new IOException("Invalid request object.");
		}
	}

	private void sendError(Object httpResponse, int statusCode, String statusMsg) throws IOException {
		if (httpResponse instanceof HttpResponse) {
			((HttpResponse) httpResponse).sendError(statusCode, statusMsg);
		} else if (httpResponse instanceof HttpServletResponse) {
			((HttpServletResponse) httpResponse).sendError(statusCode, statusMsg);
		} else {
			throw new IOException("Invalid response object.");
		}
	}

	private void sendResponse(Object httpResponse, int statusCode, String statusMsg) throws IOException {
		// For servlet responses the status and message go out through sendError, which is how the
		// 204 reply is sent on that path.
		if (httpResponse instanceof HttpResponse) {
			((HttpResponse) httpResponse).setStatus(statusCode, statusMsg);
			((HttpResponse) httpResponse).sendResponse();
		} else if (httpResponse instanceof HttpServletResponse) {
			((HttpServletResponse) httpResponse).sendError(statusCode, statusMsg);
		} else {
			throw new IOException("Invalid response object.");
		}
	}

	/**
	 * Sets the status and then delegates the body; on the library path the body call below
	 * performs the actual send.
	 */
	private void sendResponse(Object httpResponse, String contentType, byte[] msgBytes, int statusCode, String statusMsg) throws IOException {
		if (httpResponse instanceof HttpResponse) {
			((HttpResponse) httpResponse).setStatus(statusCode, statusMsg);
		} else if (httpResponse instanceof HttpServletResponse) {
			HttpServletResponse response = (HttpServletResponse) httpResponse;
			response.setStatus(statusCode);
		} else {
			throw new IOException("Invalid response object.");
		}

		sendResponse(httpResponse, contentType, msgBytes);
	}

	private void sendResponse(Object httpResponse, String contentType, byte[] msgBytes) throws IOException {
		if (httpResponse instanceof HttpResponse) {
			HttpResponse response = (HttpResponse) httpResponse;
			response.setContentType(contentType);
			response.setContentLength(msgBytes.length);
			response.setMsgBody(msgBytes);
			response.sendResponse();
		} else if (httpResponse instanceof HttpServletResponse) {
			HttpServletResponse response = (HttpServletResponse) httpResponse;
			response.setContentType(contentType);
			response.setContentLength(msgBytes.length);
			// The servlet stream is written here but not closed; closing happens only through
			// close.
			OutputStream os = response.getOutputStream();
			os.write(msgBytes);
		} else {
			throw new IOException("Invalid response object.");
		}
	}

	private byte[] getMsgBody(Object httpRequest) throws IOException {
		if (httpRequest instanceof HttpRequest) {
			return (((HttpRequest) httpRequest).getMsgBody());
		} else if (httpRequest instanceof HttpServletRequest) {
			// Servlet bodies are read by length, while the library request already holds its body.
			return (readBody(((HttpServletRequest) httpRequest).getInputStream(), ((HttpServletRequest) httpRequest).getContentLength()));
		} else {
			throw new IOException("Invalid request object.");
		}
	}

	/**
	 * Reads exactly length bytes in chunks of up to 4096; e.g. 10000 bytes take at least three
	 * reads of 4096, 4096 and 1808. A stream that ends early raises EOFException, and a length of
	 * 0 or -1 yields an empty array.
	 */
	private byte[] readBody(InputStream is, int length) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int remaining = length;
		while (remaining > 0) {
			int n = is.read(buf, 0, Math.min(buf.length, remaining));
			if (n == -1) {
				throw new EOFException("Unexpected end of message body.");
			}
			bos.write(buf, 0, n);
			remaining -= n;
		}
		return (bos.toByteArray());
	}

	private void checkPersistent(Object httpRequest, MDHConnection mdhc) {
		Vector connection = null;
		Enumeration enumeration = null;
		String protocol = null;
		// The flag is reset first, so every early return below leaves the connection
		// non-persistent. That covers HTTP/1.0, a malformed version, and "Connection: close"
		// (or the legacy "closed").
		mdhc.setPersistentConnection(false);

		if (httpRequest instanceof HttpServletRequest) {
			HttpServletRequest servletRequest = (HttpServletRequest) httpRequest;
			protocol = servletRequest.getProtocol();

			// The servlet API yields every Connection header value, while the library request
			// gives at most one, wrapped in a Vector so that one loop below handles both.
			enumeration = servletRequest.getHeaders("Connection");
		} else {
			HttpRequest nonServletRequest = (HttpRequest) httpRequest;
			protocol = nonServletRequest.getProtocol();

			connection = new Vector();
			String conn = nonServletRequest.getHeader("Connection");
			if (conn != null) {
				connection.add(conn);
			}
			enumeration = connection.elements();
		}

		// Check to see if this is http 1.0. If so, return
		int sepPos = protocol.indexOf("/");
		// For "HTTP/1.1", sepPos is 4 and the prefix "HTTP" passes the check.
		if (!protocol.substring(0, sepPos).equalsIgnoreCase("HTTP")) {
			// Unrecognized protocol: leave the connection non-persistent
			return;
		}

		int decPos = protocol.indexOf(".", sepPos);
		if (decPos == -1) {
			return;
		}

		try {
			// For "HTTP/1.1", decPos is 6, giving maj 1 and min 1; only exactly 1.0 returns early,
			// so a version such as "HTTP/2.0" continues.
			int maj = Integer.parseInt(protocol.substring(sepPos + 1, decPos));
			int min = Integer.parseInt(protocol.substring(decPos + 1));

			if ((maj == 1) && (min == 0)) {
				return;
			}
		} catch (NumberFormatException e) {
			return;
		}

		// Iterate through and check for a 'Connection: close' (or 'closed') directive. If
		// found, return...
		while (enumeration.hasMoreElements()) {
			String s = (String) enumeration.nextElement();
			// Each header value is compared whole and case-insensitively against "close" or
			// "closed".
			if (s.equalsIgnoreCase("close") || s.equalsIgnoreCase("closed")) {
				return;
			}
		}

		// Reached only for HTTP other than 1.0 with no close directive.
		mdhc.setPersistentConnection(true);
	}
}
