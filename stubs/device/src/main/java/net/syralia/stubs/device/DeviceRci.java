/*
 * Stand-in for a device's RCI service (device side of the server's
 * net.syralia.edp.server.RCIFacility): it collects a request with the project's RCIRecv, has the
 * settings tree answer it, and sends the reply in packets built by the project's RCISend.
 */
package net.syralia.stubs.device;

import net.syralia.edp.common.message.AbstractIncomingMessageEnd;
import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.edp.common.rci.RCIConstants;
import net.syralia.edp.common.rci.RCIRecv;
import net.syralia.edp.common.rci.RCISend;

class DeviceRci extends AbstractIncomingMessageEnd implements RCIConstants
{
    private final Session session;
    private final SettingsTree tree;
    private RCIRecv request;

    DeviceRci(Session session, SettingsTree tree)
    {
        this.session = session;
        this.tree = tree;
    }

    public void processIncomingMessage(Message message)
    {
        byte[] data = message.getData();
        if (data.length < 1)
            return;
        switch (data[0])
        {
        case OP_CODE_CMD_REQ_START:
            request = new RCIRecv();
            request.addStart(data);
            if (request.isComplete())
                answer();
            break;
        case OP_CODE_CMD_REQ_DATA_BLK:
            if (request != null)
                request.appendDataBlock(data);
            break;
        case OP_CODE_CMD_REQ_END:
            if (request != null)
            {
                request.appendEnd(data);
                answer();
            }
            break;
        default:
            break;
        }
    }

    private void answer()
    {
        byte[] payload = request.getPayload();
        if (payload == null || request.isError())
        {
            sendOutgoingMessage(new MessageImpl(new byte[] { OP_CODE_ERROR, ERR_DECOMPRESSION_FAILURE }));
            request = null;
            return;
        }
        request = null;
        RCISend reply = new RCISend(tree.answer(payload), RCI_FACILITY_MAX_PACKET_SIZE, FLD_COMPRESSION_NONE)
        {
            public void initialize(byte start, byte dataBlk, byte end)
            {
                startOpCode = start;
                dataBlockOpCode = dataBlk;
                endOpCode = end;
            }
        };
        reply.initialize(OP_CODE_CMD_RPLY_START, OP_CODE_CMD_RPLY_DATA_BLK, OP_CODE_CMD_RPLY_END);
        byte[] packet;
        while ((packet = reply.getNextPacket()) != null)
            sendOutgoingMessage(new MessageImpl(packet));
        if (tree.takeRebootRequest())
            session.reboot();
    }
}
