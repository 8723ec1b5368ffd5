package net.syralia.util.net;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** A class to do simple HTTP get/post requests. Multiple requests can be 
  * made by resetting a variety of parameters. 
  * 
  * Cookies are supported.
  *
  * HttpClientRequest must be closed after use so the socket is closed, and
  * any HTTP KeepAlive connections are also closed. Remember to close
  * HttpClientRequest instances even if they are not used - if you simply
  * change URLs a (probably KeepAlive) connection will be open to the old URL.
  *
  * To use:
  *
  * call setParameter() to set any values
  * call setHeader() to set any headers to send
  * call addCookie() to add any cookies to send
  *
  * call either doGet() or doPost()
  *
  * call getResponse() to collect any response
  *
  * if you need to send another request with the same or similar parameters to
  * an existing URL, just change the values and call another doGet() or
  * doPost().
  *
  * if you need to send another request to the same server, but to a different
  * URL, call set URL to the new URL and following the instructions above.
  *
  * once you have finished, call close() to close all sockets and clean up.
  *
  * This class makes use of the HTTP connection keep alive model to ensure
  * that responses can be read before any subsequent requests. Any chunked
  * responses are read in their entirety before returning.
  */
public class HttpClientRequest {

    /* Constants
      */
    private final static boolean debug              = false;
    /**
     * Every socket from open() connects to this port on the URL's host; a port given in the URL is
     * not consulted.
     */
    private final static int HTTP_PORT             = 80;
    private final static int POST_REQUEST           = 0;
    private final static int GET_REQUEST            = 1;
    private final static String TRANSFER_HEADER     = "Transfer-Encoding";
    private final static String COOKIE_HEADER       = "Cookie"; 
    private final static String SET_COOKIE_HEADER   = "Set-Cookie";

    /* Class data
      */
    private URL             url;
    private Map             parameters;
    private Map             requestHeaders;
    private Map             responseHeaders;
    private List            cookies;
    /**
     * Null means no connection is open. doGet() and doPost() open it on demand, and later requests
     * reuse the same socket until close().
     */
    private Socket          socket = null;

    /** Create a new HttpClientRequest with the given URL.
      */
    public HttpClientRequest(URL url) {
        this.url = url;
        this.requestHeaders = new HashMap();
        this.parameters = new HashMap();
        this.cookies = new ArrayList();
    }

    /** Add a single parameter name/value pair to the set of parameters to be
      * included with the next get or post.
      */
    public void setParameter(String param, String value) {
        parameters.put(param, value);
    }

    /** Re-initialise the object with the given URL. The current socket is
      * not closed.
      */
    public void setURL(URL url) {
        // Fresh collections drop all parameters, the Cookie header and the cookies saved so far.
        // The socket stays connected to whatever host it was opened for.
        this.url = url;
        requestHeaders = new HashMap();
        parameters = new HashMap();
        cookies = new ArrayList();
    }

    /** Return the URL currently being used by this object (all post requests
      * will be made to this URL. 
      */
    public URL getURL() {
        return url;
    }
        
    /** Open the socket if it isn't already open. Throws an IOException if there
      * is a problem creating the socket.
      */
    public void open() throws IOException {
        if (socket == null) {
            // Connects only when no socket exists. After setURL() to another host, requests still
            // go to the old host until close() is called.
            socket = new Socket(url.getHost(), (url.getPort() == -1) ? HTTP_PORT : url.getPort());
        }
    }

