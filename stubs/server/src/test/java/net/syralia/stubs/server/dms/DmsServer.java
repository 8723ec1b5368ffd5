package net.syralia.stubs.server.dms;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

import net.syralia.stubs.device.Device;
import net.syralia.stubs.server.DeviceManagementStart;
import net.syralia.stubs.server.ServerStart;

import org.apache.soap.Constants;
import org.apache.soap.SOAPException;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.apache.soap.transport.http.SOAPHTTPConnection;

/**
 * The server start with the device-management plug-in, on free loopback ports and the test
 * database (PostgreSQL on localhost, database dmstest of role dms), started once for the tests; and the
 * SOAP calls the client sends.
 */
class DmsServer
{
    static final String ADMIN = "admin";
    static final String ADMIN_PW = "admin-secret";
    static final String OPS = "dmstest-ops";
    static final String OPS_PW = "ops-secret";
    static final String OPS_SPACE = "dmstest-ops/";
    static final String NOSPACE = "dmstest-nospace";
    static final String NOSPACE_PW = "nospace-secret";

    private static DmsServer instance;

    private DeviceManagementStart dms;
    private int mtPort;

    static synchronized DmsServer get() throws Exception
    {
        if (instance == null)
        {
            instance = new DmsServer();
            instance.start();
        }
        return instance;
    }

    static int freePort() throws Exception
    {
        ServerSocket s = new ServerSocket(0);
        try
        {
            return s.getLocalPort();
        }
        finally
        {
            s.close();
        }
    }

    static Connection jdbc() throws Exception
    {
        return DriverManager.getConnection("jdbc:postgresql://localhost:5432/dmstest", "dms", "dms");
    }

    /** Runs a script of home/db/, statement by statement. */
    static void runScript(Connection c, String name) throws Exception
    {
        String home = System.getProperty("embrace.application.home");
        String sql = new String(Files.readAllBytes(new File(home, "db/" + name).toPath()), "UTF-8");
        StringBuilder text = new StringBuilder();
        for (String line : sql.split("\n"))
            if (!line.trim().startsWith("--"))
                text.append(line).append('\n');
        Statement st = c.createStatement();
        for (String stmt : text.toString().split(";"))
            if (stmt.trim().length() > 0)
                st.execute(stmt);
        st.close();
    }

    static void update(String sql, Object... values) throws Exception
    {
        Connection c = jdbc();
        try
        {
            PreparedStatement ps = c.prepareStatement(sql);
            for (int i = 0; i < values.length; i++)
                ps.setObject(i + 1, values[i]);
            ps.executeUpdate();
            ps.close();
        }
        finally
        {
            c.close();
        }
    }

    private void start() throws Exception
    {
        mtPort = freePort();
        System.setProperty("devproto.mt.port", Integer.toString(mtPort));
        System.setProperty("httpd.port", Integer.toString(freePort()));
        System.setProperty("webadmin.port", Integer.toString(freePort()));

        Connection c = jdbc();
        try
        {
            runScript(c, "util-postgres.sql");
            runScript(c, "dms-postgres.sql");
        }
        finally
        {
            c.close();
        }
        addAdministrator(ADMIN, ADMIN_PW, "");
        addAdministrator(OPS, OPS_PW, OPS_SPACE);
        addAdministrator(NOSPACE, NOSPACE_PW, "");

        ServerStart server = new ServerStart();
        server.start();
        dms = server.getDeviceManagement();
        // every test class starts with an empty registry, so the device limit of the licence
        // holds for the devices it adds
        delete(registeredDevices());
    }

    static String[] registeredDevices() throws Exception
    {
        Connection c = jdbc();
        try
        {
            java.util.List<String> ids = new java.util.ArrayList<String>();
            java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT deviceID FROM ManagedDeviceOffering");
            while (rs.next())
                ids.add(rs.getString(1));
            return ids.toArray(new String[ids.size()]);
        }
        finally
        {
            c.close();
        }
    }

    static void addAdministrator(String user, String password, String space) throws Exception
    {
        update("DELETE FROM Administrator WHERE userID = ?", user);
        update("INSERT INTO Administrator (userID, password, adminSpace) VALUES (?, encode(sha256(convert_to(?, 'UTF8')), 'hex'), ?)",
               user, password, space);
    }

