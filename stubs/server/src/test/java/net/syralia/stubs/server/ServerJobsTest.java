package net.syralia.stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import net.syralia.edp.common.MT;
import net.syralia.edp.common.rci.RCIConstants;
import net.syralia.edp.server.DeviceProtocol;
import net.syralia.edp.server.DeviceProtocolFactory;
import net.syralia.edp.server.EDPDeviceConnection;
import net.syralia.edp.server.RCIFacility;
import net.syralia.edp.server.RCIReply;
import net.syralia.protocol.common.ConnectionProperties;
import net.syralia.protocol.common.ConnectionStateListener;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.protocol.server.DeviceConnection;
import net.syralia.protocol.server.DeviceConnectionListener;
import net.syralia.protocol.server.DeviceConnectionManager;
import net.syralia.stubs.device.Device;
import net.syralia.util.io.InputStreamUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server start's jobs, run against the started server with device stand-ins on loopback.
 */
public class ServerJobsTest
{
    private static final long WAIT = 10000;
    private static ServerStart server;
    private static int mtPort, httpPort;
    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static int failures = 0;
    private final List<Device> devices = new ArrayList<Device>();

    @BeforeClass
    public static void startServer() throws Exception
    {
        mtPort = freePort();
        httpPort = freePort();
        System.setProperty("devproto.mt.port", String.valueOf(mtPort));
        System.setProperty("httpd.port", String.valueOf(httpPort));
        System.setProperty("webadmin.port", "0");
        System.setProperty("server.log.severity", "12");
        server = new ServerStart();
        server.start();
        DeviceConnectionManager.getInstance().addConnectionListener(new DeviceConnectionListener()
        {
            public void newConnection(DeviceIdentifier id)
            {
                events.add("new " + id);
            }

            public void lostConnection(DeviceIdentifier id)
            {
                events.add("lost " + id);
            }
        });
        DeviceProtocolFactory.addConnectionStateListener(new ConnectionStateListener()
        {
            public void connectionComplete(DeviceIdentifier id)
            {
            }

            public synchronized void connectionFailed(DeviceIdentifier id)
            {
                failures++;
            }
        });
    }

    @After
    public void stopDevices() throws Exception
    {
        for (Device d : devices)
            d.stop();
        for (Device d : devices)
            awaitGone(d);
        System.setProperty("server.perf.devmax", "0");
    }

    // Job 1: devices connect over MT and MDH and are listed with their reports.
    @Test
    public void devicesConnectOverMtAndMdh() throws Exception
    {
        Device mt = device("11");
        Device mdh = device("12", "device.server", "http://127.0.0.1:" + httpPort);
        DeviceConnection a = awaitListed(mt);
        DeviceConnection b = awaitListed(mdh);
        assertEquals("MT", a.getConnectionReport().getPropertyValue("commlayername"));
        assertEquals("MDH", b.getConnectionReport().getPropertyValue("commlayername"));
        assertEquals("DevSim", b.getDeviceType());
        assertEquals(288, a.getVersion());
        assertEquals("LAN", a.getConnectionReport().getPropertyValue("conntypetext"));
        assertTrue(a.getTrafficReport().getBytesIn() > 0 && a.getTrafficReport().getBytesOut() > 0);
        awaitEvent("new " + mdh.getId());
    }

    // Job 2: an RCI request through the server's RCIFacility is answered by the device.
    @Test
    public void rciSetThenQuerySetting() throws Exception
    {
        RCIFacility rci = rci(awaitListed(device("21")));
        assertFalse(rci(rci, "<set_setting><system><location>Lab 2</location></system></set_setting>", RCIConstants.FLD_COMPRESSION_NONE).contains("error"));
        assertTrue(rci(rci, "<query_setting><system/></query_setting>", RCIConstants.FLD_COMPRESSION_NONE).contains("<location>Lab 2</location>"));
    }