    /** Close the socket if it is open.
      */
    public synchronized void close() throws IOException {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /** Do a default post. Useful for setting post parameters.
      */
    public void doPost() throws IOException {
        doPost(null, null);
    }

    /** Do a POST request. If the type is null, the parameter collection is
      * sent as the body with the standard application/x-www-form-urlencoded
      * type; otherwise the given post data is sent with the given type.
      */
    public void doPost(String postType, byte[] postData) throws IOException {
        if (socket == null) {
            open();
        }
        // The headers are read before returning so the next request finds the stream positioned at
        // the body. The body itself stays unread until getResponse().
        sendRequest(POST_REQUEST, url, parameters, postType, postData);
        getResponseHeaders();
    }

    /** Send the HTTP POST/GET request.
      */
    private void sendRequest(int type, URL url, Map parameters, String postType,
                byte[] postData) throws IOException {
        DataOutputStream dos = new DataOutputStream(
            new BufferedOutputStream(socket.getOutputStream()));

        // Create the bulk of the request
        StringBuffer parameterString = new StringBuffer();
        // Builds "name=value" pairs joined by '&' in HashMap order; {a=1, b=2} gives "a=1&b=2" or
        // "b=2&a=1". Names and values are written exactly as given, so callers must encode them.
        for (Iterator i = parameters.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry)i.next();
            parameterString.append(entry.getKey());
            parameterString.append("=");
            parameterString.append(entry.getValue());
            if (i.hasNext()) {
                parameterString.append("&");
            }
        }
        StringBuffer sb = new StringBuffer();

        // Write the GET or POST header
        if (type == POST_REQUEST) {
            sb.append("POST ");
        } else {
            sb.append("GET ");
        }
        String file = url.getFile();
        sb.append(file.length() > 0 ? file : "/");
        // GET carries the parameters in the query string. POST carries them in the body only when
        // postType is null.
        if ((type == GET_REQUEST) && (parameterString.length() > 0)) {
            sb.append("?");
            sb.append(parameterString);
        }
        sb.append(" HTTP/1.1");
        sb.append("\r\n");

        // Write the host header
        sb.append("Host: ");
        sb.append(url.getHost());

        // Write every request header, the cookie header included
        for (Iterator i = requestHeaders.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry)i.next();
            sb.append("\r\n" + entry.getKey() + ": " + entry.getValue());
        }

        // Write the content headers
        if (type == POST_REQUEST) {
            // Each header after Host starts with its own CRLF. The CRLF before the blank line
            // closes the last one.
            sb.append("\r\n");
            sb.append("Content-Type: ");
            if (postType != null) {
                sb.append(postType);
            } else {
                sb.append("application/x-www-form-urlencoded");
            }
            sb.append("\r\n");
            sb.append("Content-Length: ");
            if (postType != null) {
                // When postType is set, postData must be non-null; its length is the byte count
                // sent.
                sb.append(postData.length);
            } else {
                // This is a character count. It matches the bytes written below only while every
                // parameter character encodes to a single byte.
                sb.append(parameterString.length());
            }
        }                
        sb.append("\r\n");

        // Write the blank line between header and body, if appropriate.
        sb.append("\r\n");
        // writeBytes() keeps only the low byte of each char, so the request line and headers must
        // be single-byte text.
        dos.writeBytes(sb.toString());

