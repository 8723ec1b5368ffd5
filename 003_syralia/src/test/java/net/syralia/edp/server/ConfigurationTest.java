/*
 * Drives a Configuration facility that writes its messages to the toDevice queue. Each test feeds
 * the device's replies through reply and reads what the facility sent through sent. The facility
 * sends its next step only after it gets the reply to the previous one, so each test alternates
 * between the two. The outcome is read from getStatus, and a read image from getImage.
 */
package net.syralia.edp.server;

import static net.syralia.edp.MessageQueue.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import net.syralia.edp.MessageQueue;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.protocol.common.DeviceID;

import org.junit.Test;

/**
 * File-system (FS) messages as the configuration facility exchanges them with a device: lock,
 * write blocks, unlock; read image, block replies, complete.
 */
public class ConfigurationTest {

    private final MessageQueue toDevice = new MessageQueue();

    private Configuration facility() {
        Configuration c = new Configuration(toDevice);
        c.setDeviceID(new DeviceID(hex("00000000000000000004f3fffe001122")));
        return c;
    }

    private static void reply(Configuration c, String hexMessage) {
        c.receiveIncomingMessage(new MessageImpl(hex(hexMessage)));
    }

    private byte[] sent() {
        return toDevice.next().getData();
    }

    @Test
    public void writesAnImageInBlocks() {
        Configuration c = facility();
        // 600 bytes split into blocks of 512 and 88. The 7 in the last byte shows that the tail
        // arrives in the second block.
        byte[] image = new byte[600];
        image[599] = 7;
        c.writeFileSystem(image);
        assertArrayEquals(hex("03"), sent());                            // lock
        reply(c, "0400");
        byte[] block = sent();
        // A block message is the opcode 05, a four-byte offset and the data, so 1 + 4 + 512 = 517
        // bytes.
        assertEquals(1 + 4 + 512, block.length);
        assertArrayEquals(hex("0500000000"), Arrays.copyOf(block, 5));
        // The acknowledgement carries status 00 and the offset of the block it confirms. The next
        // block goes out at offset 0x200 = 512.
        reply(c, "0600 00000000");
        block = sent();
        assertEquals(1 + 4 + 88, block.length);
        assertArrayEquals(hex("0500000200"), Arrays.copyOf(block, 5));
        assertEquals(7, block[block.length - 1]);
        reply(c, "0600 00000200");
        assertArrayEquals(hex("07"), sent());                            // unlock
        // The status stays in progress after unlock is sent, and only changes when the 08 00 reply
        // arrives.
        assertEquals(Configuration.STATUS_WRITE_IN_PROGRESS, c.getStatus());
        reply(c, "0800");
        assertEquals(Configuration.STATUS_SUCCEEDED, c.getStatus());
    }

    @Test
    public void readsAnImageFillingGaps() {
        Configuration c = facility();
        c.readFileSystem();
        assertArrayEquals(hex("00"), sent());
        // Each read block carries an offset and its data. Offset 4 after two bytes at 0 leaves
        // bytes 2 and 3 unset, so the image reads aabb 0000 ccdd.
        reply(c, "0100 00000000 aabb");
        reply(c, "0100 00000004 ccdd");
        reply(c, "02");
        assertEquals(Configuration.STATUS_SUCCEEDED, c.getStatus());
        assertArrayEquals(hex("aabb0000ccdd"), c.getImage());
    }

    @Test
    public void reportsRefusedSteps() {
        Configuration c = facility();
        c.writeFileSystem(new byte[10]);
        reply(c, "040b");                                                // lock refused
        assertEquals(Configuration.STATUS_LOCK_FAILED, c.getStatus());

        c.writeFileSystem(new byte[10]);
        // 02 does not stop the write: the first block is still sent, and then the nonzero status
        // 0d in its acknowledgement fails it.
        reply(c, "0402");                                                // already locked: goes on
        reply(c, "060d 00000000");
        assertEquals(Configuration.STATUS_WRITE_BLOCK_FAILED, c.getStatus());

        c.readFileSystem();
        reply(c, "0100 00000004 aabb");
        // The second block's offset (0) is below the first block's offset (4), which fails the
        // read.
        reply(c, "0100 00000000 ccdd");                                  // goes back
        assertEquals(Configuration.STATUS_READ_BLOCK_FAILED, c.getStatus());
        // The queue holds only the lock from the first write, the lock and its single 15-byte
        // block (05, offset 0, ten zero bytes) from the second, and the 00 read request. No unlock
        // follows either failure.
        assertArrayEquals(hex("03 03 0500000000 00000000000000000000 00"), allSent());
    }

    private byte[] allSent() {
        // Drains the queue in sending order and joins all the messages into one array.
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        while (!toDevice.messages.isEmpty()) {
            byte[] b = sent();
            all.write(b, 0, b.length);
        }
        return all.toByteArray();
    }
}
