package net.syralia.stubs.server.dms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import net.syralia.protocol.server.DeviceConnectionManager;
import net.syralia.stubs.device.Device;
import net.syralia.util.log.Log;
import net.syralia.util.log.LogDestination;
import net.syralia.util.log.LogEntry;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs of the device diagnostic plug-in's web admin pages (Struts actions editDevice and
 * saveDevice), through HTTP against the running server with device stand-ins connected.
 */
public class DeviceDiagnosticJobsTest
{
    private static final String A = "00000000-00000000-00409DFF-FF00DD01";
    private static final String B = "00000000-00000000-00409DFF-FF00DD02";
    private static final String C = "00000000-00000000-00409DFF-FF00DD03";
    private static final String D = "00000000-00000000-00409DFF-FF00DD04";
    private static final String E = "00000000-00000000-00409DFF-FF00DD05";
    private static final String F = "00000000-00000000-00409DFF-FF00DD06";
    private static final String NOT_CONNECTED = "00000000-00000000-00409DFF-FF00DDFF";
    private static DmsServer server;
    private static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final List<Device> devices = new ArrayList<Device>();
    private String cookie;
    private int status;

    @BeforeClass
    public static void start() throws Exception
    {
        server = DmsServer.get();
        Log.getInstance().addLogDestination(new LogDestination()
        {
            public boolean write(LogEntry entry)
            {
                return log.add(String.valueOf(entry.getMsg()));
            }
        });
    }

    @After
    public void stopDevices()
    {
        for (Device d : devices)
            d.stop();
    }

    // Job 1: the connected devices of the selection are disconnected and counted.
    @Test
    public void disconnectSelectedDevices() throws Exception
    {
        Device a = connect(A), b = connect(B);
        String page = post("editDevice", "action", "disconnect", "selection", A, "selection", B, "selection", NOT_CONNECTED);
        assertTrue(page, page.contains("Disconnected 2 device(s). Operation failed for 1 device(s)."));
        assertTrue(a.await("disconnected by the server", 10000));
        assertTrue(b.await("disconnected by the server", 10000));
    }

    // Job 2: the redirect page shows the selection and the default destination; saving sends the
    // device to the destination entered.
    @Test
    public void redirectSelectedDevices() throws Exception
    {
        connect(C);
        String page = post("editDevice", "action", "redirect", "selection", C);
        assertTrue(page, page.contains("Redirect the 1 selected device(s)") && page.contains("<li>" + C + "</li>"));
        assertTrue(page, page.contains("value=\"en://localhost\""));
        ServerSocket destination = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        try
        {
            destination.setSoTimeout(10000);
            page = post("saveDevice", "action", "redirect", "auxiliaryForm.destURL", "en://127.0.0.1:" + destination.getLocalPort());
            assertTrue(page, page.contains("Redirection update successful for 1 device(s).") && !page.contains("failed"));
            destination.accept().close();
        }
        finally
        {
            destination.close();
        }
    }

    // A malformed destination is refused: no device is redirected, the error goes to the log.
    @Test
    public void malformedDestinationRefused() throws Exception
    {
        Device a = connect(D);
        post("editDevice", "action", "redirect", "selection", D);
        String page = post("saveDevice", "action", "redirect", "auxiliaryForm.destURL", "nowhere");
        assertTrue(page, page.contains("Redirection update successful for 0 device(s). Operation failed for 1 device(s)."));
        assertTrue(log.contains("Invalid destination URL specified: nowhere."));
        assertTrue(a.isConnected());
    }

    // Job 3: each selected, connected device gets an RCI reboot.
    @Test
    public void rebootSelectedDevices() throws Exception
    {
        Device a = connect(E, "device.reboot.delay", "3000");
        String page = post("editDevice", "action", "reboot", "selection", E, "selection", NOT_CONNECTED);
        assertTrue(page, page.contains("Rebooted 1 devices."));
        assertTrue(a.await("rebooting", 3000));
    }

    // Job 4: without an administrator's credentials the request goes to the logon screen, and the
    // device is left alone.
    @Test
    public void notLoggedOnGoesToLogon() throws Exception
    {
        connect(F);
        String page = send("editDevice", null, "action", "disconnect", "selection", F);
        assertEquals(401, status);
        assertTrue(page, page.contains("Please log on"));
        send("editDevice", DmsServer.ADMIN + ":wrong", "action", "disconnect", "selection", F);
        assertEquals(401, status);
        assertTrue(post("editDevice", "action", "disconnect", "selection", F).contains("Disconnected 1 device(s)."));
    }

    private Device connect(String id, String... settings) throws Exception
    {
        Device d = server.device(id, settings);
        devices.add(d);
        long end = System.currentTimeMillis() + 10000;
        while (DeviceConnectionManager.getInstance().getDeviceConnection(d.getId()) == null && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertTrue(d.isConnected());
        return d;
    }

    private String post(String action, String... params) throws Exception
    {
        String page = send(action, DmsServer.ADMIN + ":" + DmsServer.ADMIN_PW, params);
        assertEquals(page, 200, status);
        return page;
    }

    /** Posts the parameters (name, value, ...) to a web admin action, in this test's session. */
    private String send(String action, String credentials, String... params) throws Exception
    {
        HttpURLConnection c = (HttpURLConnection) new URL(server.rpcRouter(), "../devicediag/" + action + ".do").openConnection();
        c.setDoOutput(true);
        if (credentials != null)
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8")));
        if (cookie != null)
            c.setRequestProperty("Cookie", cookie);
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2)
            body.append(i > 0 ? "&" : "").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        status = c.getResponseCode();
        if (c.getHeaderField("Set-Cookie") != null)
            cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        InputStream in = (status < 400) ? c.getInputStream() : c.getErrorStream();
        try
        {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        finally
        {
            in.close();
        }
    }
}