    // Requests and replies longer than one packet, and compressed requests, arrive whole.
    @Test
    public void rciSpansPacketsAndCompression() throws Exception
    {
        RCIFacility rci = rci(awaitListed(device("22")));
        char[] text = new char[4000];
        for (int i = 0; i < text.length; i++)
            text[i] = (char) ('a' + i % 26);
        String value = new String(text);
        rci(rci, "<set_setting><system><contact>" + value + "</contact></system></set_setting>", RCIConstants.FLD_COMPRESSION_NONE);
        assertTrue(rci(rci, "<query_setting><system/></query_setting>", RCIConstants.FLD_COMPRESSION_NONE).contains(value));
        value = value.toUpperCase();
        rci(rci, "<set_setting><system><contact>" + value + "</contact></system></set_setting>", RCIConstants.FLD_COMPRESSION_ZLIB);
        assertTrue(rci(rci, "<query_setting><system/></query_setting>", RCIConstants.FLD_COMPRESSION_NONE).contains(value));
    }

    // Job 3: disconnect and redirect through DeviceConnection; the lost connection reaches the listeners.
    @Test
    public void disconnectAndRedirect() throws Exception
    {
        Device d = device("31");
        awaitListed(d).disconnect();
        assertTrue(d.await("disconnected by the server", WAIT));
        awaitGone(d);
        awaitEvent("lost " + d.getId());

        Device r = device("32");
        DeviceConnection first = awaitListed(r);
        first.redirect(Arrays.asList(new URL("en://127.0.0.1:" + freePort()), new URL("en://127.0.0.1:" + mtPort)));
        DeviceConnection second = awaitOther(r, first);
        // a redirect to nowhere brings the device back with an error report
        second.redirect(Arrays.asList(new URL("en://127.0.0.1:" + freePort())));
        awaitOther(r, second);
    }

    // Job 4: server-initiated connection to a listening device.
    @Test
    public void serverInitiatedConnect() throws Exception
    {
        Device d = device("41", "device.server", "", "device.listen.port", String.valueOf(freePort()));
        ConnectionProperties cp = new ConnectionProperties();
        cp.setDeviceIdentifier(d.getId());
        cp.setInetAddress(InetAddress.getByName("127.0.0.1"));
        cp.setPort(d.getListenPort());
        cp.setURL("en://127.0.0.1");
        server.getPlugin().getConnectionMechanism().connectImpl(cp);
        assertEquals("MT", awaitListed(d).getConnectionReport().getPropertyValue("commlayername"));
    }

    // Job 5: at the device limit a new device is refused and the connected one stays.
    @Test
    public void deviceLimitRefusesNewDevice() throws Exception
    {
        Device first = device("51");
        awaitListed(first);
        System.setProperty("server.perf.devmax", String.valueOf(DeviceConnectionManager.getInstance().getNumberOfConnections()));
        Device second = device("52");
        assertTrue(second.await("refused", WAIT));
        assertNull(DeviceConnectionManager.getInstance().getDeviceConnection(second.getId()));
        assertNotNull(DeviceConnectionManager.getInstance().getDeviceConnection(first.getId()));
    }

    // Job 5: keep-alives flow both ways over MT and MDH and keep idle connections up; a peer
    // that announces keep-alives and then stays silent is dropped.
    @Test
    public void keepAlivesKeepIdleConnectionsUp() throws Exception
    {
        Socket silent = new Socket("127.0.0.1", mtPort);
        silent.setSoTimeout((int) WAIT);
        silent.getOutputStream().write(new byte[] { 0, 4, 0, 4, 0, 0, 0, 2 });
        assertEquals(16, readType(silent.getInputStream()));
        // rx every second, no tx, dropped after one missed interval
        silent.getOutputStream().write(new byte[] { 0, 32, 0, 2, 0, 1, 0, 33, 0, 2, 0, 0, 0, 34, 0, 2, 0, 1 });
        Device mt = device("53", "device.keepalive.rx", "1", "device.keepalive.tx", "1", "device.keepalive.wait", "3");
        Device mdh = device("54", "device.server", "http://127.0.0.1:" + httpPort,
                            "device.keepalive.rx", "1", "device.keepalive.tx", "1", "device.keepalive.wait", "3");
        DeviceConnection a = awaitListed(mt);
        DeviceConnection b = awaitListed(mdh);
        assertEquals(1, a.getConnectionReport().getPropertyValue("commlayerrx"));
        Thread.sleep(3500);
        assertTrue(closedByServer(silent));
        assertTrue(mt.getKeepAlivesReceived() > 0 && mdh.getKeepAlivesReceived() > 0);
        assertTrue(((MT) ((DeviceProtocol) a).getTransportLayer()).isLastRxKa());
        assertTrue(mt.isConnected() && mdh.isConnected());
        assertEquals(a, DeviceConnectionManager.getInstance().getDeviceConnection(mt.getId()));
        assertEquals(b, DeviceConnectionManager.getInstance().getDeviceConnection(mdh.getId()));
    }

