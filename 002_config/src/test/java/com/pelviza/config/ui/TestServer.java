/*
 * Starts the server once per JVM for the client's tests. start sets system properties for the
 * database and for three free ports, then loads the schema scripts into the test database and
 * resets the admin account. It then starts ServerStart, deletes any devices still registered,
 * creates the DevSim type and two devices over RCI, and connects a stub device for each. rci2
 * sends RCI 2.0 commands straight to the server's SOAP router as that account, and
 * setClientProperties points the client at the same server. webPort and mtPort give usable values
 * only after start has run.
 */
package com.pelviza.config.ui;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

import net.syralia.stubs.device.Device;
import net.syralia.stubs.server.ServerStart;
import net.syralia.util.security.EncryptPasswd;

import org.apache.soap.Constants;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.apache.soap.transport.http.SOAPHTTPConnection;

/**
 * The server start (with the device-management plug-in and its SOAP service) on free loopback
 * ports and the test database (PostgreSQL on localhost, database dmstest of role dms), with the device
 * type DevSim and two device stand-ins of it connected; started once for the client's tests.
 */
class TestServer
{
    /** The administrator that sees all devices (the server's tests use the same account). */
    static final String USER = "admin";
    /**
     * Used for the account row, for rci2's SOAP transport and for the client properties, so these
     * three must agree.
     */
    static final String PASSWORD = "admin-secret";
    /** The device stand-ins, registered and connected. */
    static final String DEVICE_A = "00000000-00000000-00409DFF-FF00C001";
    /**
     * The two ids differ only in their last digit.
     */
    static final String DEVICE_B = "00000000-00000000-00409DFF-FF00C002";

    /**
     * Stays null until start creates the server; it is set before the devices are created, so a
     * start that fails after that point is not rerun by later calls.
     */
    private static ServerStart server;
    private static int mtPort;

    static synchronized void start() throws Exception
    {
        // Together with synchronized, this makes every call after the first return at once, so
        // several test classes can call start.
        if (server != null)
            return;
        System.setProperty("server.dbmgr.type", "2");
        System.setProperty("server.jdbc.type", "4");
        System.setProperty("server.jdbc4.driver", "org.postgresql.Driver");
        System.setProperty("server.jdbc4.path", "jdbc:postgresql:");
        System.setProperty("server.dbmgr.host", "localhost");
        System.setProperty("server.dbmgr.port", "5432");
        System.setProperty("server.dbmgr.db", "dmstest");
        System.setProperty("server.dbmgr.username", "dms");
        // The server gets the database password encrypted through EncryptPasswd, while jdbc()
        // connects here with the plain credentials.
        System.setProperty("server.dbmgr.password", EncryptPasswd.encrypt("dms"));
        // Each port comes from freePort, which returns a port the operating system handed out and
        // then released; the server binds it later.
        mtPort = freePort();
        System.setProperty("devproto.mt.port", Integer.toString(mtPort));
        System.setProperty("httpd.port", Integer.toString(freePort()));
        System.setProperty("webadmin.port", Integer.toString(freePort()));

        // The scripts run and the account is reset before the server starts, on a connection
        // closed in finally.
        Connection c = jdbc();
        try
        {
            runScript(c, "util-postgres.sql");
            runScript(c, "dms-postgres.sql");
            // Delete first so reruns do not insert a second row; the password is stored as the hex
            // SHA-256 of its UTF-8 text, computed by the database.
            update(c, "DELETE FROM Administrator WHERE userID = ?", USER);
            update(c, "INSERT INTO Administrator (userID, password, adminSpace) VALUES (?, encode(sha256(convert_to(?, 'UTF8')), 'hex'), ?)",
                   USER, PASSWORD, "");
        }
        finally
        {
            c.close();
        }

        server = new ServerStart();
        server.start();
        // the registry starts empty, so the licence's device limit holds for the devices the tests add
        c = jdbc();
        try
        {
            // Each registered device is deleted through RCI rather than by SQL, so the server does
            // its own cleanup; the result set closes with the connection.
            ResultSet rs = c.createStatement().executeQuery("SELECT deviceID FROM ManagedDeviceOffering");
            while (rs.next())
                delete(rs.getString(1));
        }
        finally
        {
            c.close();
        }
        // The type is created first because every device below names it in its deviceTypeName
        // property.
        rci2("<device_type_mgr><create_device_types><device_type name=\"DevSim\"/></create_device_types></device_type_mgr>");
        for (String id : new String[] { DEVICE_A, DEVICE_B })
        {
            rci2("<device_mgr><create_devices><device id=\"" + id + "\">"
                 + "<property class=\"server\" name=\"deviceTypeName\"><string>DevSim</string></property>"
                 + "</device></create_devices></device_mgr>");
            // Device.defaults supply the rest of the settings; only the id and the server address,
            // on mtPort, are overridden.
            Properties settings = Device.defaults();
            settings.setProperty("device.id", id);
            settings.setProperty("device.server", "en://127.0.0.1:" + mtPort);
            Device device = new Device(settings);
            device.start();
            // Waits up to 20 seconds for the connected event; on failure the last event is put in
            // the message.
            if (!device.await("connected", 20000))
                throw new IllegalStateException("device " + id + " did not connect: " + device.getEvent());
        }
    }

