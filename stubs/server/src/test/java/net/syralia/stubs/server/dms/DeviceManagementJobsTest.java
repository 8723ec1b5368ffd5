package net.syralia.stubs.server.dms;

import static net.syralia.stubs.server.dms.DmsServer.v1;
import static net.syralia.stubs.server.dms.DmsServer.v2;
import static net.syralia.stubs.server.dms.DmsServer.assertHas;
import static net.syralia.stubs.server.dms.DmsServer.assertLacks;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.syralia.stubs.device.Device;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs of the device-management plug-in that one device's RCI 1.1 service rests on: provisioning,
 * connection and loss, the commands of deviceDoRciCommand, and the error replies of both SOAP
 * methods. Everything goes through the running server's SOAP service as the client sends it.
 */
public class DeviceManagementJobsTest
{
    private static final String A = "00000000-00000000-00409DFF-FF00D101";
    private static final String SYSTEM = v1("<query_setting><system/></query_setting>");
    private static DmsServer server;
    private final List<Device> devices = new ArrayList<Device>();

    @BeforeClass
    public static void start() throws Exception
    {
        server = DmsServer.get();
        server.delete(A);
    }

    @After
    public void cleanUp() throws Exception
    {
        for (Device d : devices)
            d.stop();
        server.delete(A);
    }

    private Device connect(String id) throws Exception
    {
        Device d = server.device(id);
        devices.add(d);
        assertTrue(d.await("connected", 10000));
        // answered by the device once the server has activated its adapter (and, the soft device
        // being busy until then, once its caches are primed)
        assertHas(server.awaitReply(id, v1("<query_state action=\"get_latest\"><device_info/></query_state>"), "<firmware>"), "<firmware>");
        return d;
    }

    // Job 1: provisioning creates the soft device (a query is answered, the device is just not
    // available) and removal deletes it (the device is not provisioned any more).
    @Test
    public void deviceProvisionedThenRemoved() throws Exception
    {
        assertHas(server.rci(A, SYSTEM), "id=\"302\"");
        server.create(A, "");
        String reply = server.rci(A, SYSTEM);
        assertTrue(reply, reply.contains("id=\"303\""));
        server.delete(A);
        assertHas(server.rci(A, SYSTEM), "id=\"302\"");
    }

    // Job 2: a connected device's settings and state are primed into the cache, so they are
    // answered after the connection is lost; a lost device takes no commands.
    @Test
    public void deviceConnectedThenLost() throws Exception
    {
        server.create(A, "");
        Device d = connect(A);
        String getProperties = v2("<device_mgr><get_properties><devices><device id=\"" + A + "\"/></devices><properties>"
            + "<property class=\"client\" name=\"systemDescription\"/><property class=\"server\" name=\"connectionStatus\"/>"
            + "</properties></get_properties></device_mgr>");
        assertHas(server.rci2(getProperties), "<string>Device stand-in</string>");
        assertHas(server.rci2(getProperties), "<string>true</string>");
        d.stop();
        assertHas(server.awaitReply(A, v1("<reboot/>"), "id=\"303\""), "is not available");
        assertHas(server.rci2(getProperties), "<string>false</string>");
        assertHas(server.rci(A, SYSTEM), "<description>Device stand-in</description>");
        assertHas(server.rci(A, v1("<query_state><device_info/></query_state>")), "<firmware>1.0.0</firmware>");
    }

    // Job 3: the RCI 1.1 commands of one device through its soft device.
    @Test
    public void rciCommandsThroughSoftDevice() throws Exception
    {
        server.create(A, "");
        connect(A);
        assertLacks(server.rci(A, v1("<set_setting><system><contact>Ops desk</contact></system></set_setting>")), "error");
        assertHas(server.rci(A, SYSTEM), "<contact>Ops desk</contact>");
        assertHas(server.rci(A, v1("<query_state><ddi_stats/></query_state>")), "<writes>0</writes>");
        assertLacks(server.rci(A, v1("<set_state><device_stats><cpu>5</cpu></device_stats></set_state>")), "error");
        assertHas(server.rci(A, v1("<query_state action=\"get_latest\"><device_stats/></query_state>")), "<cpu>5</cpu>");
        assertLacks(server.rci(A, v1("<rci_backup/>")), "error");
        assertLacks(server.rci(A, v1("<set_factory_default/>")), "error");
        assertHas(server.rci(A, SYSTEM), "<contact/>");
        assertLacks(server.rci(A, v1("<rci_restore/>")), "error");
        assertHas(server.rci(A, v1("<query_setting action=\"get_latest\"><system/></query_setting>")), "<contact>Ops desk</contact>");
        assertLacks(server.rci(A, v1("<reboot/>")), "error");
    }

    // Job 5: the error paths of both methods answer an RCI error reply instead of a fault.
    @Test
    public void errorsAnswerRciErrorReplies() throws Exception
    {
        String unknown = server.rci("00000000-00000000-00000000-0000D1FF", SYSTEM);
        assertTrue(unknown, unknown.startsWith("<rci_reply version=\"1.1\">") && unknown.contains("id=\"302\""));
        assertHas(server.rci(A, "<query_setting/>"), "<error id=\"300\"");
        assertHas(server.rci(A, "not xml"), "<error id=\"300\"");
        assertHas(server.rci2("<rci_request version=\"2.0\"><no_such_mgr/></rci_request>"), "<error id=\"301\"");
        assertHas(server.rci2("<rci_request version=\"3.0\"><device_mgr/></rci_request>"), "<error id=\"301\"");
        assertHas(server.rci2(""), "<error id=\"300\"");
    }
}
