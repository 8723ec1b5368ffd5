/*
 * Stand-in for a device's MT transport (device side of the MT protocol over TCP): it sends the MT
 * version and the keep-alive settings the server waits for, then carries payloads both ways. The
 * framing, the keep-alive timers and sending are those of the project's net.syralia.edp.common.MT.
 */
package net.syralia.stubs.device;

import java.io.IOException;

import net.syralia.edp.common.MT;
import net.syralia.edp.common.OverloadException;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.util.io.BidirectionalStream;
import net.syralia.util.io.InputStreamUtil;
import net.syralia.util.lang.ByteUtil;

class DeviceMT extends MT
{
    private int keepAlivesReceived = 0;

    DeviceMT(BidirectionalStream stream)
    {
        super(stream);
    }

    /**
     * Sends the MT version, waits for the server's answer, then announces the keep-alive
     * intervals in seconds: rx is how often the server is to send, tx how often this device sends.
     */
    void negotiate(int rx, int tx, int wait) throws IOException
    {
        sendMT2message(MT_VERSION, MT_VERSION_LN, LAST_MT_VERSION);
        byte[] header = InputStreamUtil.readExactly(is, MT2_FIXED);
        int type = ByteUtil.getMultiByte(header, 0, 2);
        if (type == MT_OVERLOAD)
            throw new OverloadException("The server is overloaded.");
        if (type != MT_VERSION_OK)
            throw new IOException("The server refused MT version " + LAST_MT_VERSION + " (type " + type + ").");
        version = LAST_MT_VERSION;

        // The server's rx interval is this device's tx interval, and the other way round.
        sendMT2message(MT_RX, MT_RX_LN, tx);
        sendMT2message(MT_TX, MT_TX_LN, rx);
        sendMT2message(MT_WAIT, MT_WAIT_LN, wait);
        setKeepAliveRx(rx);
        setKeepAliveTx(tx);
        setKeepAliveWait(wait);
        resetRx();
        resetTx();
    }

    protected void receivePrivate(boolean block) throws IOException
    {
        byte[] header = InputStreamUtil.readExactly(is, MT2_FIXED);
        int type = ByteUtil.getMultiByte(header, 0, 2);
        int length = ByteUtil.getMultiByte(header, 2, 2);
        byte[] payload = InputStreamUtil.readExactly(is, length);
        resetRx();
        setLastRxKa(type == MT_KEEP_ALIVE);
        switch (type)
        {
        case MT_KEEP_ALIVE:
            keepAlivesReceived++;
            break;
        case MT_PAYLOAD:
            imr.receiveIncomingMessage(new MessageImpl(payload));
            break;
        case MT_OVERLOAD:
            throw new OverloadException("The server is overloaded.");
        default:
            break;
        }
    }

    int getKeepAlivesReceived()
    {
        return keepAlivesReceived;
    }
}
