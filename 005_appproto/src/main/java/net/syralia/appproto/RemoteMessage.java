package net.syralia.appproto;


import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import net.syralia.util.PropertiesManager;
import net.syralia.util.PropertyConstants;
import net.syralia.util.XMLUtil;
import net.syralia.util.log.Log;
import net.syralia.util.net.URLUtil;

import javax.xml.transform.Source;
import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import javax.xml.transform.TransformerException;

/**
 * Carries one message of a request/response exchange over a hand-written HTTP/1.1 POST. Input and
 * output each hold either an XML document or raw bytes, chosen by inIsXML and outIsXML.
 */
public class RemoteMessage implements PropertyConstants
{
	protected Document inXML = null;
	protected Document outXML = null;
	protected Element outXMLtop = null;
	protected Element rootElement = null;
	protected boolean response = false;
	protected int statusCode = 0;
	protected String reasonPhrase = "";
	protected String requestURL = null;
	protected Socket connection = null;
	protected DataInputStream is = null;
	protected DataOutputStream out = null;
	protected String hostAndPort = null;
	protected byte[] bodyIn = null;
	protected byte[] bodyOut = null;
	protected boolean inIsXML = true;
	protected boolean outIsXML = true;

	/**
	 * Shared by every instance; set only by init(), and sendRequest() throws IllegalStateException
	 * for an https URL while it is still null.
	 */
	protected static SSLSocketFactory sslFact = null;

	// The names of the top-level nodes in the XML documents.
	private static final String requestRoot    = "Request";
	private static final String responseRoot   = "Response";
	private static final String contentLength = "content-length: ";
	private static final String contentType   = "content-type: ";

	// Properties determining the debug mode.
	private static final String DEBUG_PROP     = "app.remote.debug";
	private static final String DEBUG_DEF      = "";
	private static final String DEBUG_IN       = "in";
	private static final String DEBUG_OUT      = "out";
	private static final String DEBUG_ALL      = "all";
	/**
	 * Holds "in", "out" or "all". Any other value, including the empty default, turns off request
	 * and response logging.
	 */
	private String debug = DEBUG_DEF;

	public static final String ERRMSG_KEY  = "errmsg";
	public static final String RUNCODE_KEY = "runcode";
	public static final String DETAILS_KEY = "details";

	/**
	 * In order to prevent the SSLContext from being created and initialized
	 * more than once for a given session, this static boolean is set to
	 * true after it's been called once.  It is reset by init() whenever the
	 * keystore path, truststore path or key password changes.
	 */
	private static boolean httpsInitialized = false;

	/**
	 * This value holds the path to the keystore file intended for use at the
	 * current time.  If the keystore file ever needs to be changed, then the
	 * init() method can evaluate the need for new keystore or truststore
	 * values, as needed.  The need for such changes should be extremely rare.
	 */
	private static String keystoreFile;

	/**
	 * This value holds the path to the truststore file intended for use at the
	 * current time.  If the truststore file ever needs to be changed, then the
	 * init() method can evaluate the need for new keystore or truststore
	 * values, as needed.  The need for such changes should be extremely rare.
	 */
	private static String truststoreFile;


	/**
	 * This value holds the keystorePwd intended for use at the current time.
	 * If the keystore file ever needs to be changed, then the init() method
	 * can evaluate the need for new keystore or truststore values, as needed.
	 * The need for such changes should be extremely rare.
	 */
	private static String keystorePwd;

	/**
	 * The normal constructor.
	 */
	public RemoteMessage()
	{
		debug = PropertiesManager.getInstance().getProperty(DEBUG_PROP,
		                                                    DEBUG_DEF);
	}


	/**
	 * A constructor for responses.
	 */
	public RemoteMessage(Document xml)
	{
		// The incoming document is taken as the response being read. A null document leaves
		// rootElement null, so every getInArgument() call returns null.
		this();
		inXML = xml;
		inIsXML = true;
		if (inXML != null)
		{
			rootElement = inXML.getDocumentElement();
		}
		response = true;
	}


	/**
	 * A constructor for responses.
	 */
	public RemoteMessage(byte[] body)
	{
		this();
		bodyIn = body;
		inIsXML = false;
		response = true;
	}


