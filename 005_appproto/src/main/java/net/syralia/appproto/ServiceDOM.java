package net.syralia.appproto;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

import net.syralia.util.XMLUtil;
import net.syralia.util.log.Log;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A class for managing communication with a Service Provider.
 */
public class ServiceDOM  {

    protected Document inXML      = null; //At most one of inXML and bodyIn is non-null
    protected Document outXML     = null; //At most one of outXML and bodyOut is used
    protected Element outXMLtop   = null;
    protected Element rootElement = null; // inXML.getDocumentElement() when inXML != null
    protected IserviceOperation theServiceOperation = null;
    protected boolean response  = false;
    protected int statusCode = 0;
    protected String reasonPhrase = "";
    protected String theProviderURL = null;
    protected String theProvider    = "";
    protected String theService     = "";
    protected Socket connection   = null;
    protected DataInputStream is  = null;
    protected DataOutputStream out = null;
    protected String hostAndPort = null; // host, followed by ":port" when the URL names a port

    //One of these two will be used, depending on Content-type header
    protected byte [] bodyIn   = null;
    protected byte [] bodyOut  = null;
    protected boolean inIsXML  = true;  //if true, then doc is an XML construct, o/w its a byte array
    protected boolean outIsXML = true; //if true, then doc is an XML construct, o/w its a byte array

    private static final String requestRoot    = "Request";
    private static final String responseRoot   = "Response";
    private static final String contentLength  = "content-length: ";
    private static final String contentType    = "content-type: ";

    /**
     * A null document leaves rootElement null, so every getInArgument call returns null.
     */
    public ServiceDOM (Document inputDOM) {
        this.inXML = inputDOM;
        inIsXML = true;
        if (this.inXML != null) {
            rootElement = this.inXML.getDocumentElement();
        }
        response = true;
    }

    public ServiceDOM (byte [] inputBytes) {
        bodyIn = inputBytes;
        inIsXML = false;
        response = true;
    }

    public ServiceDOM (IserviceOperation serviceOperation) {
        if (serviceOperation != null) {
            theServiceOperation = serviceOperation;
        } else throw (new IllegalArgumentException ("Argument serviceOperation cannot be null"));
        response = false;
    }

    public ServiceDOM (String providerName, String serviceName) {
        this (providerName, serviceName, null);
    }

    public ServiceDOM (String providerName, String serviceName, String sdaUrl) {
        theProvider    = providerName;
        theService    = serviceName;
        if ((sdaUrl == null) || (sdaUrl.startsWith ("http://"))) {
            theProviderURL = sdaUrl;
        } else throw (new IllegalArgumentException ("Argument sdaUrl must be either null or a complete HTTP URL, beginning with http://"));
        response = false;
    }

    /**
     * Set up to send a new ServiceDOM.
     * The connection is closed if it belongs to a different ServiceProvider.
     * Reset all the other fields in ServiceDOM.
     *
     * @param serviceOperation An IserviceOperation.
     * @exception IOException if closing the old connection fails.
     */
    public void reset (IserviceOperation serviceOperation)
        throws IOException
    {
        if  (serviceOperation == null) {
            throw (new IllegalArgumentException("Argument serviceOperation cannot be null"));
        } else {
            String aServiceProviderName = serviceOperation.getServiceProvider().getName();
            // The connection is closed only when the provider changes; the same provider keeps its
            // open socket for the next request.
            if ((theProvider != null) && (!theProvider.equals (aServiceProviderName)) && (connection != null)) {
                connection.close();
                connection = null;
                // Setting theProvider to null means a later reset always closes any open
                // connection, since null skips the name comparison.
                theProvider = null;
            }
        }
        inXML = null;
        outXML = null;
        bodyIn  = null;
        bodyOut = null;;
        rootElement = null;
        statusCode = 0;
        reasonPhrase = "";
        inIsXML  = true;
        outIsXML = true;
        theServiceOperation = serviceOperation;
        response = false;
    }

    /**
     * Set up to send a ServiceDOM to the same ServiceProvider,
     * but a different ServiceOperation.
     *
     * @param serviceName This is the name of the Service.
     */
    public void reset (String serviceName)  {
        inXML = null;
        outXML = null;
        bodyIn  = null;
        bodyOut = null;;
        rootElement = null;
        statusCode = 0;
        reasonPhrase = "";
        inIsXML  = true;
        outIsXML = true;
        theService = serviceName;
        response = false;
    }

