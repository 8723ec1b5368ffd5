/*
 * Messages from the device are queued by processIncomingMessage, which then tells the current
 * FacilityMessageListener; read() blocks until it can take the oldest queued message and returns
 * its payload. write() wraps the given bytes in a MessageImpl and sends it out through the
 * superclass's OutgoingMessageReceiver. The listener field is never null, because a null listener
 * is replaced by one that does nothing. processIncomingMessage and write lock this object, while
 * read and messageAvailable use only the queue.
 */
package net.syralia.edp.server;

import net.syralia.edp.common.message.AbstractIncomingMessageEnd;
import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.edp.common.message.OutgoingMessageReceiver;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.util.BlockingQueue;

/**
 * A LoopBackFacility queues messages received from the device for reading
 * and sends written data to the device.
 */
public class LoopBackFacility 
    extends AbstractIncomingMessageEnd
    implements Facility
{
    private DeviceIdentifier deviceID;
    private FacilityMessageListener messageListener;
    private BlockingQueue queue;
    
    public LoopBackFacility()
    {
        this(null);
    }
    
    public LoopBackFacility(OutgoingMessageReceiver omr)
    {
        super(omr);
        queue = new BlockingQueue();
        // Going through the setter installs the do-nothing listener, so notifyMessageListener
        // never needs a null check.
        setMessageListener(null);
    }

    public FacilityMessageListener getMessageListener()
    {
        return messageListener;
    }
    
    /**
     * @see net.syralia.edp.server.Facility#setDeviceID(net.syralia.protocol.common.DeviceIdentifier)
     */
    public void setDeviceID(DeviceIdentifier deviceID)
    {
        this.deviceID = deviceID;
    }
    
    /**
     * @return the DeviceIdentifier set for this facility
     */
    public DeviceIdentifier getDeviceID()
    {
        return deviceID;
    }
    
    /**
     * Sets new FacilityMessageListener.  Can be null.
     * @param messageListener
     */
    public void setMessageListener(FacilityMessageListener messageListener)
    {
        if(messageListener != null)
            this.messageListener = messageListener;
        else
        {
            this.messageListener = new FacilityMessageListener()
            {
                public void messageReceived(Facility f)
                {
                    // Do nothing.
                }
            };
        }

        // A listener set after messages have already arrived is told once at once, so a backlog is
        // not missed until the next message comes in.
        if(messageAvailable())
            notifyMessageListener();
    }
    
    /**
     * Calls FacilityMessageListener.messageReceived() on current listener
     * defined through setMessageListener().
     */
    private void notifyMessageListener()
    {
        messageListener.messageReceived(this);
    }
    
    /**
     * @see net.syralia.edp.common.message.AbstractIncomingMessageEnd#processIncomingMessage(net.syralia.edp.common.message.Message)
     */
    public synchronized void processIncomingMessage(Message msg)
    {
        queue.put(msg);
        // The listener runs while this object's lock is held, so a slow listener delays further
        // incoming messages and any write() call.
        notifyMessageListener();
    }
    
    public boolean messageAvailable()
    {
        return queue.size() > 0;
    }
    
    public byte[] read()
    {
        Message msg = null;
        while(true)
        {
            try
            {
                // This waits with the largest possible timeout, and an InterruptedException only
                // restarts the wait, so read() does not end on an interrupt.
                msg = (Message) queue.get(Long.MAX_VALUE);
            }
            catch(InterruptedException e)
            {
                continue;
            }
            
            return msg.getData(); 
        }
    }
    
    public synchronized void write(byte[] data)
    {
        Message msg = new MessageImpl(data);
        sendOutgoingMessage(msg);
    }
    
    /**
     * MPSchema does not ever apply here.
     * @return false
     */
    public boolean isMPschema()
    {
        return false;
    }
}