	/**
	 * The constructor for requests generally.
	 *
	 * @param url is a URL string for the request, such as
	 * http://localhost:8080/sdastatus. If it is null, the constructor will
	 * throw an IllegalArgumentException.
	 *
	 * @exception IllegalArgumentException	The url is null.
	 */
	public RemoteMessage(String url)
	{
		// Only an https URL triggers SSL setup here. A plain http URL never touches the key or
		// trust stores.
		this();
		if (url == null)
		{
			throw new IllegalArgumentException(
			              "Argument url must be a complete HTTP URL, ");
		}
		requestURL = url;
		response = false;

		if (requestURL.toLowerCase().startsWith("https:"))
		{
			init();
		}
	}


	/**
	 * This method should be called whenever all the required dynamic
	 * PropertiesManager values are ready to be read.  This will help to avoid
	 * reading these values when they are only intermediate values.
	 */
	public void init()
	{
		// The password is read first so that a change in it, like a change in either store path,
		// forces SSL setup to run again.
		String keyPass = PropertiesManager.getInstance().getProperty(
		                     "devproto.ssl.keypass",
		                     "changeit");

		// Don't assume httpsInitialized unless the store paths and the
		// password are the same.
		if (! getKeystoreFilePath().equals(keystoreFile))
		{
			httpsInitialized = false;
		}
		else if (! getTruststoreFilePath().equals(truststoreFile))
		{
			httpsInitialized = false;
		}
		else if (! keyPass.equals(keystorePwd))
		{
			httpsInitialized = false;
		}

		// Initialize the SSL socket.
		boolean useHttps = "https".equalsIgnoreCase(
		                       PropertiesManager.getInstance().getProperty(
		                              "app.remote.protocol",
		                              "https"));
		// When app.remote.protocol is anything but "https", no socket factory is built, even if
		// the request URL is https.
		if (!httpsInitialized && useHttps)
		{

			// Add the SSL handler package.  This is where the HttpsURLConnection
			// implementation is defined when you use the sun.net.ssl.* stuff.
			URLUtil.addHandlerPackage(
			    "com.sun.net.ssl.internal.www.protocol");

			// Import a trust store to declare the entity server "safe".
			try
			{
				// Create a truststore.
				truststoreFile = getTruststoreFilePath();
				// The truststore is given only through the JVM-wide system property, so it applies
				// to every later TLS connection in the process. sslContext.init() below gets a
				// null trust manager array and falls back to it.
				System.setProperty("javax.net.ssl.trustStore", truststoreFile);
			}
			catch (Exception e)
			{
				String message = "Unable to add trustStore: " + e.getMessage()
				                 + ".";
				Log.log(this, message, 4, 64);
				throw new RuntimeException(message);
			}

			try
			{
				keystorePwd = PropertiesManager.getInstance().getProperty(
				                  "devproto.ssl.keypass",
				                  "changeit");
				char[] keyPassword = keystorePwd.toCharArray();

				SSLContext sslContext = SSLContext.getInstance("TLS");
				KeyManagerFactory kmf =
				    KeyManagerFactory.getInstance("SunX509");
				KeyStore ks = KeyStore.getInstance("JKS");

				keystoreFile = getKeystoreFilePath();
				// The same password unlocks both the keystore file and the private keys inside it.
				ks.load(new FileInputStream(keystoreFile), keyPassword);

				kmf.init(ks, keyPassword);
				sslContext.init(kmf.getKeyManagers(), null, null);
				sslFact = sslContext.getSocketFactory();

				// Set only after the factory is built, so a failure in any step leaves the flag
				// false and the next init() tries again.
				httpsInitialized = true;
				Log.log(this, "SSL initialization complete.",
				        1, 64);
			}
			catch (Exception e)
			{
				String message = "Unable to initialize secure socket: "
				                 + e.getMessage() + ".";
				Log.log(this, message, 4, 64);
				throw new RuntimeException(message);
			}
		}
	}


