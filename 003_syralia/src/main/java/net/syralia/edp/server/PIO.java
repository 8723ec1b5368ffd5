package net.syralia.edp.server;

import net.syralia.edp.common.message.IncomingMessageEnd;
import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.edp.common.message.OutgoingMessageReceiver;
import net.syralia.edp.common.message.ReceiverVisitor;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.util.lang.ByteUtil;
import net.syralia.util.log.Log;

/**
 * Supports PIO remote procedure calls.
 *
 */

public class PIO implements IncomingMessageEnd, Facility
{
    /** OPCODEs for the PIO protocol */
    private static final byte OPCODE_READ_PIN_REQUEST   = 0;
    /**
     * The first payload byte is the opcode; responses are odd and requests are even, except for
     * the unsolicited pin change alert.
     */
    private static final byte OPCODE_READ_PIN_RESPONSE  = 1;
    private static final byte OPCODE_WRITE_PIN_REQUEST  = 2;
    private static final byte OPCODE_WRITE_PIN_RESPONSE = 3;
    private static final byte OPCODE_PIN_CHANGE_ALERT   = 4;

    /** A reference to our OutgoingMessageReceiver */
    private OutgoingMessageReceiver omr;
    
    /** Listener for PIO events */
    private PIOPinChangeAlertListener pinChangeAlertListener;
    
    /** Flag to indicate whether this has been started yet */
    private boolean started;

    /** Device response to a transaction */
    private byte[] responseData;

    /** Flag to indicate whether a request is waiting for its response */
    private boolean requestPending;

    /** Holds the ID of the device this facility belongs to */
    private DeviceIdentifier deviceID;


    /**
     * Constructs a PIO without an OutgoingMessageReceiver.
     */
    public PIO()
    {
        this(null);
    }
    
    /**
     * Constructs a PIO with the given OutgoingMessageReceiver.
     * @param omr , the given OutgoingMessageReceiver.
     */
    public PIO(OutgoingMessageReceiver omr)
    {
        this.omr = omr;
        this.pinChangeAlertListener = null;
        this.responseData = null;
        this.started = false;
    }

    /**
     * Sets the ID of the device this facility belongs to.
     */
    public void setDeviceID(DeviceIdentifier id)
    {
        deviceID = id;
    }

    /**
     * See setDeviceID()
     */
    public DeviceIdentifier getDeviceID()
    {
        return deviceID;
    }
    
    /**
     * @return always true.
     */
    public boolean satisfied()
    {
        return true;
    }

    /**
     * Sets this PIO's OutgoingMessageReceiver.
     */
    public void setOutgoingMessageReceiver(OutgoingMessageReceiver omr)
    {
        this.omr = omr;
    }

