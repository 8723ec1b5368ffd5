package net.syralia.util.net.httpd;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import net.syralia.util.PropertiesManager;
import net.syralia.util.io.InputStreamUtil;
import net.syralia.util.lang.ByteUtil;
import net.syralia.util.log.Log;

/** 
 *  HttpRequest provides methods to process an HTTP request. 
 *    
 */
@SuppressWarnings("unchecked")
public class HttpRequest implements HttpConstants {

	/**
	 * Debug is read from configuration once, when the class loads. Any case of "true" enables it.
	 */
	private static final boolean debug = "true"
			.equalsIgnoreCase(PropertiesManager.getInstance().getProperty(
					"httpd.debug"));

	/**
	 * The timeout is in seconds; WAIT_TIME is in milliseconds.
	 */
	private static final int DEFAULT_TIMEOUT = 60;

	// wait time between available() checks
	private static final int WAIT_TIME = 50;

	/** Input Stream representing the from-client request */
	private BufferedInputStream bis;

	/** Request line; split into 3 components [Method]	[URI] [Version]. 
	 */
	private String[] reqLine = new String[0];

	/** Contains the header information for this HTTP request.  Each element
	 *  of the array is a single header entry. 
	 */
	private ArrayList headerList = new ArrayList();

	/**
	 * This stays 0 when no Content-Length header is sent, so getMsgBody() then asks for zero
	 * bytes.
	 */
	private int contentLength = 0;

	private String contentType = null;

	/** Contains the message body in raw bytes.  If this value has not been
	 *  retrieved by a call to getMsgBody(), then it will be null.
	 */
	private byte[] msgBody = null;

	/** 
	 * Create an HTTP request based on bytes read from the new connection.
	 * 
	 * @param is
	 */
	public HttpRequest(InputStream is) {
		bis = new BufferedInputStream(is);
	}

	/**
	 * getHeader - returns a header value that matches the name of this request
	 * Returns null if there is no matching header. 
	 *
	 * @param   name	Name of the header to search for.
	 * @return  Header line with the name specified.
	 */
	public String getHeader(String name) {
		// The first header line whose start matches the name, ignoring case, is returned whole.
		// "Connection" returns "Connection: keep-alive", not just "keep-alive".
		String headerLine = null;
		String entry = null;
		Iterator it = headerList.iterator();
		while (it.hasNext()) {
			entry = (String) it.next();
			if (entry.regionMatches(true, /* ignore case */
			0, /* start at char 0 */
			name, 0, /* name to match with */
			name.length())) {
				// here a match is considered complete as soon as all of the
				// passed-in name is matched with the beginning of the sent
				// header.  So if I pass "Content-" it will match the first
				// header line that has a name starting with "Content-".
				// Be careful.
				headerLine = entry;
				// we found what we wanted
				break;
			}
		} // while has next

		return headerLine;
	}

	/**
	 * getMethod - returns this request's method name (e.g. "GET", "POST", etc.)
	 *
	 * @return  Name of the method of this request.
	 */
	public String getMethod() {
		// The request line is split on whitespace and may have fewer than three tokens. Each
		// getter returns null when its token is missing.
		if ((reqLine != null) && reqLine.length > 0) {
			return reqLine[0];
		} else {
			return null;
		}
	}

	/**
	 * getProtocol - returns this request's protocol (e.g. "HTTP/1.0", etc.)
	 *
	 * @return a string representing the protocol used by the HTTP protocol
	 */
	public String getProtocol() {
		if ((reqLine != null) && reqLine.length > 2) {
			return reqLine[2];
		} else {
			return null;
		}
	}

	/**
	 * getRequestURL - returns this request's URL  (e.g. "/", "/index.html", 
	 * etc.)
	 *
	 * @return a string representing the URL of the request
	 */
	public String getRequestURL() {
		if ((reqLine != null) && reqLine.length > 1) {
			return reqLine[1];
		} else {
			return null;
		}
	}

	/**
	 * Gets the contentLength
	 * @return Returns a int
	 */
	public int getContentLength() {
		return contentLength;
	}

	public String getContentType() {
		return contentType;
	}