	/**
	 * Call this between requests to clear all values and to initialize for
	 * a new request.
	 */
	public void reset()
	{
		inXML = null;
		outXML = null;
		bodyIn = null;
		bodyOut = null;
		rootElement = null;
		statusCode = 0;
		reasonPhrase = "";
		outIsXML = true;
		inIsXML = true;
		response = false;
		// An open socket is closed and the reference dropped, and the next sendRequest()
		// opens a new one.
		if (connection != null)
		{
			try
			{
				connection.close();
			}
			catch (IOException e)
			{
				// Nothing more can be done with a socket that fails to close.
			}
		}
		connection = null;
	}

	public boolean outIsXML()
	{
		return outIsXML;
	}

	public String getInArgument(String argName)
	{
		return getInArgument(argName, 0);
	}

	/**
	 * The index counts matching elements at any depth under the root, in document order. It
	 * returns null when there is no match or the index is past the end.
	 */
	public String getInArgument(String argName, int index)
	{
		if (inIsXML && rootElement != null)
		{
			NodeList nlist = rootElement.getElementsByTagName(argName);
			// If there are no nodes with this name, then return null.
			if (nlist.getLength() == 0)
			{
				return null;
			}
			Node node = nlist.item(index);
			if (node != null)
			{
				return XMLUtil.getElementText(node);
			}
		}
		return null;
	}

	public void getInArguments(ArrayList args, ArrayList values)
	{
		args.clear();
		values.clear();
		Node node = null;

		if (inIsXML && rootElement != null)
		{
			// Every direct child is listed, text and whitespace nodes included, so names such as
			// "#text" can appear in args.
			NodeList nlist = rootElement.getChildNodes();
			int nlength = nlist.getLength();

			for (int i = 0; i < nlength; i ++)
			{
				node = nlist.item(i);
				args.add(node.getNodeName());
				values.add(XMLUtil.getElementText(node));
			}
		}
	}

	/**
	 * Reads two parallel lists as produced by getInArguments(). The first matching name wins, and
	 * a name that is absent gives null.
	 */
	public static String getArgValue(String name,
	                                 ArrayList args,
	                                 ArrayList values)
	{
		int num = args.size();
		if (num != values.size())
		{
			throw new IllegalArgumentException(
			    "Arguments args and values must have the same number of "
			    + "elements");
		}
		else if (num == 0)
		{
			return null;
		}
		for (int i = 0; i < num; i ++)
		{
			if (name.equals((String) args.get(i)))
			{
				return (String) values.get(i);
			}
		}
		return null;
	}

	public Document getInXML()
	{
		if (inIsXML)
		{
			return inXML;
		}
		return null;
	}

	public byte[] getInBody()
	{
		if (! inIsXML)
		{
			return bodyIn;
		}
		return null;
	}

	/**
	 * You can call this method on an RemoteMessage for which the XML content
	 * of the output has not yet been set.
	 *<P>
	 * If argName == null or argValue == null, it will throw a
	 * NullPointerException.
	 */
	public void putOutArgument(String argName, String argValue)
	{
		Element nelement;

		if (! outIsXML)
		{
			throw new RuntimeException(
			    "Cannoy use putOutArgument() after putOutBody()");
		}
		if (argName == null)
		{
			throw new NullPointerException("Output argument name is null.");
		}
		if (argValue == null)
		{
			throw new NullPointerException(
			        "Output argument value is null.");
		}

		// Allocate the DOM tree if it hasn't been already.
		if (outXML == null)
		{
			// Allocate the DOM.
			outXML = new DocumentImpl();

			// Create the root element.
			if (response)
			{
				outXMLtop = outXML.createElement(responseRoot);
			}
			else
			{
				outXMLtop = outXML.createElement(requestRoot);
			}
			outXML.appendChild(outXMLtop);
		}

		// Create the node and the child text; the text is escaped when the
		// document is written out.
		nelement = outXML.createElement(argName);
		nelement.appendChild(outXML.createTextNode(argValue));
		outXMLtop.appendChild(nelement);
	}


	/**
	 * Set the output XML document to be the indicated document, replacing
	 * any other document or binary message already set.
	 *<P>
	 * @param xml The document for the output XML
	 *<P>
	 */
	public void putOutXML(Document xml)
	{
		// Switching back to XML does not clear bodyOut. A null document throws here when it is
		// dereferenced.
		outIsXML = true;
		outXML = xml;
		outXMLtop = outXML.getDocumentElement();
	}