    /**
     * Accepts a Message and dispatches it based on its opcode.
     * @param msg Message object
     */
    public synchronized void receiveIncomingMessage(Message msg)
    {
        // Just pull out the first byte which is the opcode
        byte[] data = msg.getData();
        // An empty payload carries no opcode, so it is logged and dropped.
        if (data.length < 1)
        {
            Log.log(this, "No opcode in received message.", 4, 1540);
            return;
        }
        byte opcode = data[0];

        // Figure out which type of message we received
        switch (opcode)
        {
        case OPCODE_READ_PIN_RESPONSE:
            Log.log(this, "Received read pin response.", 2, 516);
            // Post the notification so the readPins call can get the response
            responseData = data;
            // Wakes the readPins or writePins callers waiting on this object's monitor;
            // responseData must be set first.
            notifyAll();
            break;
        case OPCODE_WRITE_PIN_RESPONSE:
            Log.log(this, "Received write pin response.", 2, 516);
            // Post the notification so the writePins call can get the response
            responseData = data;
            notifyAll();
            break;
        case OPCODE_PIN_CHANGE_ALERT:
            // Notify the listener, if one is registered
            if (pinChangeAlertListener != null)
            {
                Log.log(this, "Received pin changed alert.", 2, 516);
                // The listener runs on its own thread, so a readPins call made from inside it can
                // wait while this receiving thread delivers the response.
                final PIOPinChangeAlertListener listener = pinChangeAlertListener;
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        listener.pinChanged(PIO.this);
                    }
                }).start();
            }
            break;
        default:
            Log.log(this, "Received unexpected PIO message OPCODE " + opcode, 4, 8708);
            break;
        }
    }
    
    /**
     * Sets the pin change alert listener.
     * @param listener The pin change alert listener to set.
     */
    public void setPIOPinChangeAlertListener(PIOPinChangeAlertListener listener)
    {
        pinChangeAlertListener = listener;
    }

    /**
     * Reads all of the device's pins given the specified set.  
     * If pins is true, the array at that position will
     * read the pin's status.  If the pin is false in the input, the return 
     * value for that pin will be false, also.
     * @param pins Array of bits to read
     * @return An array of booleans, indicating whether each position in pins
     * was high (true) or low (false).
     */
    public synchronized boolean[] readPins(boolean[] pins)
    {
        // The pin count must be a multiple of 8; otherwise the method returns null without sending
        // anything.
        if (pins.length % 8 != 0)
        {
            Log.log(this, "Length of argument array must be a multiple of 8.", 4, 1540);
            return null;
        }

        // Instantiate an MP+ message
        byte[] requestPayload = new byte[ByteUtil.getBooleanArrayBytesNeeded(pins) + 1];
        requestPayload[0] = OPCODE_READ_PIN_REQUEST;
        ByteUtil.setBooleanArray(requestPayload, 1, pins);
        Message msg = new MessageImpl(requestPayload);
        
        // Send the message, then wait for the response
        byte[] response = sendAndWait(msg);
        
        // Convert the response data back to boolean array and return it
        return ByteUtil.getBooleanArray(
            response, 1, response.length-1);
    }

    /**
     * Writes a set of pins on the device.  Both arrays must have the
     * same length.
     * @param pins Array of booleans that indicates which pins to set.
     * @param values Array of booleans that indicates what to set them to.
     */
    public synchronized void writePins(boolean[] pins, boolean[] values)
    {
        if (pins.length != values.length)
        {
            Log.log(this, "Argument arrays' lengths must be the same.", 4, 1540);
            return;
        }
        if (pins.length % 8 != 0)
        {
            Log.log(this, "Length of argument array must be a multiple of 8.", 4, 1540);
            return;
        }

        // Instantiate an MP+ message
        int numBytesNeeded = ByteUtil.getBooleanArrayBytesNeeded(pins);
        // The request is the opcode, then the pin mask, then the values; for example, 8 pins give
        // 1 + 2*1 = 3 bytes.
        byte[] requestPayload = new byte[1 + 2 * numBytesNeeded];
        requestPayload[0] = OPCODE_WRITE_PIN_REQUEST;
        ByteUtil.setBooleanArray(requestPayload, 1, pins);
        ByteUtil.setBooleanArray(requestPayload, 1 + numBytesNeeded, values);
        Message msg = new MessageImpl(requestPayload);
        
        // Send the message, then wait for the response
        sendAndWait(msg);
    }

    /**
     * Sends a request using omr's method and returns its response. The response will come in,
     * then notifyAll() will be called on this object; the receiveIncomingMessage method above
     * collects the data. A response carries no request ID, so a request is sent only when none
     * is pending. Called with this object's lock held.
     */
    private byte[] sendAndWait(Message msg)
    {
        while (requestPending)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                Log.log(this, "InterruptedException: " + e.getMessage(), 4, 2564);
            }
        }
        omr.receiveOutgoingMessage(msg);
        requestPending = true;
        while (responseData == null)
        {
            try
            {
                // wait() releases the lock so receiveIncomingMessage can store the response. A
                // wait that ends without a response, woken or interrupted, waits again.
                wait();
            }
            catch (InterruptedException e)
            {
                Log.log(this, "InterruptedException: " + e.getMessage(), 4, 2564);
            }
        }

        // The response data is available now
        byte[] response = responseData;
        responseData = null;
        requestPending = false;
        notifyAll();
        return response;
    }
    
    /**
     * We start the associated OutgoingMessageReceiver.
     */
    public void start()
    {
        // started is set before the omr check, so a start that throws for a missing omr is not
        // retried.
        if (started)
        {
            // No need to launch threads again
            return;
        }
        started = true;
    
        if (this.omr == null)
        {
            throw new RuntimeException("The OutgoingMessageReceiver must be set before PIO can be started.");
        }
        omr.start();
    }
    
    /**
     * Not used.
     */
    public void stop()
    {
        // Do nothing
    }
    
    /**
     * Calls visit() on the associated OutgoingMessageReceiver. 
     */
    public void apply(ReceiverVisitor visitor)
    {
        visitor.visit(omr);
    }
    
    /**
     * @return false.
     */
    public boolean isMPschema()
    {
        return false;
    }
}