        // Write the post data, if this is a post
        if (type == POST_REQUEST) {
            if (postType != null) {
                dos.write(postData, 0, postData.length);
            } else {
                dos.write(parameterString.toString().getBytes(), 0, 
                    parameterString.length());
            }
        }
        // The BufferedOutputStream may still hold the request. Without this flush, the header read
        // that follows could block waiting for a reply to nothing.
        dos.flush();
    }

    /** Do a GET request with the given parameters. 
      */
    public void doGet() throws IOException {
        if (socket == null) {
            open();
        }
        sendRequest(GET_REQUEST, url, parameters, null, null);
        getResponseHeaders();
    }

    /** Read the response headers.
      *
      * @throws  IOException when a connection error is detected.
      */
    private void getResponseHeaders() throws IOException {
        // Reads one byte at a time so nothing past the blank line is consumed. The body remains on
        // the stream for getResponse().
        String headerString = "";
        while (true) {
            int c = -1;
            c = getInputStream().read();
            // The connection ended before the blank line that closes the headers.
            if (c == -1) {
                String error = "Read error - could not get header.";
                throw new IOException(error);
            }
            headerString += (char)c;
            if (headerString.endsWith("\r\n\r\n")) {
                break;
            }
        }
        StringReader headerStringReader = new StringReader(headerString);
        BufferedReader headerReader = new BufferedReader(headerStringReader);
        String status = headerReader.readLine();
        // Only the protocol prefix is checked. The status code is not, so error responses are
        // handled like successful ones.
        if (!status.startsWith("HTTP/1.")) {
            throw new IOException();
        }
        // Each response replaces the previous header map.
        responseHeaders = extractResponseHeaders(headerReader);

        // deal with cookies
        String cookieValue = (String)responseHeaders.get(SET_COOKIE_HEADER);
        if (cookieValue != null) {
            int cutOff = cookieValue.indexOf(';');
            if (cutOff >= 0) {
                cookieValue = cookieValue.substring(0, cutOff);
            }
            // A value with no '=' makes split -1, and substring(0, -1) throws
            // StringIndexOutOfBoundsException.
            int split = cookieValue.indexOf('=');
            String name = cookieValue.substring(0, split);
            String value = cookieValue.substring(split + 1, cookieValue.length());
            cookies.add(new HttpClientCookie(name, value));
        }
    }

    /** Read the HTTP response headers from the given BufferedReader into a 
      * Map of String objects keyed by String objects.
      *
      * @throws  IOException when a connection error is detected.
      */
    private Map extractResponseHeaders(BufferedReader br) throws IOException {
        Map map = new HashMap();
        while (true) {
            String line = br.readLine();
            // The header text always ends with a blank line, so this exit is always reached.
            if (line.length() == 0) {
                break;
            }
            int colonPosition = line.indexOf(':');
            String name = line.substring(0, colonPosition);
            // Assumes exactly one space after the colon: "Content-Length: 12" gives "12". A
            // repeated name keeps its last value. Keys are case-sensitive, so later lookups need
            // the exact spelling.
            String value = line.substring(colonPosition + 2);
            map.put(name, value);
        }
        return map;
    }

    
    /** Retrieve the previous response.
      */
    public byte[] getResponse() throws IOException {
        // Must follow each doGet()/doPost() and precede the next request; unread body bytes would
        // otherwise be parsed as the next headers. Before any request, responseHeaders is null.
        String teValue = (String)(responseHeaders.get(TRANSFER_HEADER));
        if ("chunked".equals(teValue)) {
            return getChunkedResponse();
        } else {
            return getStandardResponse();
        }          
    }

    /** Read all chunks from the stream until a zero-length chunk is found.
      */
    private byte[] getChunkedResponse() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Sizes are hexadecimal: "1a" is 26 bytes. A size of 0 ends the body.
        int chunkSize = getChunkSize();
        while (chunkSize > 0) {
            readInput(chunkSize, baos);
            // read the chunk-ending \r\n that follows the actual chunk
            readInput(2, new byte[2]);
            chunkSize = getChunkSize();
        }
        // read any trailer lines and the empty line that ends the body
        String trailer = "\r\n";
        while (!trailer.endsWith("\r\n\r\n")) {
            int c = getInputStream().read();
            if (c == -1) {
                break;
            }
            trailer += (char)c;
        }
        byte[] content = baos.toByteArray();
        return content;
    }
    
    /** Read the next chunk size from the stream. Note that this method 
      * returns the chunk size BEFORE the previous chunk is removed - the 
      * previous chunk and its ending \r\n must be read before the next chunk
      * size can be read.
      */
    private int getChunkSize() throws IOException {
        String chunkSizeString = "";
        while (true) {
            int c = -1;
            c = getInputStream().read();
            if (c == -1) {
                String error = "Read error - could not get chunk size.";
                throw new IOException(error);
            }
            chunkSizeString += (char)c;
            if (chunkSizeString.endsWith("\r\n")) {
                break;
            }
        }
        // trim() drops the CRLF; an empty line counts as size 0.
        chunkSizeString = chunkSizeString.trim();
        int result = 0;
        if (chunkSizeString.length() > 0) {
            try {
                result = Integer.parseInt(chunkSizeString, 16);
            } catch (NumberFormatException e) {
                throw new IOException("Couldn't parse chunk size of " +
                    chunkSizeString + ": Number format exception " + e.getMessage());
            }
        }
        return result;
    }

    /** Read the standard response - a block of data preceded by a 
      * Content-Length header.
      * 
      * @throws IOException if there is a problem reading from the socket, or 
      * if the Content-Length header is missing.
      */
    private byte[] getStandardResponse() throws IOException {
        String clValue = (String)(responseHeaders.get("Content-Length"));
        if (clValue == null) {
            throw new IOException("Content-Length header is missing.");
        }
        int contentLength;
        try {
            contentLength = Integer.parseInt(clValue.trim());
        } catch (NumberFormatException e) {
            throw new IOException("Couldn't parse content length of " + 
                clValue + ": Number format exception " + e.getMessage());
        }
        if (contentLength < 0) {
            throw new IOException("Invalid content length of " + clValue);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        readInput(contentLength, baos);
        return baos.toByteArray();
    }

    /** Read up to the given number of bytes from the URL connection into the
      * output stream, stopping early at the end of the stream.
      */
    private void readInput(int len, ByteArrayOutputStream out) throws IOException {
        InputStream is = getInputStream();
        // Reads in blocks of at most 8192 bytes: 20000 bytes arrive as 8192, 8192 and 3616. A
        // length of 0 reads nothing, and an early end of stream returns fewer bytes without error.
        byte[] buffer = new byte[Math.min(len, 8192)];
        int remaining = len;
        while (remaining > 0) {
            int n = is.read(buffer, 0, Math.min(remaining, buffer.length));
            if (n == -1) {
                break;
            }
            out.write(buffer, 0, n);
            remaining -= n;
        }
    }

    /** Read the given number of bytes into the buffer from the URL connection.
      * 
      * @throws   IOException    when there is an error connecting network socket.
      */
    private void readInput(int len, byte[] buffer) throws IOException {
        InputStream is = getInputStream();
        // a single read may return fewer bytes than requested
        int offset = 0;
        while (offset < len) {
            // Stops quietly at end of stream, leaving the rest of the buffer untouched.
            int n = is.read(buffer, offset, len - offset);
            if (n == -1) {
                break;
            }
            offset += n;
        }
    }

    /** Return the current socket InputStream, opening the socket if necessary.
      */
    private InputStream getInputStream() throws IOException {
        if (socket == null) {
            open();
        }
        return socket.getInputStream();
    }

    /** Adds the given header/value pair to the set of request headers to send 
      * with future requests. NOTE: any property set with this method is set
      * permanently until it is updated.
      */
    public void setHeader(String name, String value) {
        requestHeaders.put(name, value);
    }

    /** Retrieves a list of the cookies that have been saved so far. 
      */
    public HttpClientCookie[] getCookies() {
        // Returns a new array, so callers cannot change the saved list.
        HttpClientCookie[] result = new HttpClientCookie[cookies.size()];
        for (int i = 0; i < cookies.size(); i++) {
            result[i] = (HttpClientCookie)cookies.get(i);
        }
        return result;
    }

    /** Set a cookie for future requests.
      */
    public void addCookie(HttpClientCookie cookie) {
        // Each call appends to the single Cookie header, so all added cookies are sent.
        String existing = (String)requestHeaders.get(COOKIE_HEADER);
        String pair = cookie.getName() + '=' + cookie.getValue();
        requestHeaders.put(COOKIE_HEADER, existing == null ? pair : existing + "; " + pair);
    }
}
