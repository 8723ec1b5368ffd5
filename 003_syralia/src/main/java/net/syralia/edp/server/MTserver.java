/*
 * Server-side MT transport that reads framed messages from the device stream, settles the framing
 * on the first message and turns payload frames into messages for the incoming message receiver.
 * receivePrivate() keeps a version state: the first header must be a version message, and whether
 * its length field is zero picks length-only framing or type-plus-length framing for the rest of
 * the connection. Under type-plus-length framing, a payload frame throws IOException until the
 * receive, transmit and wait keep-alive parameters have all arrived, which checkKeepAlives()
 * tracks through flags inherited from MT.
 */
package net.syralia.edp.server;

import java.io.IOException;

import net.syralia.edp.common.MT;
import net.syralia.edp.common.message.IncomingMessageReceiver;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.util.io.BidirectionalStream;
import net.syralia.util.io.InputStreamUtil;
import net.syralia.util.lang.ByteUtil;

/**
 * MTserver is the server-side MT transport.
 *
 */
public class MTserver extends MT
{
    public MTserver()
    {
        this(null, null);
    }

    public MTserver(BidirectionalStream is)
    {
        this(is, null);
    }
    
    public MTserver(IncomingMessageReceiver imr)
    {
        this(null, imr);
    }

    public MTserver(BidirectionalStream is, IncomingMessageReceiver imr)
    {
        super(is, imr);
    }
    
    @Override
    protected void receivePrivate(boolean block) throws IOException
    {
        // Unless we intend to block waiting for data, exit when there is
        // no data ready to read
        if (!block && is.available() == 0)
        {
            // A non-blocking call returns here, without touching the wait counter, when nothing is
            // buffered.
            return;
        }
        
        byte[] header;
        byte[] payload;
        int type = 0;
        
        // The wait counter covers only the reads. The finally below lowers it even when a read
        // throws or a version error returns early.
        cm.addWaitMT();
        try
        {
            header = InputStreamUtil.readExactly(is, fixedReadSize);
            
            // Parse header and get opcode & length
            int length = 0;
            
            // Until the version is settled, this switch decodes the first frame's header. That
            // frame's payload is then dispatched below under the framing just chosen.
            switch (version)
            {
            case UNKNOWN_MT_VERSION:
                // Parse initial header from input stream
                type = ByteUtil.getMultiByte(header, 0, 2);
                length = ByteUtil.getMultiByte(header, 2, 2);
                if (type != MT_VERSION)
                {
                    // First message is not a version message
                    sendVersionBad();
                    return;
                }
                if (length == 0)
                {
                    version = NO_MT_TYPE_VERSION;  // header holds only the length
                    fixedReadSize = MT1_FIXED;
                    // In length-only framing the header's first two bytes are the whole message
                    // length. The payload is therefore built from header bytes 2 and 3 plus length
                    // - 2 more bytes, so a length of 10 reads 8 further bytes. Later reads take
                    // only MT1_FIXED header bytes.
                    length = type;
                    payload = new byte[length];
                    payload[0] = header[2];
                    payload[1] = header[3];
                    System.arraycopy(InputStreamUtil.readExactly(is, length - 2), 0, payload, 2, length - 2);
                }
                else
                {
                    // Opcode and length header
                    version = FIRST_MT_TYPE_VERSION;
                    // A non-zero length field means type-plus-length framing, so this payload goes
                    // through the MT_VERSION case below to negotiate the version.
                    payload = InputStreamUtil.readExactly(is, length);
                }
                break;
                
            case NO_MT_TYPE_VERSION:
                // The header holds only the two-byte length. A zero length yields an empty
                // payload, which is handled below as a keep-alive.
                length = ByteUtil.getMultiByte(header, 0, 2);
                payload = InputStreamUtil.readExactly(is, length);
                break;
            
            default:
                type = ByteUtil.getMultiByte(header, 0, 2);
                length = ByteUtil.getMultiByte(header, 2, 2);
                payload = InputStreamUtil.readExactly(is, length);
                break;
            }
        }
        finally
        {
            cm.delWaitMT();
        }
        
        // Every complete frame, keep-alive or not, restarts the receive timer.
        resetRx();

        MessageImpl msg = null;
        if (version == NO_MT_TYPE_VERSION)
        {
            if (payload.length == 0)
            {
                // Empty packet is a keep-alive
                setLastRxKa(true);
                return;
            }
            msg = new MessageImpl(payload);
            setLastRxKa(false);
        }
        else
        {
            // The keep-alive flag is set before dispatch, so every frame type updates it.
            setLastRxKa(type == MT_KEEP_ALIVE);
            switch (type)
            {
            case MT_VERSION:
                requirePayloadLength(payload, MT_VERSION_LN);
                // The value read from the payload replaces the version state, so later frames use
                // the default framing case. A version above LAST_MT_VERSION is answered with an
                // error instead of an acknowledgement.
                version = ByteUtil.getMultiByte(payload, 0, MT_VERSION_LN);
                if (version > LAST_MT_VERSION)
                {
                    // We can't handle this version, so return negotiation failure response
                    sendVersionBad();
                }
                else
                {
                    sendVersionOK();
                }
                return;
                
            case MT_RX:
                requirePayloadLength(payload, MT_RX_LN);
                // Each of the three keep-alive parameters sets its own flag. checkKeepAlives()
                // enables payloads only once all three have arrived, in any order.
                keepAliveRx = ByteUtil.getMultiByte(payload, 0, MT_RX_LN);
                rxOK = true;
                checkKeepAlives();
                return;
                
            case MT_TX:
                requirePayloadLength(payload, MT_TX_LN);
                keepAliveTx = ByteUtil.getMultiByte(payload, 0, MT_TX_LN);
                txOK = true;
                checkKeepAlives();
                return;
                
            case MT_WAIT:
                requirePayloadLength(payload, MT_WAIT_LN);
                keepAliveWait = ByteUtil.getMultiByte(payload, 0, MT_WAIT_LN);
                waitOK = true;
                checkKeepAlives();
                return;
                
            case MT_KEEP_ALIVE:
                // Just reset the receive timer, which was done above
                return;
                
            case MT_PAYLOAD:
                // A payload frame that arrives before the keep-alive parameters are complete
                // throws IOException, so the message is never passed on.
                if (!keepAliveOK)
                {
                    keepAlivesError();
                }
                msg = new MessageImpl(payload);
                break;
                
            default:
                break;
            }
        }
        imr.receiveIncomingMessage(msg);        
    }

    private void checkKeepAlives()
    {
        if (rxOK && txOK && waitOK)
        {
            // Both timers restart so that timing begins from the negotiated parameters.
            keepAliveOK = true;
            resetRx();
            resetTx();
        }
    }
    
    private static void requirePayloadLength(byte[] payload, int needed) throws IOException
    {
        // Longer payloads pass, and callers read only the first needed bytes.
        if (payload.length < needed)
        {
            throw new IOException("MT2 message payload is shorter than " + needed + " bytes.");
        }
    }

    private void keepAlivesError() throws IOException
    {
        throw new IOException("MT2 Keep Alive messages have not been received.");
    }
    
    private void sendVersionOK()
    {
        sendMT2message(MT_VERSION_OK, MT_VERSION_OK_LN, 0);
    }

    private void sendVersionBad()
    {
        sendMT2message(MT_VERSION_ERR, MT_VERSION_ERR_LN, 0);
    }
}
