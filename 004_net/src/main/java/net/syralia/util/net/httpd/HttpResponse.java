package net.syralia.util.net.httpd;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import net.syralia.util.PropertiesManager;
import net.syralia.util.lang.ByteUtil;
import net.syralia.util.log.Log;

/**
 *	HttpResponse provides methods to send an HTTP response.     
 */
public class HttpResponse implements HttpConstants {

	private static final boolean debug = "true"
			.equalsIgnoreCase(PropertiesManager.getInstance().getProperty(
					"httpd.debug"));

	//Stream which contains the socket stream streams for
	// the HTTP response.
	private BufferedOutputStream outStream;



	/**
	 * This goes into the status line of sendResponse() and sendError(). setProtocol() replaces it.
	 */
	private String protocol = "HTTP/1.1";

	/** Contains the HTTP status code of this HTTP response. */
	private int status;

	/** Contains the status message of this HTTP response. */
	private String statusMsg;

	/** Contains the header information for this HTTP response.  Each element
	 *  of the array is a single header entry.
	 */
	private ArrayList headerList = new ArrayList();

	/** Contains the message body.  If there is no message body, this array
	 *  will be empty.
	 */
	private byte[] msgBody = new byte[0];

	/** Constructor 
	 * 
	 * @param os
	 */
	public HttpResponse(OutputStream os) {
		outStream = new BufferedOutputStream(os);
	}

	/**
	 * sendResponse - called by the user after setting status code, header and
	 * optional message body to send to the client.
	 */
	public void sendResponse() {

		// The output is the status line, each header followed by CRLF, a blank line, then the
		// body, followed by a flush. The stream is not closed, so the connection can carry further
		// requests. Unset status fields print as "0 null".
		try {
			StringBuilder sb = new StringBuilder();
			// Append the status word and message
			sb.append(protocol).append(" ").append(status).append(" ").append(
					statusMsg).append("\r\n");
			Iterator it = headerList.iterator();
			while (it.hasNext()) {
				sb.append((String) it.next()).append("\r\n");
			}
			sb.append("\r\n");

			byte[] b = sb.toString().getBytes();
			
			// Append the HTTP status line and headers
			outStream.write(b, 0, b.length);
			

			// If we have a message body, append that to the stream
			if (msgBody != null && msgBody.length > 0) {
				outStream.write(msgBody,0, msgBody.length);
			}
			outStream.flush();
			if (debug)
				Log.log(this, toString());
		} catch (IOException ioe) {
			Log.log(this, "Error sending HTTP response: " + ioe.getMessage(),
					Log.SEV_MAJOR, 16898);
		}

	}

	/**
	 * helper method:  call this when something wrong happens (e.g. 404)
	 *
	 * @param   number  error status code
	 */
	public void sendError(int number) {
		// An empty message sends only the status line and a blank line, with no body headers.
		sendError(number, "");
	}

	/**
	 * helper method: call this when something wrong happens with msg
	 * automatically includes a plain text body and its header information
	 *
	 * @param   number  error status code
	 * @param   message additional error message line
	 */
	public void sendError(int number, String message) {

		// This writes straight to the stream and ignores any headers and body set on this object.
		// The message is used both as the reason phrase and as the body.
		try {
			StringBuilder sb = new StringBuilder();
			// Append the status word and message
			sb.append(protocol).append(" ").append(number).append(" ").append(
					message).append("\r\n");

			if (message.length() != 0) {
				sb.append("Content-Type: ").append(
						" text/plain").append("\r\n");
				sb.append("Content-Length: ").append(
						message.getBytes().length).append("\r\n");
				sb.append("\r\n").append(message);
			} else {
				sb.append("\r\n");
			}

			// Send the HTTP status line and headers

			outStream.write(sb.toString().getBytes());

			outStream.flush();

			if (debug)
				Log.log(this, "HTTP Error response: " + protocol + " " + number
						+ " " + message);

		} catch (IOException ioe) {
			Log.log(this, "Error sending HTTP response: " + ioe.getMessage(),
					Log.SEV_MAJOR, 16898);
		}
	}

	/**
	 * Sets the msgBody
	 * @param msgBody The msgBody to set
	 */
	public void setMsgBody(byte[] msgBody) {
		this.msgBody = msgBody;
	}

	/**
	 * setHeader - allows the caller to create an arbitrary HTTP response header.
	 *
	 * @param headerName  Name of the header
	 * @param headerValue Value of the header
	 */
	public void setHeader(String headerName, String headerValue) {
		// Name and value are joined with a single space, and headers are only ever appended.
		// Calling this twice with the same name sends two lines. "Location:" with "/x" gives
		// "Location: /x".
		String header = headerName + " " + headerValue;

		headerList.add(header);

	}

	/**	setContentType - adds a "Content-Type:" header line with the
	 *	given MIME type to the HTTP response.
	 *	
	 *	@param	type	HTTP MIME Type
	 */
	public void setContentType(String type) {
		setHeader("Content-Type: ", type);
	}

	/**	setContentLength - use this method to set the header of the
	 *	HTTP response to the value of the number of bytes in the
	 *	HTTP response body
	 *
	 *	@param	length	length (in bytes) of the HTTP response body
	 */
	public void setContentLength(int length) {
		setHeader("Content-Length: ", new Integer(length).toString());
	}

	/**
	 * Method setStatus.
	 * @param status
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/** 
	 * Method setStatus.
	 * @param status
	 * @param msg
	 */
	public void setStatus(int status, String msg) {
		this.status = status;
		this.statusMsg = msg;
	}

	/**
	 * Method setProtocol.
	 * @param protocol
	 */
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	/**
	  Closes this <tt>HttpResponse</tt> and releases any system resources associated
	  with the stream.

	  */
	public void close() {
		if (outStream != null) {
			try {
				// Closing the buffered stream also closes the connection's output stream, so no
				// further response can be sent on it.
				outStream.close();
			} catch (IOException ignore) {
			}
		}
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("HttpResponse\n");

		sb.append(protocol + " " + status + " " + statusMsg + "\n");

		Iterator it = headerList.iterator();
		while (it.hasNext()) {
			sb.append(((String) it.next()) + "\n");
		}
		if (msgBody != null && msgBody.length > 0) {
			sb.append("message body =\n");
			sb.append(ByteUtil.toHexString(msgBody));
		}

		return sb.toString();
	}

}
