/*
 * Stand-in for a device's DDI service (device side of the server's
 * net.syralia.edp.server.DDIFacility): every write, a firmware image or a part of one, is accepted
 * and counted.
 */
package net.syralia.stubs.device;

import net.syralia.edp.common.message.AbstractIncomingMessageEnd;
import net.syralia.edp.common.message.Message;

class DeviceDdi extends AbstractIncomingMessageEnd
{
    private final Device device;

    DeviceDdi(Device device)
    {
        this.device = device;
    }

    public void processIncomingMessage(Message message)
    {
        device.ddiWritten(message.getLength());
    }
}
