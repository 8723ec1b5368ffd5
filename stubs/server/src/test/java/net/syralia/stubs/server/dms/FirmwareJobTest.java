package net.syralia.stubs.server.dms;

import static net.syralia.stubs.server.dms.DmsServer.v1;
import static net.syralia.stubs.server.dms.DmsServer.v2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.zip.CRC32;

import net.syralia.stubs.device.Device;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Firmware update through device_mgr/do_commands/load_firmware on the running server: the image
 * reaches the device stand-in over its DDI facility.
 */
public class FirmwareJobTest
{
    private static final String F = "00000000-00000000-00409DFF-FF00F101";
    private static final String G = "00000000-00000000-00409DFF-FF00F102";
    private static DmsServer server;
    private static Device device;

    @BeforeClass
    public static void start() throws Exception
    {
        server = DmsServer.get();
        server.delete(F, G);
        server.create(F, "");
        server.create(G, "");
        device = server.device(F);
        assertTrue(device.await("connected", 10000));
        DeviceSessions.await(F);
    }

    @AfterClass
    public static void stop() throws Exception
    {
        if (device != null)
            device.stop();
        server.delete(F, G);
    }

    private static String loadFirmware(String id, int size, long checksum, byte[] image) throws Exception
    {
        return server.rci2(v2("<device_mgr><do_commands><devices><device id=\"" + id + "\"/></devices><commands><load_firmware>"
                              + "<image size=\"" + size + "\" checksum=\"" + checksum + "\">"
                              + java.util.Base64.getEncoder().encodeToString(image) + "</image></load_firmware></commands></do_commands></device_mgr>"));
    }

    private static long crc(byte[] image)
    {
        CRC32 crc = new CRC32();
        crc.update(image);
        return crc.getValue();
    }

    // Job 4: an image of 40000 bytes is written to the device in three parts.
    @Test
    public void imageIsWrittenToTheDevice() throws Exception
    {
        byte[] image = new byte[40000];
        new Random(4).nextBytes(image);
        String reply = loadFirmware(F, image.length, crc(image), image);
        assertTrue(reply, reply.contains("successes=\"1\"") && reply.contains("failures=\"0\""));
        reply = server.rci(F, v1("<query_state action=\"get_latest\"><ddi_stats/></query_state>"));
        assertTrue(reply, reply.contains("<bytes>40000</bytes>"));
        assertEquals(3, device.getDdiWrites());
    }

    // A bad checksum, an empty image and a device that is not connected answer their error; the
    // device gets nothing.
    @Test
    public void badRequestsAnswerTheirError() throws Exception
    {
        int writes = device.getDdiWrites();
        byte[] image = "firmware".getBytes("UTF-8");
        String reply = loadFirmware(F, image.length, crc(image) + 1, image);
        assertTrue(reply, reply.contains("Image is invalid, corrupted, or missing"));
        reply = loadFirmware(F, 0, 0, new byte[0]);
        assertTrue(reply, reply.contains("Image is invalid, corrupted, or missing"));
        reply = loadFirmware(G, image.length, crc(image), image);
        assertTrue(reply, reply.contains("Device " + G + " not connected"));
        assertEquals(writes, device.getDdiWrites());
    }
}
