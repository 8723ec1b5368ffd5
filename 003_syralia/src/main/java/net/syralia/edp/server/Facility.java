package net.syralia.edp.server;

import net.syralia.protocol.common.DeviceIdentifier;

/**
 * This can be implemented by visibly received messages as well as disposition
 * of devices upon connect.
 */
public interface Facility
{
    /**
     * Server sets/resets a device key each time Facility is connected to device.
     * setDeviceID() might be called multiple times, as this Facility might be
     * disconnected from a device and reconnected to another.
     */
    public void setDeviceID(DeviceIdentifier deviceID);
    
    /**
     * Tells if this facility works in MPSchema.  If true, received messages
     * should be assumed to be MP messages and sent messages should included
     * the facility discrimination byte.  If false, received messages should be
     * assumed to be embedded messages and send messages should not include the
     * facility discrimination byte.
     */
    public boolean isMPschema();
}