	/**
	 * getParameter - returns the GET style parameter passed along with the
	 * HTTP GET message request
	 *
	 * @param pName
	 * @return a string containing the value of the parameter if matched, null 
	 * 	otherwise.
	 */
	public String getParameter(String pName) {
		String requetURL = getRequestURL();
		String pValue = null;
		// Tokenize requestURL string into the query string.
		if (requetURL != null) {
			// With no '?', indexOf gives -1, so the whole URL is tokenized. Example: "/a?x=1&y=2"
			// with pName "y" gives "2".
			String qstring = requetURL.substring(requetURL.indexOf('?') + 1);
			if (qstring != null) {
				StringTokenizer st = new StringTokenizer(qstring, " &");
				// The loop does not stop at a match, so a repeated name yields its last value.
				// Values are returned as sent, with no percent-decoding.
				while (st.hasMoreTokens()) {
					final String parser = st.nextToken();
					if (parser.startsWith(pName + "=")) {
						pValue = parser.substring(parser.indexOf('=') + 1);
					}
				}
			}
		}

		return pValue;
	}

	public byte[] getMsgBody() {
		// The body is read lazily on the first call and then cached. If the read fails, msgBody
		// stays null and the next call tries again.
		if (msgBody == null)
			readMsgBody(contentLength);

		return msgBody;
	}

	/**
	 *  This method is used to determine if the request message header
	 *  contains a header with a particular name.
	 *
	 *  Here, name is a complete header name, including the ":".
	 */
	public boolean containsHeader(String name) {
		boolean contains = false;
		String entry = null;
		Iterator it = headerList.iterator();
		while (it.hasNext()) {
			entry = (String) it.next();
			if (entry.regionMatches(true, /* ignore case */
			0, /* start at char 0 */
			name, 0, /* name to match with */
			name.length())) {
				// here a match is considered complete as soon as all of the
				// passed-in name is matched with the beginning of the sent
				// header.  So if I pass "Content-" it will match the first
				// header line that has a name starting with "Content-".
				// Be careful.
				// we found what we wanted
				contains = true;
				break;
			}
		} // while has next

		return contains;
	}

	/**
	 * readRequest - read the request line and HTTP headers from the socket 
	 * connection.  Each header line is stored as a whole in a list.
	 *
	 * Precondition: A request line is of the following form:
	 *		[MethodName] [RequestURL] [HTTPVersion]
	 *		
	 * @return true if successful, false otherwise
	 */
	public boolean readRequest() {
		return readRequestLine();
	}
	
	/**
     * Closes this <tt>HttpRequest</tt> and releases any system resources associated
     * with the stream.
     *
     */	
	public void close() {
		
   		if (bis != null)
   		{
   			try {
   				bis.close();
   			}
   			catch (IOException ignore) {
   			}
   				 		
   		}
	}

