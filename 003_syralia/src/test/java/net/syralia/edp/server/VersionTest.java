/*
 * Drives a Version layer between two MessageQueues. The first incoming message is the peer's
 * version, and the layer answers it downward with one status byte; after that, later messages pass
 * upward. A VersionListener records each outcome in results.
 */
package net.syralia.edp.server;

import static net.syralia.edp.MessageQueue.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.syralia.edp.MessageQueue;
import net.syralia.edp.common.message.MessageImpl;

import org.junit.Test;

/**
 * EDP version negotiation: the first message carries a 4-byte version, accepted from 0x100 to 0x120.
 */
public class VersionTest {

    private final MessageQueue up = new MessageQueue();
    private final MessageQueue down = new MessageQueue();
    private final List results = new ArrayList();

    /**
     * Every layer built in one test shares up, down and results, so answers and outcomes from
     * several layers queue in the order the layers were fed.
     */
    private Version layer() {
        Version v = new Version(up, down);
        v.addVersionListener(new VersionListener() {
            public void versionDone(int version) { results.add(Integer.valueOf(version)); }
            public void versionFailure() { results.add("failure"); }
        });
        return v;
    }

    @Test
    public void acceptsSupportedVersionThenPassesMessagesOn() {
        Version v = layer();
        v.receiveIncomingMessage(new MessageImpl(hex("00000120")));
        v.receiveIncomingMessage(new MessageImpl(hex("0102")));
        // A status byte of 00 accepts the version; the refused cases below get 01.
        assertArrayEquals(hex("00"), down.next().getData());
        assertEquals(Integer.valueOf(0x120), results.get(0));
        assertArrayEquals(hex("0102"), up.next().getData());
    }

    @Test
    public void refusesUnsupportedOrMissingVersion() {
        layer().receiveIncomingMessage(new MessageImpl(hex("000100")));   // not 4 bytes
        // 0x121 is one above the highest accepted version, 0x120, so it fails on range even though
        // its length is right.
        layer().receiveIncomingMessage(new MessageImpl(hex("00000121")));
        assertArrayEquals(hex("01"), down.next().getData());
        assertArrayEquals(hex("01"), down.next().getData());
        assertEquals("[failure, failure]", results.toString());
        assertTrue(up.messages.isEmpty());
    }
}