    static void delete(String deviceId) throws Exception
    {
        // The id is pasted into the XML as it stands, so it must not contain quotes.
        rci2("<device_mgr><delete_devices><device id=\"" + deviceId + "\"/></delete_devices></device_mgr>");
    }

    static int webPort()
    {
        // Valid only after start has created the server.
        return server.getDeviceManagement().getWebAdminPort();
    }

    /** The port device stand-ins connect to over MT. */
    static int mtPort()
    {
        return mtPort;
    }

    /** The client's server settings: this server, as the given user. */
    static void setClientProperties(String user, String password)
    {
        System.setProperty("SoapHost", "127.0.0.1");
        // webPort reads the running server, so this must follow start.
        System.setProperty("SoapPort", Integer.toString(webPort()));
        System.setProperty("SoapProtocol", "http");
        System.setProperty("SoapUserName", user);
        System.setProperty("SoapPassword", password);
    }

    /** An RCI 2.0 request sent past the client, to see what the server holds. */
    static String rci2(String command) throws Exception
    {
        Vector params = new Vector();
        // The command is wrapped in a version 2.0 rci_request and sent as a single string
        // parameter.
        params.addElement(new Parameter("command", String.class, "<rci_request version=\"2.0\">" + command + "</rci_request>", null));
        Call call = new Call();
        call.setTargetObjectURI("urn:DeviceService");
        call.setMethodName("deviceDoRciCommandv2");
        call.setEncodingStyleURI(Constants.NS_URI_SOAP_ENC);
        call.setParams(params);
        SOAPHTTPConnection transport = new SOAPHTTPConnection();
        transport.setUserName(USER);
        transport.setPassword(PASSWORD);
        call.setSOAPTransport(transport);
        Response resp = call.invoke(new URL("http://127.0.0.1:" + webPort() + "/webadmin/servlet/rpcrouter"), "");
        // A SOAP fault becomes an IllegalStateException carrying the fault string; otherwise the
        // return value is cast to String.
        if (resp.generatedFault())
            throw new IllegalStateException(resp.getFault().getFaultString());
        return (String) resp.getReturnValue().getValue();
    }

    static int freePort() throws Exception
    {
        // Port 0 lets the operating system choose a free port.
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

    private static Connection jdbc() throws Exception
    {
        // Connects directly with fixed credentials instead of the server.dbmgr properties set in
        // start.
        return DriverManager.getConnection("jdbc:postgresql://localhost:5432/dmstest", "dms", "dms");
    }

    private static void runScript(Connection c, String name) throws Exception
    {
        // If the property is unset, File treats the null parent as absent and resolves db/ against
        // the working directory.
        String home = System.getProperty("embrace.application.home");
        String sql = new String(Files.readAllBytes(new File(home, "db/" + name).toPath()), "UTF-8");
        StringBuilder text = new StringBuilder();
        // Drops lines whose trimmed text starts with "--"; comments after code on the same line
        // are kept.
        for (String line : sql.split("\n"))
            if (!line.trim().startsWith("--"))
                text.append(line).append('\n');
        Statement st = c.createStatement();
        // Statements are split at every semicolon, so a script must not have one inside a
        // statement; blank pieces are skipped.
        for (String stmt : text.toString().split(";"))
            if (stmt.trim().length() > 0)
                st.execute(stmt);
        st.close();
    }

    private static void update(Connection c, String sql, Object... values) throws Exception
    {
        PreparedStatement ps = c.prepareStatement(sql);
        // JDBC parameters are 1-based, so values[0] binds to the first question mark.
        for (int i = 0; i < values.length; i++)
            ps.setObject(i + 1, values[i]);
        ps.executeUpdate();
        ps.close();
    }
}
