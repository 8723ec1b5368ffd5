package net.syralia.edp.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;

import net.syralia.edp.common.ConnectionControlConstants;
import net.syralia.edp.common.ConnectionReportMessage;
import net.syralia.edp.common.VersionConstants;
import net.syralia.edp.common.message.AbstractIncomingMessageEnd;
import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.edp.common.message.OutgoingMessageReceiver;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.util.lang.ByteUtil;
import net.syralia.util.log.Log;
import net.syralia.util.net.IPAddress;

/**
 * Facility to provide Connection Control services to EDP.
 * May send and receive messages and uses some other faculty (as yet to be defined)
 * to indicate successful or unsuccessful transfer of those messages.
 * <p> <b> Class Notes</b> <br>
 * MT Unsafe
 */
public class ConnectionControl extends AbstractIncomingMessageEnd implements Facility {

    /** The Server Side version constants. */
    private static final VersionConstants VC = new VersionConstants();
    /** The ConnectionControl constants for bytes in messages. */
    private static final ConnectionControlConstants CCC = new ConnectionControlConstants();
    /**
     * A RedirectReportListener that is notified when redirect reports arrive.
     */
    private RedirectReportListener rrListener= null;
    /**
     * A ConnectionReportListener that is notified when connection reports arrive.
     */
    private ConnectionReportListener crListener = null;
    /** The version that has been set using setVersion. */
    private int version;
    /** Boolean recording if setVersion has yet been called. */
    private boolean versionOk = false;
    /**
     * Optional identifier for remote device to which this facility has been sent.
     */
    private DeviceIdentifier deviceID;

    /**
     * Creates a ConnectionControl facility without message receiver.
     * Warning ... nothing sent from this facility will go anywhere.
     */
    public ConnectionControl() {
        this(null);
    }

    /**
     * Creates a ConnectionControl facility with the given
     * <code>OutgoingMessageReceiver</code>
     * which may be <code>null</code>.
     * @param receiver a Outgoing message receiver.
     *  This may be <code>null</code>, as it will be ignored
     *  until a non-<code>null</code> value is set via the
     *  <code>setOutgoingMessageReceiver</code> method declared in
     *  <code>MessageEnd</code>,
     *  implemented in <code>AbstractMessageEnd</code> and
     *  inherited from there.
     */
    public ConnectionControl(OutgoingMessageReceiver receiver) {
        super(receiver);
        rrListener = null;
        crListener = null;
        versionOk = false;
    }

    /**
     * Method to set the DeviceID.
     * This, if present, may be used for error logging.
     * @param deviceId The DeviceIdentifier
     */
    public void setDeviceID(DeviceIdentifier deviceId) {
        deviceID = deviceId;
    }

    /**
     * Allows the setting of a <code>RedirectReportListener</code> which is notified
     * when redirect reports reach the server end. These messages are generated
     * if the client end fails to connect to the destinations that have been
     * supplied.
     * @param rrListener A RedirectReportListener.
     */
    public void setRedirectReportListener(RedirectReportListener rrListener) {
        this.rrListener = rrListener;
    }

    /**
     * Allows the setting of a <code>ConnectionReportListener</code>
     * which is notified
     * when connection reports reach the server end. These messages
     * are generated if the client end connects to the destinations
     * that have been
     * supplied.
     * @param crListener A ConnectionReportListener.
     */
    public void setConnectionReportListener(ConnectionReportListener crListener) {
        this.crListener = crListener;
    }

    /**
     * If redirect messages are to be supported
     * protocol version need to be set.
     * @param ver The protocol version tha affects the structure of redirect messages.
     */
    public void setVersion(int ver) {
        versionOk = true;
        this.version = ver;
    }
    
    /**
     * Sends a disconnect message to the device.
     */
    public void sendDisconnect() {
        byte[] dis = new byte[1];
        dis[0] = ConnectionControlConstants.OPCODE_DISCONNECT;
        Message msg = new MessageImpl(dis);
        sendOutgoingMessage(msg);
    }
    
    /**
     * Sets the Default SDA with given IP address and name.
     * @param address The destination IP address to be used to address the SDA.
     * @param name The name to be used within any host header fields.
     */
    public void setDefaultSDA(byte[] address, String name) {
        sendOutgoingMessage(
            createSetSDAMessage(ConnectionControlConstants.OPCODE_SET_DEFAULT_SDA, address, name));
    }

