/*
 * Sits between a lower message layer (omr) and an upper IncomingMessageReceiver (imr), framing
 * each outgoing payload behind an opcode and dispatching incoming frames by their opcode. Incoming
 * device-type, destination and init-done frames fill a DiscoveryInformation and notify the
 * DiscoveryListener. Payload frames have the opcode stripped and go up to imr, but only once a
 * device type has been received. Every non-payload frame must carry the same "secure" parameter as
 * the first one seen, and a mismatch sends a violation message down through omr. start must run
 * after both receivers are set.
 */
package net.syralia.edp.server;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import net.syralia.edp.common.DiscoveryConstants;
import net.syralia.edp.common.VersionConstants;
import net.syralia.edp.common.message.IncomingMessageReceiver;
import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.MessageBridge;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.edp.common.message.MessageSender;
import net.syralia.edp.common.message.OutgoingMessageReceiver;
import net.syralia.edp.common.message.ReceiverVisitor;
import net.syralia.edp.common.security.SecurityConstants;
import net.syralia.util.lang.ByteUtil;
import net.syralia.util.log.Log;

public class Discovery implements MessageBridge, MessageSender {
    private static final DiscoveryConstants DC = new DiscoveryConstants();
    private static final SecurityConstants SC = new SecurityConstants();
	private IncomingMessageReceiver imr;
	private OutgoingMessageReceiver omr;
	private boolean started;
    private DiscoveryListener listener;
    private DiscoveryInformation di;
    /**
     * Holds -1 until the first non-payload incoming frame fixes it to that frame's secure value;
     * getSchema and getUsedSchema both expose it cast to byte.
     */
    private int schema;
	
	public Discovery() {
        this(null, null);
	}

	public Discovery(IncomingMessageReceiver in) {
        this(in, null);
	}

    public Discovery(OutgoingMessageReceiver out) {
        this(null, out);
	}
	
    /**
     * Either receiver may be null here, but start throws unless both have been set by the time it
     * runs.
     */
    public Discovery(IncomingMessageReceiver in, OutgoingMessageReceiver out) {
        imr = in;
        omr = out;
		started = false;
        listener = null;
        di = new DiscoveryInformation();
        schema = -1;
	}
	
    public void setDiscoveryListener(DiscoveryListener listener) {
        this.listener = listener;
    }
	
	public void setOutgoingMessageReceiver(OutgoingMessageReceiver out) {
		omr = out;
	}
	
	public void setIncomingMessageReceiver(IncomingMessageReceiver in) {
		imr = in;
	}
	
	/**
	 * Negative lengths and lengths over 65534 are logged and the message is dropped. Otherwise the
	 * payload is copied behind OPCODE_PAYLOAD into a buffer OPCODE_LENGTH bytes longer, so a
	 * 100-byte payload becomes a frame of 100 + OPCODE_LENGTH bytes that carries the original
	 * message's parameters.
	 */
	public void receiveOutgoingMessage(Message msg) {
		int length = msg.getLength();
		if(length > 65534 ||
            length < 0) {
			
            Log.log(this, "Error: length is " + length, 8, 8708);
            //delete this message
		}
        else {
            byte[] data = msg.getData();
            byte[] newData = new byte[length + DiscoveryConstants.OPCODE_LENGTH];
            newData[DiscoveryConstants.INDEX_OPCODE] = DiscoveryConstants.OPCODE_PAYLOAD;
            System.arraycopy(data, 0, newData, DiscoveryConstants.INDEX_DATA, length);
            Message m = new MessageImpl(newData);
            m.setAllParameters(msg);
            omr.receiveOutgoingMessage(m);
        }
	}
	
	public void receiveIncomingMessage(Message msg) {
        //extract opcode
        //if error, log and stop message

        byte[] data = msg.getData();
        // A frame too short to hold the opcode is logged and ignored.
        if(data.length < DiscoveryConstants.INDEX_OPCODE + DiscoveryConstants.OPCODE_LENGTH) {
            Log.log(this, "No discovery opcode in received message.", 4, 8708);
            return;
        }

        byte opcode = data[DiscoveryConstants.INDEX_OPCODE];

            // every message except a native payload must use the same security schema
            if(opcode != DiscoveryConstants.OPCODE_PAYLOAD) {
                // A missing secure parameter counts as 0. For example, a device-type frame with
                // secure 1 fixes the schema at 1; a later init-done frame without the parameter
                // reads 0, differs, and triggers sendViolation, and that frame is not handled
                // further.
                Byte _isSecure = (Byte)msg.getParameter("secure");
                byte isSecure =(_isSecure == null)?0:_isSecure.byteValue();

                if(schema == -1) schema = isSecure;
                if(isSecure != schema) {
                    Log.log(this, "Incoming Discovery messages have different security schemas.", 2, 8196);
                    sendViolation();
                    return;
                }
            }

            switch(opcode) {
                case DiscoveryConstants.OPCODE_DESTINATION:
                    // Destination frames are acted on only when the version set through
                    // setProtocolVersion equals VERSION_FIRST; in every other case they are
                    // dropped without a log entry, and _version is 0 until it is set.
                    if(getProtocolVersion() == VersionConstants.VERSION_FIRST)
                    {
                        handleDestination(data);
                    }
                    break;
                    
                case DiscoveryConstants.OPCODE_DEVICE_TYPE:
                    handleDeviceType(data);
                    break;
                
                case DiscoveryConstants.OPCODE_INIT_DONE:
                    handleInitDone(data);
                    break;
                    
                case DiscoveryConstants.OPCODE_PAYLOAD:
                    handlePayload(data, msg.getAllParameters());
                    break;
    
                default:
                    Log.log(this, "Received unexpected opcode " + opcode, 4, 8708);
                    break;
            }
    }

