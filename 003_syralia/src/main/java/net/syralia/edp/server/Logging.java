package net.syralia.edp.server;

import java.util.LinkedList;

import net.syralia.edp.common.message.IncomingMessageEnd;
import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.edp.common.message.OutgoingMessageReceiver;
import net.syralia.edp.common.message.ReceiverVisitor;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.util.log.Log;

/**
 * Logging allows access to a device's logging facility over a synchronous
 * interface.  Requires two-way Connection.
 */
public class Logging 
    implements IncomingMessageEnd, Facility
{
    // Opcodes for sending enable and disable messages to devices.
    private static final byte OPCODE_DISABLE = 0x00;
    private static final byte OPCODE_ENABLE = 0x01;
    
    // Facility properties
    private OutgoingMessageReceiver omr;
    private boolean started;
    
    // Logging specific
    private LinkedList list;
    /**
     * Tracks only the last enable()/disable() sent, not any state confirmed by the device.
     */
    private boolean enabled;
    private DeviceIdentifier deviceID;
    /**
     * Reference to sole LoggingListener.
     */
    private LoggingListener listener;
    
    public Logging()
    {
        this(null);
    }
    
    public Logging(OutgoingMessageReceiver omr)
    {
        this.omr = omr;
        started = false;
        enabled = false;
            
        // FIFO of raw payloads, guarded by this object's monitor; filled by
        // receiveIncomingMessage() and drained by read().
        list = new LinkedList();
    }
    
    public void setDeviceID(DeviceIdentifier deviceID)
    {
        this.deviceID = deviceID;
    }
    
    /**
     * Set the (only) listener for this Logging.
     * @param listener LoggingListener that will be notified of messages
     */
    public void setLoggingListener(LoggingListener listener)
    {
        this.listener = listener;
    }
    
    /**
     * Sets the OutgoingMessageReceiver.  This Facility must have an
     * OutgoingMessageReceiver in order to work.
     */
    public void setOutgoingMessageReceiver(OutgoingMessageReceiver omr)
    {
        this.omr = omr;
    }
    
    /**
     * Receive a incoming message.  This will put the message into a FIFO queue
     * to be blocking retrieved by another thread.
     */
    public synchronized void receiveIncomingMessage(Message msg)
    {
        // Runs while holding the monitor, so a slow listener also stalls read(), enable() and
        // disable().
        Log.log(this, "Received log message.", 2, 516);
        byte[] data = msg.getData();
        // The queue is unbounded; payloads pile up if nobody calls read().
        list.add(data);
        if(listener != null)
            listener.receivedLog();
        //only one thread can wait on us
        notify();
    }
    
    /**
     * Reads a message that is enqueued.  If no message is available, the
     * thread calling read() will block until one is available.
     * @return Messages payload.
     */
    public synchronized byte[] read()
    {
        try
        {
            // Loops rather than waiting once so that a spurious wakeup cannot reach removeFirst()
            // on an empty list.
            while(list.size() < 1)
                wait();
        }
        catch(InterruptedException e)
        {
            // After an interrupt the loop is left; the interrupt status is restored and, if the
            // list is still empty, null is returned.
            Log.log(this, "InterruptedException: " + e.getMessage(), 
            4, 2564);
            Thread.currentThread().interrupt();
            if(list.isEmpty())
                return null;
        }
        return (byte[]) list.removeFirst();
    }
    
    /**
     * @return true if this facility is logging.
     */
    public boolean isLogging()
    {
        return enabled;
    }
    
    /**
     * Enables logging on device.
     */
    public synchronized void enable()
    {
        // The flag is set before the send, so it stays true even if sending throws.
        enabled = true;

        byte[] data = new byte[1];
        data[0] = OPCODE_ENABLE;
        Message msg = new MessageImpl(data);

        Log.log(this, "Enabling logging.", 2, 516);
        // Throws NullPointerException if no OutgoingMessageReceiver has been set yet.
        omr.receiveOutgoingMessage(msg);
    }
    
    /**
     * Disables logging on device.
     */
    public synchronized void disable()
    {
        enabled = false;
        
        byte[] data = new byte[1];
        data[0] = OPCODE_DISABLE;
        Message msg = new MessageImpl(data);

        Log.log(this, "Disabling logging.", 2, 516);
        omr.receiveOutgoingMessage(msg);
    }

    /**
     * Starts this Facility.
     * Default behavior is to start the OutgoingMessageReceiver.
     * 
     * @throws RuntimeException if OutgoingMessageReceiver has not been set.
     */
    public void start()
    {
        if(started)
            return;
        
        // Marked started before the null check, so after a failed start a later start() returns
        // without starting anything.
        started = true;
        if(omr == null)
            throw new RuntimeException("The OutgoingMessageReceiver must be "
                    +"set before Discovery can be started.");
        omr.start();
    }
    
    /**
     * This does nothing.
     */
    public void stop()
    {
        return;
    }

    /**
     * @see net.syralia.edp.common.message.OutgoingMessageReceiver#apply(net.syralia.edp.common.message.ReceiverVisitor)
     */
    public void apply(ReceiverVisitor visitor)
    {
        // Visits the outgoing receiver, letting a visitor walk the pipeline toward the device.
        visitor.visit(omr);
    }
    
    /**
     * Logging doesn't use MPschema.
     * @return false
     */
    public boolean isMPschema()
    {
        return false;
    }
}
