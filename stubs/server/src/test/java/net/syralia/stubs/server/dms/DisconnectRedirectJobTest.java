package net.syralia.stubs.server.dms;

import static net.syralia.stubs.server.dms.DmsServer.v2;
import static org.junit.Assert.assertTrue;

import net.syralia.stubs.device.Device;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Disconnect and redirect of several devices at once through device_mgr/do_commands: only the
 * connected ones count as successes.
 */
public class DisconnectRedirectJobTest
{
    private static final String H = "00000000-00000000-00409DFF-FF00E101";
    private static final String I = "00000000-00000000-00409DFF-FF00E102";
    private static DmsServer server;
    private Device device;

    @BeforeClass
    public static void start() throws Exception
    {
        server = DmsServer.get();
        server.delete(H, I);
        server.create(H, "");
        server.create(I, "");
    }

    @AfterClass
    public static void stop() throws Exception
    {
        server.delete(H, I);
    }

    @After
    public void cleanUp() throws Exception
    {
        if (device != null)
            device.stop();
    }

    private static String both(String command) throws Exception
    {
        return server.rci2(v2("<device_mgr><do_commands><devices><device id=\"" + H + "\"/><device id=\"" + I + "\"/></devices>"
                              + "<commands>" + command + "</commands></do_commands></device_mgr>"));
    }

    // Job 6: of two provisioned devices only the connected one is disconnected.
    @Test
    public void disconnectCountsConnectedDevices() throws Exception
    {
        device = server.device(H);
        assertTrue(device.await("connected", 10000));
        DeviceSessions.await(H);
        String reply = both("<disconnect aggregate=\"true\"/>");
        assertTrue(reply, reply.contains("successes=\"1\"") && reply.contains("failures=\"1\""));
        assertTrue(device.await("disconnected by the server", 10000));
    }

    // Job 6: of two provisioned devices only the connected one is redirected, here back to this
    // server.
    @Test
    public void redirectCountsConnectedDevices() throws Exception
    {
        device = server.device(H);
        assertTrue(device.await("connected", 10000));
        DeviceSessions.await(H);
        String reply = both("<redirect aggregate=\"true\" dest_url=\"en://127.0.0.1:" + server.getMtPort() + "\"/>");
        assertTrue(reply, reply.contains("successes=\"1\"") && reply.contains("failures=\"1\""));
        assertTrue(device.await("redirected", 10000));
        assertTrue(device.await("connected", 10000));
    }
}