    /**
     * Sets the Preferred SDA with given IP address and name.
     * Messages are sent to the default SDA.
     * @param address The destination IP address to be used to address the SDA.
     * @param name The name to be used within any host header fields.
     */
    public void setPreferredSDA(byte[] address, String name) {
        sendOutgoingMessage(
            createSetSDAMessage(ConnectionControlConstants.OPCODE_SET_PREFERRED_SDA, address, name));
    }

    /**
     * Send a redirect control message with the given list of destinations.
     * @param destinations A List of java.net.URLs.
     */
    public void sendRedirect(List destinations) {
 
        // Throws IllegalStateException until setVersion has been called, before anything is sent.
        validateVersion();
        sendRedirectDestination(destinations);
    }

    public boolean isMPschema() {
        return false;
    }


    private void sendRedirectDestination(List destinations) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(ConnectionControlConstants.OPCODE_REDIRECT_TO_SDA);
        // The count has to fit in one byte. The URL length has to fit in URL_LEN_LENGTH bytes, and
        // the check caps it at 65535.
        if (destinations.size() > 255) {
            throw new IllegalArgumentException("Can only redirect to 255 destinations.");
        }
        baos.write((byte) destinations.size());
        // Each destination is written as its length, then its bytes in the platform default
        // charset, directly after the opcode and count bytes. The order of the list is kept.
        for (Iterator iter = destinations.iterator(); iter.hasNext();) {
            URL destination = (URL) iter.next();
            String destStr = destination.toString();
            byte[] destBytes = destStr.getBytes();
            int length = destBytes.length;
            if (length > 65535) {
                throw new IllegalArgumentException("URL can only be 65535 bytes.");
            }
            ByteUtil.writeMultiByte(baos, ConnectionControlConstants.URL_LEN_LENGTH, length);
            try {
                baos.write(destBytes);
            } catch (IOException e) {
                // Silently ignored.
            }
        };
        byte[] redirectDestMsg =  baos.toByteArray();
        sendOutgoingMessage(new MessageImpl(redirectDestMsg));
        
    }

    /**
     * Sends and acts acccording to the given redirect information.
     * Note that this may not really do anything much, probably sending a
     * redirect message to the client, unless the destinations
     * are such that an immediate redirection seems sensible, ie.
     * an IP address that is statically set.
     * NOTE: as yet, the use cases for this, and the constraints
     * on the supplied arguments are not clear. This method
     * will, as a consequence, be altered as the necessity arrives.
     * @param destinations A List of at least 1 orn most 2 java.net.URLs.
     */
    private void sendRedirectPreDestination(List destinations) {
        IPAddress ip = null;
        URL redirectURL = null;
        String host;
        // Older peers take one address plus a host name. With one URL it must be a host name, and
        // its address is looked up by DNS. With two or more, the first must be a host name and the
        // second an IP literal, and any further ones are ignored. Paths and queries are not sent.
        switch (destinations.size()) {
            case 0 :
                throw new IllegalArgumentException(
                    "Redirect list should preferrably have 2 destinations for "
                        + "pre-destination compatibility. "
                        + "1 with a host name "
                        + "and more than 2 are acceptable too.");
            case 1 :
                redirectURL = (URL) destinations.get(0);
                host = redirectURL.getHost();
                if (isIPAddress(host)) {
                    throw new IllegalArgumentException(
                        "If redirect list only has 1 destination, "
                            + "for pre-destination compatibility, it should be "
                            + "a host name not an IP address.");
                }
                try {
                    InetAddress addr = InetAddress.getByName(host);
                    ip = new IPAddress(addr.getAddress());
                } catch (UnknownHostException e) {
                    throw new IllegalArgumentException(
                        "If redirect list only has 1 destination, "
                            + "for pre-destination compatibility, "
                            + "we must be able to look up the IP address "
                            + "from the host name.");
                }
                if (hasFilePart(redirectURL)) {
                    Log.log(
                        this,
                        "File part (path or query) will be ommitted "
                            + "in redirect to pre-destination peer.",
                        4,
                        8708);
                }
                break;
            default :
                if (destinations.size() != 2) {
                    Log.log(
                        this,
                        "Redirect list has more than 2 destinations; "
                            + "ignoring others for pre-destination compatibility.",
                        4,
                        8708);
                }
                redirectURL = (URL) destinations.get(0);
                host = redirectURL.getHost();
                if (isIPAddress(host)) {
                    throw new IllegalArgumentException(
                        "For pre-destination compatibility, "
                            + "the first destination should be "
                            + "a host name not an IP address.");
                }
                URL url2 = (URL) destinations.get(1);
                String host2 = url2.getHost();
                if (!isIPAddress(host2)) {
                    throw new IllegalArgumentException(
                        "For pre-destination compatibility, "
                            + "the second destination should be "
                            + "an IP address not a host name.");
                }
                if (hasFilePart(redirectURL) || hasFilePart(url2)) {
                    Log.log(
                        this,
                        "File part (path or query) will be ommitted "
                            + "in redirect to pre-destination peer.",
                        4,
                        8708);
                }
                ip = new IPAddress(host2);
                break;
        }
        sendRedirectPreDestination(ip, host);
    }

    /**
     * Send a Redirect facility SET_SDA command using the
     * given IP address and host name.
     * @param destination An ip address for forcing the SDA to use.
     * @param hostname A host name for filling in the host header field with.
     */
    private void sendRedirectPreDestination(IPAddress destination, String hostname) {
        sendOutgoingMessage(
            createSetSDAMessage(
                ConnectionControlConstants.OPCODE_REDIRECT_TO_SDA,
                destination.getBytes(),
                hostname));
    }


    /**
     * Create a message as needed for SDA setting.
     * @param opcode The opcode of the message.
     * @param address The ip address to set.
     * @param hostname The hostname to set in the host header field.
     * @return A message to send to the peer.
     */
    private Message createSetSDAMessage(byte opcode, byte[] address, String hostname) {
        // Layout: the opcode, then exactly 4 address bytes, then the host name bytes with no
        // length field or terminator. The receiver has to take the name from the remaining length.
        // For the name "sda" the message is 8 bytes. An address shorter than 4 bytes makes
        // arraycopy throw.
        byte[] name = hostname.getBytes();
        byte[] msg = new byte[1 + 4 + name.length];
        msg[0] = opcode;
        System.arraycopy(address, 0, msg, 1, 4);
        System.arraycopy(
            name,
            0,
            msg,
            (1 + 4),
            name.length);
        return new MessageImpl(msg);
    }

    /**
     * Process off redirection reports passed on by lower layers.
     * Distinct messages received are packaged
     * into Message objects which are then handed to registered listeners.
     * @param message A correctly encoded message.
     */
    public void processIncomingMessage(Message message) {
        byte[] m = message.getData();
        
        // An empty message has no opcode. It is logged and dropped.
        if (m.length < 1) {
            Log.log(this, "No opcode in received message.", 4, 8708);
            return;
        }
        
        byte opCode = m[0];
        switch (opCode) {
            case ConnectionControlConstants.OPCODE_REDIRECT_REPORT 		:
                handleRedirectReport(m);
                break;
            case ConnectionControlConstants.OPCODE_CONNECTION_REPORT	:
                handleConnectionReport(m);
                break;
            default									:
                Log.log(
                    this,
                    "Received message with unexpected opcode " + opCode + ".",
                    4,
                    8708);
                return;
        }
    }

    private void handleRedirectReport(byte[] m) {
        // Redirect reports are refused with IllegalStateException until setVersion has been
        // called.
        validateVersion();
        handleRedirectReportDestination(m);
    }

    private void handleRedirectReportPreDestination(byte[] m) {
        Log.log(
        this,
        "Received redirect report.",
        1,
        8260);
            
       if (m[ConnectionControlConstants.REPORT_CODE_INDEX] ==
                ConnectionControlConstants.RC_UNSPECIFIED_ERROR) {
                byte err_msg_len = m[ConnectionControlConstants.MSG_LENGTH_INDEX];
                String err_msg =
                    new String(m, ConnectionControlConstants.REPORT_MSG_INDEX, err_msg_len);
                int rest_index = ConnectionControlConstants.REPORT_MSG_INDEX + err_msg_len;
                byte [] allRawBytes = m;
                byte [] ipAddrBytes = new byte[4];
                System.arraycopy(allRawBytes, rest_index, ipAddrBytes, 0, 4);
                IPAddress remote = new IPAddress(ipAddrBytes);
                rest_index += 4;
                String hostheader = new String(allRawBytes, rest_index, allRawBytes.length - rest_index);
                Log.log(
                    this,
                    "Received redirect report with unspecified error \"" 
                        + err_msg 
                        + "\" after trying to redirect to " 
                        + remote 
                        + "/"
                        + hostheader 
                        + ".",
                    4,
                    8708);
            }
            if (rrListener != null) {
                rrListener.redirectReportArrived();
            }

            
        
    }

    private void handleRedirectReportDestination(byte[] m) {
        Log.log(
        this, 
        "Received redirect report.", 
        1, 
        8260);
            
     
       // A one-byte report, or any report code other than unspecified error, only notifies the
       // listener. Reports rejected as bad return before the listener is called.
       if (m.length > 1 && m[ConnectionControlConstants.REPORT_CODE_INDEX] ==
                ConnectionControlConstants.RC_UNSPECIFIED_ERROR) { 
                if (m.length < 3) {
                    Log.log(this, "Bad redirect report message received.", 4, 8708);
                    return;
                }
                // The length byte is read unsigned, so 0xC8 means 200, not -56.
                int err_msg_len = m[ConnectionControlConstants.MSG_LENGTH_INDEX] & 0xFF;
                // The minimum length counts the three header bytes, the message text and two bytes
                // of URL length.
                if (m.length < 3 + err_msg_len + 2) {
                    Log.log(this, "Bad redirect report message received.", 4, 8708);
                    return;
                }
                String err_msg =
                    new String(
                        m,
                        ConnectionControlConstants.REPORT_MSG_INDEX,
                        err_msg_len);
                int nextIndex = ConnectionControlConstants.REPORT_MSG_INDEX + err_msg_len;
                int urlLength =
                    ByteUtil.getMultiByte(m, nextIndex, ConnectionControlConstants.URL_LEN_LENGTH);
                nextIndex += ConnectionControlConstants.URL_LEN_LENGTH;
                // A URL length larger than the bytes that remain is rejected. This keeps the
                // String constructor inside the array.
                if (urlLength > m.length - nextIndex) {
                    Log.log(this, "Bad redirect report message received.", 4, 8708);
                    return;
                }
                String url =
                    new String(
                        m,
                        nextIndex,
                        urlLength);
                // The parsed URL is not used. A malformed URL is still logged as raw text.
                try {
                    URL parsedurl = new URL(url);
                } catch (MalformedURLException e1) {
                    // ignore, but make sure we understand this byte array...
                }
                Log.log(
                    this,
                    "Received redirect report with unspecified error \"" 
                        + err_msg 
                        + "\" after trying to redirect to " 
                        + url 
                        + ".",
                    4,
                    8708);
            }
            if (rrListener != null) {
                rrListener.redirectReportArrived();
            }

            
        
    }

    /**
     * Handles connection report messages.
     * accompanied by the message itself.
     * @param m the bytes that make up the Connection Report.
     */
    private void handleConnectionReport(byte[] m) {
        ConnectionReportMessage crm;
        try {
            // Uses the version as set, which is 0 if setVersion was never called. A report that
            // cannot be parsed is logged and reaches no listener.
            crm = new ConnectionReportMessage(this.version, m, ConnectionControlConstants.CONNECTION_REPORT_INDEX);
        } catch (IllegalArgumentException e) {
            Log.log(
                this,
                "Bad connection report message received: " + e.getMessage() + ".",
                4,
                8708);
            return;
        }
        if (crListener != null) {
            crListener.connectionReportArrived(crm);
        }
        Log.log(
            this,
            "Connection report message received: " + crm + ".",
            1,
            8708);
        
    }

    
    private boolean isIPAddress(String host) {
        try {
            // A host counts as an IP address only if the IPAddress constructor accepts it.
            // IllegalArgumentException is the only rejection caught.
            new IPAddress(host);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private boolean hasFilePart(URL redirectURL) {
        String path = redirectURL.getFile();
        return (path == null || path.length() == 0) ? false : true;
    }

    private void validateVersion() throws IllegalStateException {
        if (!versionOk) {
            throw new IllegalStateException(
                "Must be supplied with version.");
        }
    }

}