    /**
     * This function tests if the outgoing ServiceDOM is of XML type
     * or it is an octet stream.
     *
     * @return true if DOM is XML
    */
    public boolean outIsXML () {return outIsXML;}


    /**
     * Get inArgument.
     *
     * @see    ServiceDOM#getInArgument (String, int)
     *
     * @param  key Parameter  name.
     * @return String Return value according to key, or null.
     */
    public String getInArgument (String key) {
        return getInArgument (key,0);
    }

    /**
     * Get a parameter if the parameter name appears multiple times.
     * The index is zero-based.
     * Thus, the first time a parameter name appears, set the index to zero.
     * The second time a parameter name appears, set the index to 1.
     * Returns null unless the input is XML with a root element.
     *
     * @param name Parameter  name.
     * @param index Occurrence of the parameter.
     * @return java.lang.String Value of the parameter.
     */
    public String getInArgument (String name, int index) {
        if ((inIsXML) && (rootElement != null)) {
            NodeList nl = rootElement.getElementsByTagName(name);
            if (nl.getLength() != 0) {
                // An index past the last match gives null from item, so this method then returns
                // null.
                Node node = nl.item(index);
                if (node != null) {
                    return XMLUtil.getElementText(node);
                }
            }
        }
        return null;
    }



    /**
     * Get parameter names and value pairs into parameters args and values.
     *
     * @param    args Set of parameter names.
     * @param    values Set of values for each parameter.
     * @see      ServiceDOM#getArgValue (String, ArrayList, ArrayList)
     */
    public void getInArguments (ArrayList args, ArrayList values) {
        args.clear();;
        values.clear();
        if ((inIsXML) && (rootElement != null)) {
            // All child nodes are listed, including whitespace text nodes between elements, so
            // args may hold entries such as "#text".
            NodeList nl = rootElement.getChildNodes();
            int sz = nl.getLength();
            Node node;
            for (int i=0; i < sz; i++) {
                node = nl.item(i);
                args.add(node.getNodeName());
                values.add(XMLUtil.getElementText(node));
            }
        }
    }

    /**
     * Get parameter value according to parameter name key.  And return the value.
     *
     * @param  key Parameter  name.
     * @param  args Array of parameters.
     * @param  values Values of parameters.
     * @return java.lang.String Return value according to key.
     */
    public static String getArgValue (String key, ArrayList args, ArrayList values) {
        int nargs = args.size();
        if (nargs != values.size()) {
            throw new IllegalArgumentException ("Arguments args and values must have the same number of elements");
        }
        if (nargs == 0) {
            return null;
        }
        for (int i = 0; i < nargs; i++) {
            // The first match wins when a name repeats; a null key throws NullPointerException.
            if (key.equals((String)args.get(i))) {
                return (String) values.get(i);
            }
        }
        return null;
    }

    /**
     * Get XML Document.
     *
     * @return   Return value XML Document.
     */
    public Document getInXML() { return inIsXML ? inXML : null; }

    /**
     * Get Binary Buffer.
     *
     * @return   Return value bodyIn.
     */
    public byte[] getInBody()  { return !inIsXML  ? bodyIn : null; }

    /**
     * Add parameter names and value pairs into rootElement of XML document.
     *
     * @param argName Parameter name.
     * @param argValue Parameter value.
     */
    public void putOutArgument (String argName, String argValue) {
        // Once putOutBody has set the byte mode, XML arguments are refused; putOutXML switches the
        // mode back.
        if (!outIsXML) throw (new RuntimeException ("Cannoy use putOutArgument() after putOutBody()"));
        if (argName  == null) throw (new NullPointerException("Output argument name is null."));
        if (argValue == null) throw (new NullPointerException("Output argument value is null."));
        if (outXML == null) {
            outXML = new DocumentImpl();
            // The root is named Response when this object wraps an incoming message, otherwise
            // Request.
            if (response) {
                outXMLtop = outXML.createElement (responseRoot);
            } else {
                outXMLtop = outXML.createElement (requestRoot);
            }
            outXML.appendChild(outXMLtop);
        }
        Element element = outXML.createElement(argName);
        element.appendChild (outXML.createTextNode(argValue));
        outXMLtop.appendChild (element);
    }


    /**
     * Set up outXML and outXMLtop document as Document Element.
     *
     * @param document  Set up outXML and outXMLtop DOM element.
     */
    public void putOutXML (Document document) {
        outIsXML = true;
        outXML    = document;
        // A null document throws NullPointerException here.
        outXMLtop  = outXML.getDocumentElement();
    }