	/**
	 * Set the output message body to be the indicated bytes, replacing
	 * any other document or binary message already set.
	 *<P>
	 * @param body The bytes for the output body
	 *<P>
	 */
	public void putOutBody(final byte[] body)
	{
		outIsXML = false;
		bodyOut = body;
	}

	/**
	 * Returns the output XML document, or null if the output is binary.
	 */
	public Document getOutXML()
	{
		if (outIsXML)
		{
			return outXML;
		}
		return null;
	}


	public byte[] getOutBody()
	{
		if (! outIsXML)
		{
			return bodyOut;
		}

		return null;
	}


	/**
	 * Call this method to send request data and receive response data back.
	 * It applies the standard input and output DOM maps.
	 *
	 * @see #sendRequest(Source,Source)
	 */
	public boolean sendRequest()
	throws TransformerException, MalformedURLException, UnknownHostException,
		IOException
	{
		return sendRequest(null, null);
	}


	/**
	 * Call this method to send request data and receive response data back.
	 */
	public boolean sendRequest(Source outRoot, Source inRoot)
	throws TransformerException, MalformedURLException, UnknownHostException,
		IOException
	{
		// If the output data is not XML and the root is not null, then throw
		// an IllegalArgumentException.
		if (! outIsXML && outRoot != null)
		{
			throw new IllegalArgumentException(
				"Cannot apply an XML transformation to a binary message");
		}
		String outXMLString = null;
		String headerString = null;
		StringBuffer inXMLString = new StringBuffer();
		// The loop makes at most two attempts. The second always starts on a fresh socket, because
		// a failure sets connection to null.
		boolean retryAllowed = true;
		boolean failed = false;

		String urlFile = new URL(requestURL).getFile();

		if (outIsXML && outXML != null)
		{
			outXMLString = toLatin1(XMLUtil.mapOutputXML(outXML, outRoot));
		}
		
		// Keep trying to connect, the first time using an existing socket
		// if it's not null, then trying again with a new one if there is a
		// problem somewhere in doing the transaction.  If it still doesn't work
		// then throw the IOException.
		do
		{
			if (failed)
			{
				retryAllowed = false;
			}
			try
			{
				if (connection == null)
				{
					URL url = new URL(requestURL);
					String host = url.getHost();
					int port = url.getPort();
					urlFile = url.getFile();
					boolean useHttps = url.getProtocol().equals("https");
					if (useHttps)
					{
						if (port == -1)
						{
							port = 443;
						}
						if (sslFact == null)
						{
							throw(new IllegalStateException(
									"SSLSocketFactory is not initialized."));
						}
						SSLSocket sslSocket =
							(SSLSocket) sslFact.createSocket(host, port);
						// The server's certificate must name the host asked for.
						SSLParameters sslParams = sslSocket.getSSLParameters();
						sslParams.setEndpointIdentificationAlgorithm("HTTPS");
						sslSocket.setSSLParameters(sslParams);
						connection = sslSocket;
					}
					else
					{
						if (port == -1)
						{
							port = 80;
						}
						connection = new Socket(host, port);
					}
					// The Host header keeps the resolved port even when it is the default, for
					// example "example.org:443".
					hostAndPort = host + ":" + port;
					is = new DataInputStream(connection.getInputStream());
					out = new DataOutputStream(connection.getOutputStream());
				}

				// Write out the message (all in binary) but remember it for
				// outputting if this is a debugging situation.
				// The header declares the host, date, content length, and
				// content type, and ends with an empty line.
				SimpleDateFormat formatter =
						new SimpleDateFormat("EEE, d MMM yyyy hh:mm:ss z");
				Date d = new Date();
				// The hh pattern gives a 12-hour clock with no AM/PM marker, so 13:05 GMT is sent
				// as "01:05:00".
				formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
				String dateStr = formatter.format(d);
				String postLine = "POST " + urlFile + " HTTP/1.1\r\n";
				String hostLine = "Host: " + hostAndPort + "\r\n";
				String dateLine = "Date: " +  dateStr + "\r\n";
				out.writeBytes(postLine);
				out.writeBytes(hostLine);
				out.writeBytes(dateLine);
				if (debug.equals(DEBUG_OUT) || debug.equals(DEBUG_ALL))
				{
					String message = postLine + hostLine + dateLine;
					Log.log(this, message);
				}
				if (outIsXML)
				{
					if (outXMLString != null && outXMLString.length() > 0)
					{
						String typeLine = "Content-Type: text/xml\r\n";
						// One byte a char: toLatin1 left no char above 0xFF.
						String lengthLine = "Content-Length: "
							+ outXMLString.length() + "\r\n";
						out.writeBytes(typeLine);
						out.writeBytes(lengthLine);
						out.writeBytes("\r\n");
						out.writeBytes(outXMLString);
						if (debug.equals(DEBUG_OUT) || debug.equals(DEBUG_ALL))
						{
							String message = typeLine + lengthLine
							    + "\r\n" + outXMLString;
							Log.log(this, message);
						}
					}
					else
					{
						out.writeBytes("\r\n");
						if (debug.equals(DEBUG_OUT) || debug.equals(DEBUG_ALL))
						{
							Log.log(this, "\r\n");
						}
					}
				}
				else // The message body data remains.
				{
					String typeLine = "Content-Type: application/octet-stream\r\n";
					out.writeBytes(typeLine);
					if (debug.equals(DEBUG_OUT) || debug.equals(DEBUG_ALL))
					{
						Log.log(this, typeLine);
					}
					if (bodyOut != null)
					{
						String lengthLine =
							"Content-Length: " + bodyOut.length + "\r\n";
						out.writeBytes(lengthLine);
						if (debug.equals(DEBUG_OUT) || debug.equals(DEBUG_ALL))
						{
							Log.log(this, lengthLine);
						}
					}
					out.writeBytes("\r\n");
					if (bodyOut != null)
					{
						out.write(bodyOut);
					}
					else
					{
						// With no body bytes, no Content-Length is sent and a second CRLF follows
						// the blank line that ends the header.
						out.writeBytes("\r\n");
					}
				}

				// Flush the output
				out.flush();

				StringBuffer headerBuf = new StringBuffer();

				// Begin receiving the message by reading up to the blank line
				// that ends the header.
				while (true)
				{
					int inByte = is.read();
					if (inByte < 0)
					{
						throw(new IOException("No header recognized! "
								+ "buffer length= "
								+ headerBuf.length()));
					}
					char inChar = (char) inByte;
					headerBuf.append(inChar);
					int buflen = headerBuf.length();
					// The header ends at the first CRLF CRLF, and nothing past it is read here, so
					// the body stays unread in the stream.
					if (buflen > 3
							&& headerBuf.charAt(buflen - 4) == '\r'
							&& headerBuf.charAt(buflen - 3) == '\n'
							&& headerBuf.charAt(buflen - 2) == '\r'
							&& headerBuf.charAt(buflen - 1) == '\n')
					{
						break;
					}
				}

				headerString = headerBuf.toString();
			}
			catch (IOException ioe)
			{
				failed = true;
				connection = null;
				if (!retryAllowed)
				{
					throw(ioe);
				}
				// Otherwise let it try again.
			}
		}
		while (failed && retryAllowed);


		// Print the debugging information if the client is set to output it.
		if (debug.equals(DEBUG_IN) || debug.equals(DEBUG_ALL))
		{
			String message = "Headers received:\n" + headerString
					+ "\nEnd of headers";
			Log.log(this, message);
		}

		// Parse the header string for the status code and reason.
		StringTokenizer toker = new StringTokenizer(headerString, "\r\n");
		if (toker.hasMoreTokens())
		{
			String tokStr = toker.nextToken();
			StringTokenizer toker2 = new StringTokenizer(tokStr, " ");
			// A status line with fewer than two space-separated tokens throws
			// NoSuchElementException, and a status that is not numeric throws
			// NumberFormatException.
			toker2.nextToken(); // The HTTP version # is not used.
			String scode = toker2.nextToken();
			statusCode = Integer.parseInt(scode);
			reasonPhrase = toker2.hasMoreTokens() ? toker2.nextToken() : "";
			while (toker2.hasMoreTokens())
			{
				reasonPhrase += " " + toker2.nextToken();
			}
		}

		// Recognize the content-length and content-type header lines.
		String pendingTok = null;
		int contentLen = 0;
		String contentTypeStr = "";
		// pendingTok holds the first line that was not a continuation, so it is processed on the
		// next pass instead of being lost. Continuation lines are joined on with their leading
		// whitespace kept.
		while (pendingTok != null || toker.hasMoreTokens())
		{
			String tokStr;
			if (pendingTok != null)
			{
				tokStr = pendingTok;
			}
			else
			{
				tokStr = toker.nextToken();
			}
			pendingTok = null;

			// Look for lines starting with spaces or tabs indicating continuation.
			while (toker.hasMoreTokens())
			{
				pendingTok = toker.nextToken();
				if (! pendingTok.startsWith(" ") && ! pendingTok.startsWith("\t"))
				{
					break;
				}
				tokStr += pendingTok;
				pendingTok = null;
			}

			// The match needs exactly one space after the colon, as in "content-length: ".
			// "Content-Length:42" is not recognized, and the length then stays 0.
			if (tokStr.toLowerCase().startsWith(contentLength))
			{
				String docLenStr = tokStr.substring(contentLength.length())
										.trim();
				contentLen = Integer.parseInt(docLenStr);
			}
			if (tokStr.toLowerCase().startsWith(contentType))
			{
				// The type counts as XML when it starts with "text/xml", parameters such as
				// ";charset=..." included.
				contentTypeStr = tokStr.substring(contentType.length());
			}
		}

		// Get the input from the connection if a content-length greater than
		// zero was indicated.
		if (contentLen > 0)
		{
			if (contentTypeStr.toLowerCase().startsWith("text/xml"))
			{
				inIsXML = true;
				ByteArrayOutputStream xmlBuf = new ByteArrayOutputStream();
				for (int i = 0; i < contentLen; i++ )
				{
					// The body is read byte by byte and then decoded with the charset of the
					// content type (see below). End of stream stops early without an error.
					int curIn = is.read();
					if (curIn < 0)
					{
						break;
					}
					xmlBuf.write(curIn);
				}
				// Decoded with the charset named in the content type, e.g. "text/xml; charset=utf-8";
				// without one, as ISO-8859-1, the HTTP default and what RemoteServletSupport sends.
				String charset = "ISO-8859-1";
				int csPos = contentTypeStr.toLowerCase().indexOf("charset=");
				if (csPos >= 0)
				{
					charset = contentTypeStr.substring(csPos + "charset=".length())
							.split(";")[0].trim().replace("\"", "");
				}
				try
				{
					inXMLString.append(xmlBuf.toString(charset));
				}
				catch (UnsupportedEncodingException e)
				{
					inXMLString.append(xmlBuf.toString("ISO-8859-1"));
				}

				if (debug.equals(DEBUG_IN) || debug.equals(DEBUG_ALL))
				{
					String message = inXMLString.toString();
					Log.log(this, message);
				}

				// Map the input from the response XML onto the Document
				// inXML using inRoot.
				if (statusCode < 300)
				{
					inXML = XMLUtil.mapInputXML(inXMLString.toString(), inRoot);
				}
				else
				{
					inXML = XMLUtil.mapInputXML(inXMLString.toString(),
							(Source) null);
				}
				if (inXML != null)
				{
					rootElement = inXML.getDocumentElement();
				}
			}
			else
			{
				ByteArrayOutputStream bodyBuf = new ByteArrayOutputStream();
				inIsXML = false;
				for (int i = 0; i < contentLen; i++ )
				{
					int curIn = is.read();
					if (curIn < 0)
					{
						break;
					}
					bodyBuf.write(curIn);
				}
				bodyIn = bodyBuf.toByteArray();

				if (debug.equals(DEBUG_IN) || debug.equals(DEBUG_ALL))
				{
					String message = new String(bodyIn);
					Log.log(this, message);
				}
			}

		}

		// Only a 2xx status counts as success. A 3xx or higher still fills the input fields, so
		// getErrMsg() and the other accessors can read the error body.
		if (statusCode >= 200 && statusCode < 300)
		{
			return true;
		}

		return false;
	}


