/*
 * Drives a server-side Security between two MessageQueues and records its listener callbacks as
 * strings in events. serverUp gets what the server passes upward, and toDevice gets what it sends
 * to the device. Cryptographic cases add a device-side Security built with
 * ClientStateMachineFactory, wired to deviceUp and toServer. pump shuttles queued messages between
 * the two ends until neither has anything left. Both ends take their keys from the fixed KEK, the
 * server through its ProtocolContext and the device through getIDVerifKey, so they hold the same
 * ID verification key. JUnit makes a new instance for each test, so the queues and events start
 * empty every time.
 */
package net.syralia.edp.common.security;

import static net.syralia.edp.MessageQueue.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import net.syralia.edp.MessageQueue;
import net.syralia.edp.common.DefaultSecuritySettings;
import net.syralia.edp.common.SecurityListener;
import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.protocol.common.DeviceID;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.protocol.common.ProtocolContext;
import net.syralia.util.security.EncrKey;

import org.junit.Test;

/**
 * The security layer: the handshake (simple and cryptographic ID verification), key derivation,
 * and the per-message protection that follows it. The device end is the project's own client
 * state machine.
 */
public class SecurityTest {

    /**
     * These sixteen bytes are the same ones that follow the 0x81 type byte in simpleHandshake, so
     * the ID the server reports matches this constant.
     */
    private static final DeviceID ID = new DeviceID(hex("00000000000000000004f3fffe001122"));
    private static final String URL_TEXT = "http://localhost/dms";
    /**
     * The key is 32 bytes long, and the derivation test digests its first 16 and its last 16 bytes
     * separately, so it must be at least that long.
     */
    private static final byte[] KEK = hex("000102030405060708090a0b0c0d0e0f"
            + "f0e0d0c0b0a090807060504030201000");

    private final MessageQueue serverUp = new MessageQueue();
    private final MessageQueue toDevice = new MessageQueue();
    /**
     * These two queues are the device-side mirror of the server pair: deviceUp gets what the
     * device passes upward, and toServer gets what it sends, which pump then hands to the server.
     */
    private final MessageQueue deviceUp = new MessageQueue();
    private final MessageQueue toServer = new MessageQueue();
    /**
     * The listener appends entries here in callback order, and the tests compare the list's
     * toString, so both order and wording matter.
     */
    private final List events = new ArrayList();

    private Security server() {
        Security s = new Security(serverUp, toDevice);
        s.setProtocolVersion(0x120);
        // The context returns the same KEK whatever identifier it is asked about, so any device ID
        // gets a key derived from this one value.
        s.setContext(new ProtocolContext() {
            public EncrKey createKEK(DeviceIdentifier id) { return new EncrKey(KEK); }
        });
        s.addSecurityListener(new SecurityListener() {
            public void securityDone(DeviceID id) { events.add("done " + id); }
            public void securityFailure() { events.add("failure"); }
            public void deviceIDArrived(DeviceID id) { events.add("id " + id); }
            public void destinationURLArrived(URL url) { events.add("url " + url); }
        });
        return s;
    }

    /** Hands each side the other's messages until both are quiet. */
    private void pump(Security server, Security device) {
        // Each pass delivers at most one message each way, so replies created while one message is
        // handled are queued and handled in turn. The loop ends only once both queues are empty.
        while (!toServer.messages.isEmpty() || !toDevice.messages.isEmpty()) {
            if (!toServer.messages.isEmpty()) server.receiveIncomingMessage(toServer.next());
            if (!toDevice.messages.isEmpty()) device.receiveIncomingMessage(toDevice.next());
        }
    }

    private static Message payload(String hexData, int secure) {
        Message m = new MessageImpl(hex(hexData));
        // The secure parameter picks how the message is protected. The cryptographic test sends
        // values 1 and 2 and expects both to arrive unchanged.
        m.setParameter("secure", Byte.valueOf((byte) secure));
        return m;
    }