    /**
     * Throws instead of forwarding while no device type is recorded, so a device-type frame must
     * come before any payload. The opcode bytes are cut off, and the rest goes to imr together
     * with the original parameters.
     */
    private void handlePayload(byte[] data, HashMap params) {
        if(di.getDeviceType() == null) {
            throw new RuntimeException("Received a payload message before discovery was initialized.");
        }
        else 
        {
            int newLength = data.length - DiscoveryConstants.OPCODE_LENGTH;
            byte[] newData = new byte[newLength];
            System.arraycopy(data, DiscoveryConstants.INDEX_DATA, newData, 0, newLength);
            Message m = new MessageImpl(newData);
            m.setAllParameters(params);
            imr.receiveIncomingMessage(m);
        }
    }
	
    private void handleDestination(byte[] data) {
        if(!hasField(data)) {
            Log.log(this, "Received malformed destination message.", 4, 8708);
            return;
        }
        // The length is read through the DiscoveryConstants indices, and that many following bytes
        // are decoded with the platform default charset.
        int length = ByteUtil.getMultiByte(data, DiscoveryConstants.INDEX_DESTINATION_URL_LEN, DiscoveryConstants.DESTINATION_URL_LEN_LENGTH);
        String sURL = new String(data, DiscoveryConstants.INDEX_DESTINATION_URL, length);

		try {
			// A string that does not parse as a URL is logged and leaves both the stored
			// destination and the listener untouched.
			URL d = new URL(sURL);
            di.setDestination(d);
            Log.log(this, "Received destination: " + d, 1, 8260);      
		}
		catch(MalformedURLException e) {
			Log.log(this, "Received bad destination: " + sURL + " - " + e.getMessage(), 4, 8708);
			return;
		}

        if(listener != null) {
            listener.discoveryDestination(di);
        }
	}

    private void handleDeviceType(byte[] data) 
    {
        Log.log(this, "Received device type.", 1, 8260);
      
        if(!hasField(data)) {
            Log.log(this, "Received malformed device type message.", 4, 8708);
            return;
        }
        int length = ByteUtil.getMultiByte(data, DiscoveryConstants.INDEX_DEVICE_TYPE_URI_LEN, DiscoveryConstants.DEVICE_TYPE_URI_LEN_LENGTH);
        // The string is stored without any check on its form, and no listener is told until an
        // init-done frame arrives.
        String str = new String(data, DiscoveryConstants.INDEX_DEVICE_TYPE_URI, length);

        di.setDeviceType(str);
    }

    /**
     * Reads a two-byte length at offset 1 and accepts it only if at least that many bytes follow
     * the first three; for example, a 10-byte frame passes with length 7 and fails with length 8.
     */
    private static boolean hasField(byte[] data) {
        if(data.length < 1 + 2) {
            return false;
        }
        int length = ByteUtil.getMultiByte(data, 1, 2);
        return length >= 0 && length <= data.length - (1 + 2);
    }
	
	/**
	 * Hands the accumulated information to the listener; the bytes of this frame are not read.
	 */
	private void handleInitDone(byte[] data) 
    {
        if (listener != null) {
            listener.discoveryDone(di);
        }
	}
		
	public void sendMsg(int i) {
		
	}
	
	/**
	 * Calls after the first return at once. imr is started before omr is checked, so a missing omr
	 * throws after imr has already started.
	 */
	public void start() {
		if(started) return;
		started = true;

        if(imr == null) {
            throw new RuntimeException("The IncomingMessageReceiver must be set before Discovery can be started.");
        }
        imr.start();

        if(omr == null) {
			throw new RuntimeException("The OutgoingMessageReceiver must be set before Discovery can be started.");
        }
        omr.start();
	}
	
	public void stop() {

	}
	
	public void apply(ReceiverVisitor rv) {
		rv.visit(imr);
		rv.visit(omr);
	}
	public byte getUsedSchema() { return (byte) schema; }
	
	/**
	 * Sends a one-byte zero frame flagged with secViolation true straight to omr, without the
	 * opcode framing that receiveOutgoingMessage adds.
	 */
	private void sendViolation() {
		byte[] dat = new byte[1];
		dat[0]=0;
		Message m = new MessageImpl(dat);
		m.setParameter("secViolation", new Boolean(true));
		omr.receiveOutgoingMessage(m);
	}
	
	public byte getSchema() {
		return (byte)schema;
	}
	
	public void setProtocolVersion(int version)
	{
		this._version = version;
	}
	
	public int getProtocolVersion()
	{
		return this._version; 
	}
	
	private int _version;
}