	//private, helper method
	private boolean readRequestLine() {
		String line = ""; // to receive the request line and headers 

		try {
			/// first check the read timeout; if it is 0, we wait
			/// indefinitely for a read.
			/// We need these as in the HTTP/1.1 protocol, we may not
			/// get a close connection header in a POST or GET request
			/// header.  So the connection in that case will be kept
			/// open by the server, and we will block indefinitely
			/// when calling read in readRequestLine.
			int timeout = 0;
			// A configured timeout of 0 waits forever. Example: with 60 seconds, the check fires
			// once the counter reaches 60050 ms, after 1201 polls of 50 ms.
			int readTimeout = 0;
			final PropertiesManager pr = PropertiesManager.getInstance();


			readTimeout = (pr.getNumericProperty(
					"httpd.read.timeout", DEFAULT_TIMEOUT));

			// stall until the client sends us something; use the available()
			// method to check if some bytes have been received.
			while (bis.available() == 0) {
				try {
					Thread.sleep(WAIT_TIME);
					if (readTimeout != 0) {
						timeout += WAIT_TIME;
						if (timeout > (readTimeout * 1000)) {
							// break out of while since we have timed-out.
							if (debug)
								Log.log(this, "readRequestLine: Read timeout!");
							return false;
						}
					}
				} catch (InterruptedException ignore) {
				}
			}

			// read until we get a CRLF and a blank line

			int ch;

			// Bytes are read one at a time and each is cast directly to a char. Reading stops at
			// the blank line, so any body bytes stay unread in bis for getMsgBody().
			while ((ch = bis.read()) != -1) {
				line = line + (char) ch;
				if (line.endsWith("\r\n\r\n")) {
					// we've reached the end of the request header
					break;
				}
			}

			// The stream ended before a complete header block arrived.
			if (ch == -1) {
				Log.log(this, "Read error - could not get request line.",
						Log.SEV_MAJOR, 16898);
				return false;
			}

			// here we can do some delayed processing on the headers
			StringReader sr = new StringReader(line);
			BufferedReader br = new BufferedReader(sr);
			line = br.readLine();
			if (debug)
				Log.log(this, "readRequestLine: read line = \n" + line);
			StringTokenizer st = new StringTokenizer(line);
			// The array is sized to the actual token count, not fixed at three.
			reqLine = new String[st.countTokens()];
			int i = 0;
			while (st.hasMoreTokens()) {
				reqLine[i++] = st.nextToken();
			}

			// read request headers here. Remember to leave the socket i/o
			// streams open.
			readRequestHeaders(br);
			
			boolean result = true;

			if (debug) {
				Log.log(this, toString());
			}
			
			return result;

		} catch (IOException e) {
			Log.log(this, "IO Error in readRequestLine: " + e.getMessage(),
					Log.SEV_MAJOR, 16898);
		} catch (Exception e) {
			Log.log(this, "Error in readRequestLine: " + e.getMessage(),
					Log.SEV_MAJOR, 16898);
		}
		return false;
	}

	//private, helper method
	private void readRequestHeaders(BufferedReader br) {

		String entry = null;

		try {

			while (true) {
				// The header text always ends in "\r\n\r\n", so an empty line is reached before
				// readLine() can return null.
				entry = br.readLine();

				if (entry.length() == 0) {
					break; // reached null line
				}
				// lines starting with ':' are skipped
				if (entry.indexOf(':') != 0) {
					if (debug)
						Log.log(this, "header: " + entry);
					headerList.add(entry);

					if (entry.regionMatches(true, /* ignore case */
					0, /* start at char 0 */
					"Content-Length: ", 0, /* name to match with */
					"Content-Length: ".length())) {
						// Only the exact form "Content-Length: ", with one space, is recognised. A
						// later matching line overrides an earlier one. A non-numeric value
						// throws, and the headers after it are then not read.
						contentLength = Integer.parseInt(entry.substring(
								"Content-Length: ".length()));
					}

					if (entry.regionMatches(true, /* ignore case */
					0, /* start at char 0 */
					"Content-Type: ", 0, /* name to match with */
					"Content-Type: ".length())) {
						contentType = entry.substring(
								"Content-Type: ".length());
					}
				}

			}
		} catch (IOException ioe) {
			Log.log(this, "IO Error in readRequestHeaders: " + ioe.getMessage(),
					Log.SEV_MAJOR, 16898);
		} catch (Exception e) {
			Log.log(this, "Error in readRequestHeaders: " + e.getMessage(),
					Log.SEV_MAJOR, 16898);
		}

	}

	//private, helper method
	private void readMsgBody(int length) {

		try {

			// On failure the error is only logged, and msgBody keeps its previous value.
			msgBody = InputStreamUtil.readExactly(bis, length);
			
			
		} catch (IOException ioe) {
			Log.log(this, "IO Error readMsgBody: " + ioe.getMessage(),
					Log.SEV_MAJOR, 16898);
		} catch (Exception e) {
			Log.log(this, "Error in readMsgBody: " + e.getMessage(),
					Log.SEV_MAJOR, 16898);
		}
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("HttpRequest\n");
		if (reqLine != null) {
			for (int i = 0; i < reqLine.length; i++)
				sb.append(reqLine[i] + " ");
		}
		sb.append("\n");

		Iterator<String> it = headerList.iterator();
		while (it.hasNext()) {
			sb.append(it.next() + "\n");
		}

		// The body is shown only if it has already been read; toString() never triggers a read.
		if (msgBody != null && msgBody.length > 0 && debug) {
			sb.append("message body =\n");
			sb.append(ByteUtil.toHexString(msgBody));
		}

		return sb.toString();
	}
}