    // Job 5: the inactive-connection job closes a connection that stays idle after shutdown.
    @Test
    public void inactiveConnectionJobClosesIdleConnection() throws Exception
    {
        Device d = device("55");
        DeviceConnection dc = awaitListed(d);
        System.setProperty("server.inactive.wait", "300");
        dc.shutdownConnection();
        awaitGone(d);
        awaitEvent("lost " + d.getId());
        assertFalse(d.isConnected());
    }

    // Job 6: a device with the wrong key is refused by the handshake.
    @Test
    public void wrongKeyIsRefused() throws Exception
    {
        int before = failures;
        Device d = device("61", "device.kek.secret", "not the server's", "device.handshake.timeout", "1000");
        assertTrue(d.await("the security handshake failed", WAIT));
        long end = System.currentTimeMillis() + WAIT;
        while (failures == before && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertTrue(failures > before);
        assertFalse(events.contains("new " + d.getId()));
    }

    private Device device(String n, String... settings) throws Exception
    {
        Properties p = Device.defaults();
        p.setProperty("device.id", "00000000-00000000-00409DFF-FF0000" + n);
        p.setProperty("device.server", "en://127.0.0.1:" + mtPort);
        for (int i = 0; i < settings.length; i += 2)
            p.setProperty(settings[i], settings[i + 1]);
        Device d = new Device(p);
        devices.add(d);
        d.start();
        return d;
    }

    private static RCIFacility rci(DeviceConnection dc)
    {
        return (RCIFacility) ((EDPDeviceConnection) dc).getFacility(EDPDeviceConnection.FAC_RCI);
    }

    private static String rci(RCIFacility rci, String command, byte compression) throws Exception
    {
        RCIReply reply;
        // one exchange at a time on a facility, as the host's own RCI exchanges (the monitor's query on connect)
        synchronized (rci)
        {
            rci.write(("<rci_request version=\"1.1\">" + command + "</rci_request>").getBytes("UTF-8"), compression);
            reply = rci.read(WAIT);
        }
        assertNotNull(reply);
        assertFalse(reply.isError());
        return new String(reply.getPayload(), "UTF-8");
    }

    private static DeviceConnection awaitListed(Device d) throws InterruptedException
    {
        return awaitOther(d, null);
    }

    private static DeviceConnection awaitOther(Device d, DeviceConnection old) throws InterruptedException
    {
        long end = System.currentTimeMillis() + WAIT;
        DeviceConnection dc;
        while (((dc = DeviceConnectionManager.getInstance().getDeviceConnection(d.getId())) == null || dc == old)
               && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertNotNull("device " + d.getId() + " not listed: " + d.getEvent(), dc);
        assertNotSame(old, dc);
        return dc;
    }

    /** The connection manager lists a connection before it tells its listeners. */
    private static void awaitEvent(String event) throws InterruptedException
    {
        long end = System.currentTimeMillis() + WAIT;
        while (!events.contains(event) && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertTrue(event, events.contains(event));
    }

    private static void awaitGone(Device d) throws InterruptedException
    {
        long end = System.currentTimeMillis() + WAIT;
        while (DeviceConnectionManager.getInstance().getDeviceConnection(d.getId()) != null && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertNull(DeviceConnectionManager.getInstance().getDeviceConnection(d.getId()));
    }

    private static int readType(InputStream in) throws IOException
    {
        byte[] header = InputStreamUtil.readExactly(in, 4);
        return ((header[0] & 0xff) << 8) | (header[1] & 0xff);
    }

    private static boolean closedByServer(Socket s) throws IOException
    {
        try
        {
            return s.getInputStream().read() == -1;
        }
        catch (java.net.SocketException e)
        {
            return true;
        }
        finally
        {
            s.close();
        }
    }

    private static int freePort() throws IOException
    {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }
}