    private static byte[] md5(byte[] a, int from, byte[] b) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        // Digests 16 bytes of a starting at from, and then all of b. With from 0 and then 16, it
        // hashes each half of the KEK followed by the device ID.
        md.update(a, from, 16);
        return md.digest(b);
    }

    /** Form (scheme 0), device ID and URL, as a device sends them for simple ID verification. */
    private static void simpleHandshake(Security server) {
        server.receiveIncomingMessage(new MessageImpl(hex("8000")));
        server.receiveIncomingMessage(new MessageImpl(hex("81" + "00000000000000000004f3fffe001122")));
        byte[] url = URL_TEXT.getBytes();
        // Byte 1 stays zero and byte 2 holds the URL length, so the length must fit in one byte.
        // For this 20-byte URL the message is 23 bytes.
        byte[] urlMsg = new byte[3 + url.length];
        urlMsg[0] = (byte) 0x86;
        urlMsg[2] = (byte) url.length;
        System.arraycopy(url, 0, urlMsg, 3, url.length);
        server.receiveIncomingMessage(new MessageImpl(urlMsg));
    }

    /** A device that has gone through cryptographic ID verification with the server. */
    private Security cryptoDevice(Security server) {
        // The device end reads from toServer through pump and delivers what it unwraps to
        // deviceUp.
        Security device = new Security(deviceUp, toServer, new ClientStateMachineFactory());
        device.setProtocolVersion(0x120);
        device.setSecuritySettings(DefaultSecuritySettings.getInstance());   // scheme 1, 16-byte key
        device.setDeviceID(ID);
        device.setDestinationURL(URL_TEXT);
        // This is called after setDeviceID, because the key depends on the device ID, as the
        // derivation test shows.
        device.setIDVerificationKey(device.getIDVerifKey(new EncrKey(KEK)));
        // This only queues the opening handshake message on toServer; the exchange itself runs
        // inside pump.
        device.startIdVerification();
        pump(server, device);
        return device;
    }

    @Test
    public void simpleIdVerificationThenPlainMessages() {
        Security server = server();
        simpleHandshake(server);
        assertEquals("[id " + ID + ", url " + URL_TEXT + ", done " + ID + "]", events.toString());
        // Simple verification completes without the server sending anything back to the device.
        assertTrue(toDevice.messages.isEmpty());

        // A leading 00 marks an unprotected message: the server strips it on the way up and
        // prepends it on the way down, as the next two assertions show.
        server.receiveIncomingMessage(new MessageImpl(hex("00 0a0b")));
        server.receiveOutgoingMessage(new MessageImpl(hex("0c")));
        assertArrayEquals(hex("0a0b"), serverUp.next().getData());
        assertArrayEquals(hex("00 0c"), toDevice.next().getData());
    }

    @Test
    public void cryptoHandshakeAgreesOnASessionKey() {
        Security server = server();
        Security device = cryptoDevice(server);
        assertEquals("[id " + ID + ", url " + URL_TEXT + ", done " + ID + "]", events.toString());
        // 16 is the key size that the device's default settings request.
        assertEquals(16, server.getKeySize());

        // Encrypted with its digest, then signed only: both arrive as sent, each way.
        device.receiveOutgoingMessage(payload("0102030405", 1));
        device.receiveOutgoingMessage(payload("0607", 2));
        server.receiveOutgoingMessage(payload("08", 1));
        pump(server, device);
        // Each side's messages arrive in the order they were sent, with their protection removed.
        assertArrayEquals(hex("0102030405"), serverUp.next().getData());
        assertArrayEquals(hex("0607"), serverUp.next().getData());
        assertArrayEquals(hex("08"), deviceUp.next().getData());
    }

    @Test
    public void idVerificationKeyIsDerivedFromTheKekAndDeviceId() throws Exception {
        Security s = server();
        s.setDeviceID(ID);
        byte[] expected = new byte[16];
        // Expected key: the first 8 bytes of MD5(KEK[0..16] + ID), followed by the first 8 bytes
        // of MD5(KEK[16..32] + ID), 16 bytes in all.
        System.arraycopy(md5(KEK, 0, ID.getBytes()), 0, expected, 0, 8);
        System.arraycopy(md5(KEK, 16, ID.getBytes()), 0, expected, 8, 8);
        assertArrayEquals(expected, s.getIDVerifKey(new EncrKey(KEK)).getEncoded());
    }

    @Test
    public void refusesAKeyAboveTheLicensedSize() {
        Security server = server();
        server.receiveIncomingMessage(new MessageImpl(hex("800120")));   // asks for 32 bytes, 16 licensed
        // The refusal is a single 0x85 byte. Because "failure" is the first event, no ID or done
        // event was fired before it.
        assertArrayEquals(hex("85"), toDevice.next().getData());        // Failure
        assertEquals("failure", events.get(0));
        assertTrue(serverUp.messages.isEmpty());
    }

    @Test
    public void answersDamagedOrUnknownProtection() {
        Security server = server();
        Security device = cryptoDevice(server);
        device.receiveOutgoingMessage(payload("000102030405060708090a0b0c0d0e0f", 1));
        Message sent = toServer.next();
        // Byte 0 is the protection marker, so flipping a bit in byte 1 alters the ciphertext, and
        // the message fails its integrity check.
        sent.getData()[1] ^= 1;                                          // first cipher block
        server.receiveIncomingMessage(sent);
        // 03 is a protection marker that the server does not handle.
        server.receiveIncomingMessage(new MessageImpl(hex("03 0102")));
        // The answers go out in the same order as the two bad messages came in.
        assertArrayEquals(hex("70"), toDevice.next().getData());        // Corrupted
        assertArrayEquals(hex("71"), toDevice.next().getData());        // Unsupported
        assertTrue(events.contains("failure"));
        assertTrue(serverUp.messages.isEmpty());
    }
}
