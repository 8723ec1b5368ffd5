/*
 * Stand-in for a device's discovery layer (device side of the server's
 * net.syralia.edp.server.Discovery): it sends the device type and the end of discovery, and
 * carries the multiplexer's payloads with opcode 0, under the discovery security scheme.
 */
package net.syralia.stubs.device;

import net.syralia.edp.common.DiscoveryConstants;
import net.syralia.edp.common.message.IncomingMessageReceiver;
import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.MessageBridge;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.edp.common.message.OutgoingMessageReceiver;
import net.syralia.edp.common.message.ReceiverVisitor;
import net.syralia.util.lang.ByteUtil;

class DeviceDiscovery implements MessageBridge
{
    private final byte schema;
    private IncomingMessageReceiver imr;
    private OutgoingMessageReceiver omr;
    private boolean started = false;

    DeviceDiscovery(byte schema)
    {
        this.schema = schema;
    }

    void sendDeviceType(String type)
    {
        byte[] text = type.getBytes();
        byte[] data = new byte[DiscoveryConstants.INDEX_DEVICE_TYPE_URI + text.length];
        data[0] = DiscoveryConstants.OPCODE_DEVICE_TYPE;
        ByteUtil.setMultiByte(data, DiscoveryConstants.INDEX_DEVICE_TYPE_URI_LEN, 2, text.length);
        System.arraycopy(text, 0, data, DiscoveryConstants.INDEX_DEVICE_TYPE_URI, text.length);
        send(data);
    }

    void sendInitDone()
    {
        send(new byte[] { DiscoveryConstants.OPCODE_INIT_DONE });
    }

    public void receiveOutgoingMessage(Message msg)
    {
        byte[] data = new byte[msg.getLength() + 1];
        data[0] = DiscoveryConstants.OPCODE_PAYLOAD;
        System.arraycopy(msg.getData(), 0, data, 1, msg.getLength());
        send(data);
    }

    private void send(byte[] data)
    {
        Message m = new MessageImpl(data);
        m.setParameter(Message.SECURE, new Byte(schema));
        omr.receiveOutgoingMessage(m);
    }

    /**
     * Only payloads come from the server; their opcode is stripped for the multiplexer.
     */
    public void receiveIncomingMessage(Message msg)
    {
        byte[] data = msg.getData();
        if (data.length > 0 && data[0] == DiscoveryConstants.OPCODE_PAYLOAD)
        {
            byte[] payload = new byte[data.length - 1];
            System.arraycopy(data, 1, payload, 0, payload.length);
            imr.receiveIncomingMessage(new MessageImpl(payload));
        }
    }

    public void setIncomingMessageReceiver(IncomingMessageReceiver imr)
    {
        this.imr = imr;
    }

    public void setOutgoingMessageReceiver(OutgoingMessageReceiver omr)
    {
        this.omr = omr;
    }

    public void start()
    {
        if (started)
            return;
        started = true;
        imr.start();
    }

    public void stop()
    {
    }

    public void apply(ReceiverVisitor visitor)
    {
        visitor.visit(imr);
        visitor.visit(omr);
    }
}