    /**
     * Put Body of Description document into the outgoing ServiceDOM.
     *
     * @param arry Body of Description doc.
     */
    public void putOutBody (byte [] arry) {
        outIsXML = false;
        bodyOut = arry;
    }

    /**
     * This function returns a DOM for the outgoing ServiceDOM.
     *
     * @return the outgoing Document, or null if the body is not XML
     */
    public Document getOutXML() {
        return outIsXML ? outXML : null;
    }

    /**
     * This function returns a byte[] for the outgoing BLOB ServiceDOM.
     *
     * @return byte[]
     */
    public byte[] getOutBody()  {
        return !outIsXML  ? bodyOut : null;
    }

    /**
     * This function creates a HTTP connection (socket), sends the outgoing HTTP request,
     * parse the incoming HTTP response into the following components:
     * statusCode: int
     * reasonPhrase:String
     * the XML document or byte body
     *
     * @return whether the HTTP status code is in the 2xx range.
     */
    public boolean sendRequest () throws
        org.xml.sax.SAXException, MalformedURLException,
        UnknownHostException, IOException {

        String url;
        String outXMLstring = null;
        if ((outIsXML)&&(outXML != null)) {
            outXMLstring = RemoteMessage.toLatin1(XMLUtil.mapOutputXML(outXML,null));
        }
        if (theServiceOperation != null) {
            IserviceProvider serviceProvider = theServiceOperation.getServiceProvider();
            theProvider = serviceProvider.getName();
            theProviderURL = serviceProvider.getURL();
            // Only the operation name is URL-encoded; the legacy path below adds theService and
            // theProvider unencoded.
            url = theProviderURL + "?" + "SERVICE" + "=" + URLEncoder.encode(theServiceOperation.getName());
        } else { //legacy path without a service operation
            if (theProviderURL == null) {
                theProviderURL = "http://localhost/sda/servlet/ServiceOperation";
            }
            url = theProviderURL;
            // theProvider starts as "", so a PROVIDER parameter is normally sent, possibly empty.
            if ((theService != null) || (theProvider != null)) {
                url += "?";
                if (theService != null) {
                    url += "SERVICE" + "=" + theService;
                }
                if (theProvider != null) {
                    if (theService != null) {
                        url += "&";
                    }
                    url += "PROVIDER" + "=" + theProvider;
                }
            }
        }

        String headers = null;
        StringBuffer allBytes = new StringBuffer();

        // On the first failure retry becomes true, the next pass sets mustretry to false, and a
        // second failure rethrows, so there are at most two attempts.
        boolean retry = false;     // set once an attempt has failed
        boolean mustretry = true;  // true while a second attempt is still allowed
        // Retry once if we were unable to either create the socket
        // or read in the http headers.
        // Reading the body of the response is not retried.
        do {
            if (retry) {
                mustretry = false;
            }
            try {
                // An existing connection is reused across requests to the same provider, so
                // hostAndPort keeps its value from the call that opened it.
                if (connection == null) {
                    //First, take apart the URL into host, port, path...
                    URL urlObject = new URL (url);
                    String host = urlObject.getHost();
                    hostAndPort = host;
                    int port = urlObject.getPort();
                    if (port != -1) { // -1, means no port was explicitly specified in URL
                        hostAndPort += (":" + port);
                    } else {
                        port = 80;
                    }
                    String file = urlObject.getFile(); // /servlet/MyServlet
                    //Second, create the socket and i/o streams...
                    connection = new Socket (host, port);
                    is  = new DataInputStream  (connection.getInputStream());
                    out = new DataOutputStream (connection.getOutputStream());
                }

                //now, construct the HTTP request and send it along
                SimpleDateFormat sdf = new SimpleDateFormat ("EEE, d MMM yyyy hh:mm:ss z");
                java.util.Date nowDate = new java.util.Date();
                sdf.setTimeZone (TimeZone.getTimeZone("GMT"));
                String dateString = sdf.format(nowDate);

                // getFile keeps the query string, so the request line carries the SERVICE or
                // PROVIDER parameters.
                URL urlObject = new URL (url);
                out.writeBytes ("POST "+ urlObject.getFile() +" HTTP/1.1"+"\r\n");
                out.writeBytes ("Host: " + hostAndPort +"\r\n");
                out.writeBytes ("Date: " + dateString  +"\r\n");
                if (outIsXML) {
                    if ((outXMLstring != null) && (outXMLstring.length() > 0)) {
                        out.writeBytes ("Content-Type: text/xml\r\n");
                        // One byte a char: toLatin1 left no char above 0xFF.
                        out.writeBytes ("Content-Length: " + outXMLstring.length()+"\r\n");
                        out.writeBytes ("\r\n");
                        out.writeBytes (outXMLstring);
                    } else { //  don't send a Content-Length argument; only an HTTP-Header
                        out.writeBytes ("\r\n");
                    }
                } else { //!outIsXML
                    out.writeBytes ("Content-Type: application/octet-stream\r\n");
                    if (bodyOut != null) {
                        out.writeBytes ("Content-Length: " + bodyOut.length +"\r\n");
                    }
                    out.writeBytes ("\r\n");
                    if (bodyOut != null) {
                        out.write (bodyOut);
                    } else {
                        out.writeBytes ("\r\n");
                    }
                }
                /////////////////////////// Retrieve Headers
                //These ServiceDOMs must be kept short, so byte-at-a-time is not too onerous
                // Stream contains HTTP header (response.StatusLine+response.Headers) & CRLF
                // then body (if any)
                StringBuffer buffer = new StringBuffer();
                int ibyte = 0;
                int buflen = 0;
                // Reads one byte at a time until the buffer ends in CRLF CRLF, the blank line that
                // closes the HTTP header block; a stream ending first throws, so the attempt can
                // be retried.
                do {
                    ibyte = is.read();
                    if (ibyte < 0) {
                        String msg = "No header recognized! buffer length= " + buffer.length();
                        Log.log (this, msg);
                        throw (new IOException (msg));
                    }
                    buffer.append((char)ibyte);
                    buflen = buffer.length();
                } while (
                    (buflen <= 3) ||
                    (!((buffer.charAt(buflen-4)=='\r')&&
                       (buffer.charAt(buflen-3)=='\n')&&
                       (buffer.charAt(buflen-2)=='\r')&&
                       (buffer.charAt(buflen-1)=='\n')
                       ))
                    );
                headers = buffer.toString();
            } catch (IOException ex) {
                retry = true;
                // Dropping the connection forces the next attempt to open a new socket and new
                // streams, because the old ones may be half-used.
                connection = null;
                if (!mustretry) {
                    Log.log (this,"ERROR: second time error - "+ex.toString());
                    throw ex;
                } else {
                    Log.log (this, "re-initialized the connection");
                } // if(!mustretry)
            } // catch(ex)

        } while (retry && mustretry); // loops again only after a failed first attempt

        //Parse the return status from 1st header line:
        StringTokenizer tokens = new StringTokenizer(headers,"\r\n"); // CRLF (\r\n) is the line delimiter for HTTP
        if (tokens.hasMoreTokens()) {
            String statusLine = tokens.nextToken();
            StringTokenizer st = new StringTokenizer(statusLine, " ");
            // The status line must hold at least two space-separated tokens, or nextToken throws
            // NoSuchElementException.
            st.nextToken(); // skip the first token,which gives the HTTP version
            statusCode  = Integer.parseInt (st.nextToken()); // 2nd token, which gives the return status
            reasonPhrase = st.hasMoreTokens() ? st.nextToken() : "";
            while (st.hasMoreTokens()) {
                reasonPhrase += (" " + st.nextToken());
            }
        }

        //Parse each of the remaining headers
        int    contLength  = 0;
        String contentTyp  = "";
        String line        = null;
        String nextLine    = null;
        // nextLine holds a header that the continuation scan read ahead, so it is handled on the
        // next pass rather than lost.
        while ((nextLine != null) || (tokens.hasMoreTokens())) {
            if (nextLine != null) {
                line = nextLine;
            } else {
                line = tokens.nextToken();
            }
            nextLine = null;
            while (tokens.hasMoreTokens()) { // if tokens has another string, then
                //deal with header lines that legally span multiple lines
                nextLine = tokens.nextToken();
                // A line starting with a space or tab is a folded header and is joined to the
                // previous line with no separator.
                if (nextLine.startsWith(" ") || nextLine.startsWith("\t")) { // This line is a continuation of previous line
                    line += nextLine;
                    nextLine = null;
                } else {
                    break;
                }
            }
            // The prefix includes one space, so "Content-Length:5" is not matched; the value is
            // parsed with no trim, so trailing spaces throw NumberFormatException.
            if (line.toLowerCase().startsWith (contentLength)) {
                contLength = Integer.parseInt (line.substring (contentLength.length()));
            }
            if (line.toLowerCase().startsWith (contentType)) {
                contentTyp = line.substring (contentType.length());
            }
        }

        //Now read in the body of the stream, if present
        if (contLength > 0) {
            if (contentTyp.split (";")[0].trim().equalsIgnoreCase ("text/xml")) {
                inIsXML = true;
                // Each byte is widened straight to a char, so only single-byte text survives; a
                // body shorter than contLength is kept as far as it got.
                for (int i=0; i < contLength; i++) {
                    int ibyte = is.read();
                    if (ibyte < 0) {
                        break;
                    }
                    allBytes.append((char)ibyte);
                }
                // Both branches parse the body the same way, so error responses (3xx and up) also
                // expose their fault document through getInArgument.
                if (statusCode < 300) {
                    inXML = XMLUtil.mapInputXML (allBytes.toString(), null) ;
                } else {
                    inXML = XMLUtil.mapInputXML (allBytes.toString(), null);
                }
                if (inXML != null) {
                    rootElement = inXML.getDocumentElement();
                }
            } else {
                ByteArrayOutputStream received = new ByteArrayOutputStream();
                inIsXML = false; // body is not of type text/xml
                for (int i=0; i < contLength; i++) {
                    int ibyte = is.read();
                    if (ibyte < 0) {
                        break;
                    }
                    received.write (ibyte);
                } // end for
                bodyIn = received.toByteArray();
            } // !XML doc type
        } // if contLength > 0

        // The status is parsed even when a body parse or a read fails, but only 200 to 299 counts
        // as success.
        return ((statusCode >= 200) && (statusCode < 300));
  }