	public int getStatusCode()
	{
		return statusCode;
	}


	public String getReasonPhrase()
	{
	    return reasonPhrase;
	}


	public String getErrMsg()
	{
		String ermsg = getInArgument(ERRMSG_KEY);

		// Handle a situation where there is no such message, either because
		// the document could not be adapted, or because this was not a 200-OK
		// response.  In this case, return the reason phrase as the errmsg.
		if (ermsg == null || ermsg.equals(""))
		{
			ermsg = reasonPhrase;
		}

		return ermsg;
	}


	public String getRunCode()
	{
		String runcode = getInArgument(RUNCODE_KEY);

		// Handle a situation where there is no such message, either because
		// the document could not be adapted, or because this was not a 200-OK
		// response.  In this case, return "Maybe" as the runcode.
		if (runcode == null || runcode.equals(""))
		{
			runcode = "Maybe";
		}

		return runcode;
	}


	public String getDetails()
	{
		return getInArgument(DETAILS_KEY);
	}


	public void logError(int priority, int mask)
	{
		// gather together all the arguments for the request
		String[] argNames = { ERRMSG_KEY,
		                      RUNCODE_KEY,
		                      DETAILS_KEY,
		                      "errarga" };
		StringBuffer argNamesStringBuffer = new StringBuffer(
			"ERROR: " + getStatusCode() + "  " + getReasonPhrase() + "\n");

		argNamesStringBuffer.append(getErrMsg()+"\n");
		argNamesStringBuffer.append(getDetails()+"\n");
		Log.log(this, argNamesStringBuffer.toString(), priority, mask);
	}


