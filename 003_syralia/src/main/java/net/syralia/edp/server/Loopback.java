package net.syralia.edp.server;

import net.syralia.edp.common.message.AbstractIncomingMessageEnd;
import net.syralia.edp.common.message.Message;
import net.syralia.protocol.common.DeviceIdentifier;

/**
 * Loopback sends messages received from the device back to the device.
 */
public class Loopback 
    extends AbstractIncomingMessageEnd
    implements Facility
{
    private DeviceIdentifier deviceID;
    
    /**
     * @see net.syralia.edp.common.message.AbstractIncomingMessageEnd#processIncomingMessage(net.syralia.edp.common.message.Message)
     */
    public void processIncomingMessage(Message msg)
    {
        // Echoes each received message unchanged back toward the device.
        sendOutgoingMessage(msg);
    }

    public void setDeviceID(DeviceIdentifier deviceID)
    {
        this.deviceID = deviceID;
    }
    
    /**
     * MPSchema is not used here.
     * @return false
     */
    public boolean isMPschema()
    {
        return false;
    }

}