    /**
     * Get the status code of the HTTP response.
     *
     * @return   Return the status code.
     */
    public int getStatusCode () {return   statusCode   ;}

    /**
     * Get the reason Phrase of the HTTP response.
     *
     * @return   String Return the reason Phrase according to status code.
     */
    public String getReasonPhrase() {return  reasonPhrase;}

    /**
     * These are a bunch of error messaging tools
     * <br>  return errmsg, or the reason phrase when it is absent.
     *
     * @return   String Error Message.
     */
    public String getErrMsg() {
        // An empty errmsg is treated like a missing one and falls back to the HTTP reason phrase.
        String errmsg = getInArgument ("errmsg");
        if ((errmsg == null) || (errmsg.equals (""))) {
            errmsg = reasonPhrase;
        }
        return errmsg;
    }

    /**
     * Get the runcode of an error response.
     *
     * @return   String the runcode, or "Maybe" when it is absent.
     */
    public String getRunCode() {
        String runcode = getInArgument ("runcode");
        if ((runcode == null) || (runcode.equals (""))) {
            runcode = "Maybe";
        }
        return runcode;
    }

    /**
     * Get the details of an error response.
     *
     * @return    String the details, or null.
     */
    public String getDetails() {
        return getInArgument ("details");
    }

    /**
     * Log Error message.
     *
     * @param    level Log level.
     * @param    category Log category.
     */
    public void logError (int level, int category) {
        String[] args = {"errmsg", "runcode", "details", "errarga"};
        StringBuffer allErrMsgs = new StringBuffer ("ERROR: "+ getStatusCode()+"  "+getReasonPhrase()+"\n");
        allErrMsgs.append (getErrMsg()+"\n");
        // Absent details append the text "null".
        allErrMsgs.append (getDetails()+"\n");
        Log.log (this, allErrMsgs.toString(), level, category);
    }


    /**
     * This function converts ServiceDOM into a String.
     *
     * @return Class ServiceDOM data structure in java.lang.String format.
     */
 public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("net.syralia.sda.service.ServiceDOM\r\n");
        sb.append("Input XML:\r\n");
        try {
            sb.append(XMLUtil.mapOutputXML(inXML, null)+"\r\n");
        } catch (org.xml.sax.SAXException ex) {
            sb.append ("ERROR: "+ ex);
        }
        sb.append("Output XML:\r\n");
        try {
            sb.append(XMLUtil.mapOutputXML(outXML, null)+"\r\n");
        } catch (org.xml.sax.SAXException ex) {
            sb.append ("ERROR: "+ ex);
        }
        return sb.toString();
    }

}