	public String toString()
	{
		StringBuffer toStr = new StringBuffer();
		// The label does not match this class name; it is kept as it stands.
		toStr.append("net.syralia.sda.service.ServiceDOM\r\n");
		toStr.append("Input XML:\r\n");
		try
		{
			toStr.append(XMLUtil.mapOutputXML(inXML, (Source) null)
					+ "\r\n");
		}
		catch (TransformerException se)
		{
			toStr.append("ERROR: " + se);
		}
		toStr.append("Output XML:\r\n");
		try
		{
			toStr.append(XMLUtil.mapOutputXML(outXML, (Source) null)
					+ "\r\n");
		}
		catch (TransformerException se)
		{
			toStr.append("ERROR: " + se);
		}
		return toStr.toString();
	}


	/**
	 * Return the keystore file path, if available.  It is indicated
	 * by the property devproto.ssl.keystore, with a default value of
	 * conf//.keystore.
	 *
	 * @return		The keystore file path, or the default.
	 */
	private String getKeystoreFilePath()
	{
		String path = PropertiesManager.getInstance().getProperty(
		                  "devproto.ssl.keystore", "conf//.keystore");

		// If there is a tomcat home server directory, then add that to the
		// beginning of the path name.
		if (System.getProperty("server.tomcat.home") != null)
		{
			path = System.getProperty("server.tomcat.home")
			       + System.getProperty("file.separator") + path;
		}

		return path;
	}


	/**
	 * Return the truststore file path, if available.  It is indicated
	 * by the property devproto.ssl.truststore, with a default value of
	 * conf//.keystore.
	 *
	 * @return		The truststore file path, or the default.
	 */
	private String getTruststoreFilePath()
	{
		String path = PropertiesManager.getInstance().getProperty(
		                  "devproto.ssl.truststore", "conf//.keystore");

		// If there is a tomcat home server directory, then add that to the
		// beginning of the path name.
		if (System.getProperty("server.tomcat.home") != null)
		{
			path = System.getProperty("server.tomcat.home")
			       + System.getProperty("file.separator") + path;
		}
		return path;
	}

	/**
	 * Writes each character above 0xFF as a character reference, so the XML text goes one byte a
	 * character (ISO-8859-1) with nothing lost, and its length counts the bytes sent.
	 */
	static String toLatin1(String xml)
	{
		StringBuffer latin1 = new StringBuffer();
		for (int i = 0; i < xml.length(); i += Character.charCount(xml.codePointAt(i)))
		{
			int c = xml.codePointAt(i);
			if (c > 0xFF)
			{
				latin1.append("&#").append(c).append(';');
			}
			else
			{
				latin1.append((char) c);
			}
		}
		return latin1.toString();
	}

}