    int getMtPort()
    {
        return mtPort;
    }

    URL rpcRouter() throws Exception
    {
        return new URL("http://127.0.0.1:" + dms.getWebAdminPort() + "/webadmin/servlet/rpcrouter");
    }

    /** deviceDoRciCommand as the client sends it (RCI 1.1 for one device). */
    String rci(String deviceId, String request) throws Exception
    {
        Vector params = new Vector();
        params.addElement(new Parameter("deviceID", String.class, deviceId, null));
        params.addElement(new Parameter("command", String.class, request, null));
        return call("deviceDoRciCommand", params, ADMIN, ADMIN_PW);
    }

    /** deviceDoRciCommandv2 as the client sends it (RCI 2.0), with basic authentication. */
    String rci2(String user, String password, String request) throws Exception
    {
        Vector params = new Vector();
        params.addElement(new Parameter("command", String.class, request, null));
        return call("deviceDoRciCommandv2", params, user, password);
    }

    String rci2(String request) throws Exception
    {
        return rci2(ADMIN, ADMIN_PW, request);
    }

    private String call(String method, Vector params, String user, String password) throws Exception
    {
        Call call = new Call();
        call.setTargetObjectURI("urn:DeviceService");
        call.setMethodName(method);
        call.setEncodingStyleURI(Constants.NS_URI_SOAP_ENC);
        call.setParams(params);
        SOAPHTTPConnection transport = new SOAPHTTPConnection();
        transport.setUserName(user);
        transport.setPassword(password);
        call.setSOAPTransport(transport);
        Response resp = call.invoke(rpcRouter(), "");
        if (resp.generatedFault())
            throw new SOAPException(resp.getFault().getFaultCode(), resp.getFault().getFaultString());
        return (String) resp.getReturnValue().getValue();
    }

    static String v1(String command)
    {
        return "<rci_request version=\"1.1\">" + command + "</rci_request>";
    }

    static String v2(String command)
    {
        return "<rci_request version=\"2.0\">" + command + "</rci_request>";
    }

    /** Provisions a device of type DevSim, with the given server properties (XML). */
    String create(String id, String properties) throws Exception
    {
        return rci2(v2("<device_mgr><create_devices><device id=\"" + id + "\">"
                       + "<property class=\"server\" name=\"deviceTypeName\"><string>DevSim</string></property>"
                       + properties + "</device></create_devices></device_mgr>"));
    }

    /** Removes devices from the registry; unknown ones are left alone. */
    void delete(String... ids) throws Exception
    {
        for (String id : ids)
            rci2(v2("<device_mgr><delete_devices><device id=\"" + id + "\"/></delete_devices></device_mgr>"));
    }

    static void assertHas(String reply, String text)
    {
        if (!reply.contains(text))
            throw new AssertionError("expected " + text + " in\n" + reply);
    }

    static void assertLacks(String reply, String text)
    {
        if (reply.contains(text))
            throw new AssertionError("unexpected " + text + " in\n" + reply);
    }

    /** Waits at most 10 s for the reply of the request to contain the text. */
    String awaitReply(String deviceId, String request, String text) throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        String reply;
        do
        {
            reply = (deviceId != null) ? rci(deviceId, request) : rci2(request);
            if (reply.contains(text))
                return reply;
            Thread.sleep(100);
        }
        while (System.currentTimeMillis() < end);
        return reply;
    }

    /** A device stand-in that connects to this server over MT. */
    Device device(String id) throws Exception
    {
        return device(id, "device.id", id);
    }

    /** A device stand-in with the given settings (name, value, ...) over the defaults. */
    Device device(String id, String... settingPairs) throws Exception
    {
        Properties settings = Device.defaults();
        settings.setProperty("device.id", id);
        settings.setProperty("device.server", "en://127.0.0.1:" + mtPort);
        for (int i = 0; i < settingPairs.length; i += 2)
            settings.setProperty(settingPairs[i], settingPairs[i + 1]);
        Device d = new Device(settings);
        d.start();
        return d;
    }
}
