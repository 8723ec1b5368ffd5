/*
 * Builds an MTserver over a BidirectionalStream whose input is fixed hex bytes and whose output
 * collects in out. Each receive(true) call reads one frame from that input. Answers the server
 * gives the device are written to out, and payloads pass up to the up queue. Outgoing messages
 * given to receiveOutgoingMessage are framed in the variant that the opening chose and written to
 * out.
 */
package net.syralia.edp.server;

import static net.syralia.edp.MessageQueue.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.syralia.edp.MessageQueue;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.util.io.BidirectionalStream;

import org.junit.Test;

/**
 * MT framing as the server reads and writes it: MT2 (type, length) and the older MT1 (length only),
 * told apart by the first header.
 */
public class MTserverTest {

    /**
     * Every server built within one test writes to this same buffer, so answers from separate
     * instances appear one after another.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final MessageQueue up = new MessageQueue();

    private MTserver server(final String deviceBytes) {
        BidirectionalStream stream = new BidirectionalStream() {
            final InputStream in = new ByteArrayInputStream(hex(deviceBytes));
            public InputStream getInputStream() { return in; }
            public OutputStream getOutputStream() { return out; }
            public void close() { }
        };
        return new MTserver(stream, up);
    }

    @Test
    public void mt2NegotiatesVersionThenCarriesPayloads() throws IOException {
        MTserver mt = server("0004 0004 00000002"        // version 2
                + "0020 0002 0000  0021 0002 0000  0022 0002 0003"   // keep-alive rx, tx, wait
                + "0040 0003 010203"                     // payload
                + "0030 0000");                          // keep-alive
        // There are six frames: the version, the three keep-alive settings, the payload and a
        // keep-alive, so each receive call reads exactly one.
        for (int i = 0; i < 6; i++) {
            mt.receive(true);
        }
        // Only the version answer is written. The keep-alive settings, the payload and the
        // keep-alive frame produce no output.
        assertArrayEquals(hex("0010 0000"), out.toByteArray());  // version OK
        assertEquals(1, up.messages.size());
        assertArrayEquals(hex("010203"), up.next().getData());
        // True because the last frame read was the 0030 keep-alive.
        assertTrue(mt.isLastRxKa());

        out.reset();
        mt.receiveOutgoingMessage(new MessageImpl(hex("0908")));
        mt.receiveOutgoingMessage(new MessageImpl(new byte[0]));   // empty: not sent
        // An MT2 frame is the type 0040, a two-byte length, and then the data. The empty message
        // adds nothing.
        assertArrayEquals(hex("0040 0002 0908"), out.toByteArray());
    }

    @Test
    public void mt1FramesByLengthOnly() throws IOException {
        // A zero length after type 4 selects MT1: the four bytes are the first message.
        MTserver mt = server("0004 0000 0120  0000  0002 abcd");
        // Three frames: length 4 with data 00000120, length 0, and length 2 with data abcd.
        mt.receive(true);
        mt.receive(true);
        mt.receive(true);
        // No version answer is written in MT1.
        assertEquals(0, out.size());
        assertArrayEquals(hex("00000120"), up.next().getData());
        assertArrayEquals(hex("abcd"), up.next().getData());        // the empty frame was a keep-alive
        assertTrue(up.messages.isEmpty());

        mt.receiveOutgoingMessage(new MessageImpl(hex("0908")));
        // An MT1 frame is just a two-byte length followed by the data.
        assertArrayEquals(hex("0002 0908"), out.toByteArray());
    }

    @Test
    public void refusesBadOpeningsAndEarlyPayloads() throws IOException {
        server("0040 0001 ff").receive(true);                   // not a version message
        server("0004 0004 00000003").receive(true);             // version above 2
        // Each bad opening gets the 0011 0000 answer, and both servers share out, so it appears
        // twice.
        assertArrayEquals(hex("0011 0000 0011 0000"), out.toByteArray());

        // A version-2 opening followed directly by a payload, with no keep-alive settings in
        // between.
        MTserver mt = server("0004 0004 00000002  0040 0001 ff");
        mt.receive(true);
        try {
            mt.receive(true);
            fail("payload accepted before the keep-alive settings");
        } catch (IOException expected) {
        }
        // The refused payload never reaches the up queue.
        assertTrue(up.messages.isEmpty());
    }
}
