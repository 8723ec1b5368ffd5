package net.syralia.edp.server;

import net.syralia.edp.common.SecuritySchemeSettings;
import net.syralia.edp.common.message.IncomingMessageEnd;
import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.edp.common.message.OutgoingMessageReceiver;
import net.syralia.edp.common.message.ReceiverVisitor;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.util.BlockingQueue;
import net.syralia.util.log.Log;

/**
 * Implements MP+ remote message passing.
 *
 */

public class MessagePassing implements IncomingMessageEnd, Facility
{
    /** A reference to our OutgoingMessageReceiver */
    private OutgoingMessageReceiver omr;
    
    /** Flag to indicate whether this has been started yet */
    private boolean started;

    /** This is the listener to notify when a new message arrives */
    private DeviceMessageListener messageListener;

    /** Holds the ID of the device this facility belongs to */
    private DeviceIdentifier deviceID;

    /** Messages from the device are accumulated here */
    private BlockingQueue queue = new BlockingQueue();
        
    /**
     * Constructs a MessagePassing without an OutgoingMessageReceiver.
     */
    public MessagePassing()
    {
        this(null);
    }
    
    /**
     * Constructs a MessagePassing instance with the given OutgoingMessageReceiver.
     * @param omr , the given OutgoingMessageReceiver.
     */
    public MessagePassing(OutgoingMessageReceiver omr)
    {
        this.omr = omr;
        this.started = false;
        setMessageListener(null);
    }

    /**
     * @return always true.
     */
    public boolean satisfied()
    {
        return true;
    }

    /**
    * @return DeviceMessageListener , the device message listener
    */
    public DeviceMessageListener getMessageListener()
    {
        return messageListener;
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
     * Sets the listener notified of incoming messages; null installs a
     * listener that does nothing.
     * @param messageListener, the message listener.
     */
    public void setMessageListener(DeviceMessageListener messageListener)
    {
        if (messageListener != null)
        {
            this.messageListener = messageListener;
        }
        else
        {
            // A do-nothing listener replaces null, so notifyMessageListener never has to check for
            // null.
            this.messageListener = new DeviceMessageListener()
            {
                public void messageReceived(MessagePassing mp)
                {
                }
            };
        }
    }

    private void notifyMessageListener()
    {
        messageListener.messageReceived(this);
    }

    /**
    * Queues an incoming Message and notifies the message listener.
    * @param msg Message object
    */
    public synchronized void receiveIncomingMessage(Message msg)
    {
        // Queues the message before notifying, so the listener can read it straight away; an
        // already-queued message is never lost.
        queue.put(msg);  // blocking queue
        notifyMessageListener();
    }
    
    /**
     * Sets this MessagePassing's OutgoingMessageReceiver.
     */
    public void setOutgoingMessageReceiver(OutgoingMessageReceiver omr)
    {
        this.omr = omr;
    }
    
    /**
     * Returns the next pending Message from the incoming queue as a byte[].
     * If no Message is pending, this call will block until a Message arrives.
     * @return the next Message from the incoming queue.
     */
    public byte[] read()
    {
        return readMessage().getData();
    }

    /**
     * Returns the next pending Message from the incoming queue.
     * If no Message is pending, this call will block until a Message arrives.
     * @return the next Message from the incoming queue.
     */
    public Message readMessage()
    {
        // Blocks until a message arrives; an interrupt is only logged and the wait starts again,
        // so this never returns null on interruption.
        Message msg = null;
        while (true)
        {
            try
            {
                // Wait until forever for a new entry
                msg = (Message)(queue.get(Long.MAX_VALUE)); 
                break;
            }
            catch (InterruptedException e)
            {
                Log.log(this, e.toString());
            }
        }
        return msg;
    }
    
    /**
     * Called by applications to send a message.
     * @param data, data to send to the device.
     */
    public synchronized void write(byte[] data)
    {
        // Instantiate an MP+ message
        Message msg = new MessageImpl(data);
        
        // send using omr
        omr.receiveOutgoingMessage(msg);
    }
    
    /**
     * Called by applications to send a message with security settings.
     * @param data, data to send to the device.
     * @param settings, security settings.
     */
    public void write(byte[] data, SecuritySchemeSettings settings)
    { 
        Message msg = new MessageImpl(data);
        
        byte mpScheme = settings.getMessagePassingScheme();
        // The security scheme and enforcement flag travel as message parameters named "secure" and
        // "appEnforced".
        msg.setParameter("secure", new Byte(mpScheme));
        
        boolean appEnforced = settings.isApplicationEnforcedMessagePassingSecurity();
        msg.setParameter("appEnforced", 
            new Boolean(appEnforced));
        
        omr.receiveOutgoingMessage(msg);
    }

    /**
     * We start the associated OutgoingMessageReceiver.
     */
    public void start()
    {
        // started is set before the omr check, so a failed start that throws still counts as
        // started and later calls return early.
        if (started)
        {
            // No need to launch threads again
            return;
        }
        started = true;
    
        if (this.omr == null)
        {
            throw new RuntimeException("The OutgoingMessageReceiver must be set before MessagePassing can be started.");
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
     * @return true.
     */
    public boolean isMPschema()
    {
        return true;
    }
}
