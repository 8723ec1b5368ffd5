package net.syralia.stubs.server.dms;

import static net.syralia.stubs.server.dms.DmsServer.assertHas;
import static net.syralia.stubs.server.dms.DmsServer.assertLacks;
import static net.syralia.stubs.server.dms.DmsServer.v1;
import static net.syralia.stubs.server.dms.DmsServer.v2;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import net.syralia.stubs.device.Device;
import net.syralia.util.License;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * deviceDoRciCommandv2 (RCI 2.0) after authentication: the device, device type, group and report
 * managers, the authentication errors and the licence's device limit, through the running
 * server's SOAP service.
 */
public class RciV2ManagersTest
{
    private static final String B1 = "00000000-00000000-00409DFF-FF00D201";
    private static final String B2 = "00000000-00000000-00409DFF-FF00D202";
    // the groups the tests make, with the groups below them
    private static final String GROUPS = "<group name=\"dmstest-g\"/><group name=\"dmstest-h\"/><group name=\"dmstest-r\"/><group name=\"dmstest-rx\"/>"
        + "<group name=\"dmstest-s\"/><group name=\"dmstest-t/\"/><group name=\"dmstest-u/\"/><group name=\"dmstest-d\"/><group name=\"dmstest-dx\"/>"
        + "<group name=\"" + DmsServer.OPS_SPACE + "team\"/>";
    private static DmsServer server;
    private final List<Device> devices = new ArrayList<Device>();

    @BeforeClass
    public static void start() throws Exception
    {
        server = DmsServer.get();
        server.delete(B1, B2);
        server.rci2(v2("<group_mgr><delete_groups>" + GROUPS + "</delete_groups></group_mgr>"));
        server.rci2(v2("<device_type_mgr><delete_device_types><device_type name=\"dmstest-type\"/></delete_device_types></device_type_mgr>"));
    }

    @After
    public void cleanUp() throws Exception
    {
        for (Device d : devices)
            d.stop();
        server.delete(B1, B2);
    }

    private static String deviceMgr(String command) throws Exception
    {
        return server.rci2(v2("<device_mgr>" + command + "</device_mgr>"));
    }

    private static String property(String clazz, String name, String type, String value)
    {
        return "<property class=\"" + clazz + "\" name=\"" + name + "\"><" + type + ">" + value + "</" + type + "></property>";
    }

    private void connect(String id) throws Exception
    {
        Device d = server.device(id);
        devices.add(d);
        assertTrue(d.await("connected", 10000));
        assertHas(server.awaitReply(id, v1("<query_state action=\"get_latest\"><device_info/></query_state>"), "<firmware>"), "<firmware>");
    }

    // device_mgr: create, modify, get_devices, get_properties, delete; a host name is held by one
    // device at a time.
    @Test
    public void devicesCreatedModifiedDeleted() throws Exception
    {
        assertLacks(server.create(B1, property("server", "hostName", "string", "dmstest-b1")
                                      + property("server", "restriction", "integer", "1")
                                      + property("server", "lastKnownAddress", "string", "10.0.0.9")), "rci_error");
        assertHas(server.create(B1, ""), "Device " + B1 + " already exists");
        assertHas(server.create(B2, property("server", "hostName", "string", "dmstest-b1")), "Host Name dmstest-b1 is already being used.");
        assertHas(deviceMgr("<get_devices/>"), "<device id=\"" + B1 + "\"");
        String props = "<get_properties><devices><device id=\"" + B1 + "\"/></devices><properties><property class=\"server\" name=\"*\"/></properties></get_properties>";
        String reply = deviceMgr(props);
        assertHas(reply, "name=\"restriction\"" );
        assertTrue(reply, reply.contains("<string>1</string>") && reply.contains("<string>10.0.0.9</string>") && reply.contains("<string>dmstest-b1</string>"));

        assertLacks(deviceMgr("<modify_devices><device id=\"" + B1 + "\">" + property("server", "restriction", "integer", "0")
                              + property("server", "hostName", "string", "dmstest-b1x") + "</device></modify_devices>"), "rci_error");
        reply = deviceMgr(props);
        assertTrue(reply, reply.contains("<string>0</string>") && reply.contains("<string>dmstest-b1x</string>"));
        assertLacks(server.create(B2, property("server", "hostName", "string", "dmstest-b1")), "rci_error");

        server.delete(B1);
        assertLacks(deviceMgr("<get_devices/>"), B1);
        assertLacks(server.create(B1, property("server", "hostName", "string", "dmstest-b1x")), "rci_error");
    }

    // device_mgr do_commands: RCI 1.1 commands for each device, and aggregated into what all have.
    @Test
    public void commandsPerDeviceAndAggregated() throws Exception
    {
        server.create(B1, "");
        server.create(B2, "");
        connect(B1);
        connect(B2);
        server.rci(B1, v1("<set_setting><system><location>Room 1</location></system></set_setting>"));
        server.rci(B2, v1("<set_setting><system><location>Room 2</location></system></set_setting>"));
        String reply = deviceMgr("<do_commands><devices><device id=\"" + B1 + "\"/><device id=\"" + B2 + "\"/></devices><commands>"
                                 + "<query_setting><system/></query_setting><query_state aggregate=\"true\"><device_info/></query_state>"
                                 + "<query_setting aggregate=\"true\"><system/></query_setting></commands></do_commands>");
        assertHas(reply, "<location>Room 1</location>");
        assertHas(reply, "<location>Room 2</location>");
        String aggregated = reply.substring(reply.indexOf("<devices>"));
        assertTrue(reply, aggregated.contains("<product>Device stand-in</product>") && aggregated.contains("<location/>"));
    }

    // device_type_mgr: a created type is listed with its number of devices, then deleted.
    @Test
    public void deviceTypes() throws Exception
    {
        server.rci2(v2("<device_type_mgr><create_device_types><device_type name=\"dmstest-type\"/></create_device_types></device_type_mgr>"));
        server.rci2(v2("<device_mgr><create_devices><device id=\"" + B1 + "\">" + property("server", "deviceTypeName", "string", "dmstest-type")
                       + "</device></create_devices></device_mgr>"));
        String types = v2("<device_type_mgr><get_device_types/></device_type_mgr>");
        String reply = server.rci2(types);
        assertTrue(reply, reply.matches("(?s).*<device_type name=\"dmstest-type\"[^>]*>\\s*<total_devices>1</total_devices>.*"));
        server.rci2(v2("<device_type_mgr><delete_device_types><device_type name=\"dmstest-type\"/></delete_device_types></device_type_mgr>"));
        assertLacks(server.rci2(types), "dmstest-type");
    }

    // group_mgr: create, insert, remove, get_items (recursive), rename with the sub-groups, delete;
    // an administrator with an admin space works inside it, and device selections may name groups.
    @Test
    public void groups() throws Exception
    {
        String g = "<group class=\"device\" name=\"dmstest-g\">";
        assertLacks(server.rci2(v2("<group_mgr><create_groups>" + g + "<string>" + B1 + "</string></group>"
                                   + "<group class=\"device\" name=\"dmstest-g/sub\"/></create_groups></group_mgr>")), "rci_error");
        assertHas(server.rci2(v2("<group_mgr><create_groups>" + g + "</group></create_groups></group_mgr>")), "Group dmstest-g already exists.");
        server.rci2(v2("<group_mgr><insert_items>" + g + "<string>" + B2 + "</string></group></insert_items></group_mgr>"));
        server.rci2(v2("<group_mgr><remove_items>" + g + "<string>" + B1 + "</string></group></remove_items></group_mgr>"));
        String items = server.rci2(v2("<group_mgr><get_items recursive=\"true\"><group class=\"device\" name=\"dmstest-g\"/></get_items></group_mgr>"));
        assertTrue(items, items.contains("<string>" + B2 + "</string>") && !items.contains(B1) && items.contains("name=\"dmstest-g/sub\""));

        server.create(B2, "");
        String viaGroup = deviceMgr("<get_properties><devices><group name=\"dmstest-g\"/></devices><properties>"
                                    + "<property class=\"server\" name=\"deviceTypeName\"/></properties></get_properties>");
        assertHas(viaGroup, "<device id=\"" + B2 + "\">");

        server.rci2(v2("<group_mgr><modify_groups>" + g.replace(">", " newname=\"dmstest-h\">") + "</group></modify_groups></group_mgr>"));
        items = server.rci2(v2("<group_mgr><get_items recursive=\"true\"><group class=\"device\" name=\"dmstest-\"/></get_items></group_mgr>"));
        assertTrue(items, items.contains("name=\"dmstest-h/sub\"") && !items.contains("name=\"dmstest-g"));

        server.rci2(DmsServer.OPS, DmsServer.OPS_PW, v2("<group_mgr><create_groups><group class=\"device\" name=\"team\"/></create_groups></group_mgr>"));
        assertHas(server.rci2(v2("<group_mgr><get_items><group class=\"device\" name=\"" + DmsServer.OPS_SPACE + "team\"/></get_items></group_mgr>")),
                  "name=\"" + DmsServer.OPS_SPACE + "team\"");
        assertHas(server.rci2(DmsServer.OPS, DmsServer.OPS_PW, v2("<group_mgr><get_items><group class=\"device\" name=\"team\"/></get_items></group_mgr>")),
                  "<group name=\"team\" class=\"device\"/>");

        server.rci2(v2("<group_mgr><delete_groups><group class=\"device\" name=\"dmstest-h\"/>"
                       + "<group class=\"device\" name=\"" + DmsServer.OPS_SPACE + "team\"/></delete_groups></group_mgr>"));
        assertLacks(server.rci2(v2("<group_mgr><get_items recursive=\"true\"><group class=\"device\" name=\"dmstest-\"/></get_items></group_mgr>")), "<group ");
    }

    // group_mgr: a rename takes the group and its sub-groups, also when named as the client names
    // them ("x/"), and leaves a group whose name only starts with the same letters.
    @Test
    public void renameTakesOnlyTheGroupAndItsSubGroups() throws Exception
    {
        try
        {
            server.rci2(v2("<group_mgr><create_groups><group class=\"device\" name=\"dmstest-r\"/><group class=\"device\" name=\"dmstest-rx\"/>"
                           + "<group class=\"device\" name=\"dmstest-t/\"/><group class=\"device\" name=\"dmstest-t/sub/\"/></create_groups></group_mgr>"));
            server.rci2(v2("<group_mgr><modify_groups><group class=\"device\" name=\"dmstest-r\" newname=\"dmstest-s\"/>"
                           + "<group class=\"device\" name=\"dmstest-t/\" newname=\"dmstest-u/\"/></modify_groups></group_mgr>"));
            String items = server.rci2(v2("<group_mgr><get_items recursive=\"true\"><group class=\"device\" name=\"dmstest-\"/></get_items></group_mgr>"));
            assertTrue(items, items.contains("name=\"dmstest-s\"") && items.contains("name=\"dmstest-rx\"") && !items.contains("dmstest-sx"));
            assertTrue(items, items.contains("name=\"dmstest-u/sub/\"") && !items.contains("dmstest-t/"));
        }
        finally
        {
            server.rci2(v2("<group_mgr><delete_groups>" + GROUPS + "</delete_groups></group_mgr>"));
        }
    }

    // group_mgr: a delete takes the group and its sub-groups, and leaves a group whose name only
    // starts with the same letters.
    @Test
    public void deleteTakesOnlyTheGroupAndItsSubGroups() throws Exception
    {
        try
        {
            server.rci2(v2("<group_mgr><create_groups><group class=\"device\" name=\"dmstest-d\"/><group class=\"device\" name=\"dmstest-d/sub\"/>"
                           + "<group class=\"device\" name=\"dmstest-dx\"/></create_groups></group_mgr>"));
            server.rci2(v2("<group_mgr><delete_groups><group class=\"device\" name=\"dmstest-d\"/></delete_groups></group_mgr>"));
            String items = server.rci2(v2("<group_mgr><get_items recursive=\"true\"><group class=\"device\" name=\"dmstest-\"/></get_items></group_mgr>"));
            assertTrue(items, items.contains("name=\"dmstest-dx\"") && !items.contains("name=\"dmstest-d\"") && !items.contains("dmstest-d/sub"));
        }
        finally
        {
            server.rci2(v2("<group_mgr><delete_groups>" + GROUPS + "</delete_groups></group_mgr>"));
        }
    }

    // report_mgr: the connection, the summary, the sessions of a device and a session's log.
    @Test
    public void reports() throws Exception
    {
        server.create(B1, "");
        connect(B1);
        String connection = server.rci2(v2("<report_mgr><get_connection><device id=\"" + B1 + "\"/></get_connection></report_mgr>"));
        assertTrue(connection, connection.contains("<connected>yes</connected>") && connection.contains("<method>MT</method>"));
        String session = connection.replaceAll("(?s).*<session_id>([0-9]+)</session_id>.*", "$1");
        String summary = server.rci2(v2("<report_mgr><get_summary><device id=\"" + B1 + "\"/></get_summary></report_mgr>"));
        assertHas(summary, "<status>Connected</status>");
        assertLacks(summary, "<number_sessions>0</number_sessions>");
        String sessions = server.rci2(v2("<report_mgr><get_sessions><device id=\"" + B1 + "\"><all_sessions/></device></get_sessions></report_mgr>"));
        assertHas(sessions, "<device_session id=\"" + session + "\" cluster_id=\"\" server_id=\"\">");
        String logs = v2("<report_mgr><get_session_logs><device_session evt_id_tag=\"" + B1 + session
                         + "\" cluster_id=\"\" server_id=\"\"><all_logs/></device_session></get_session_logs></report_mgr>");
        assertHas(server.awaitReply(null, logs, "connected over MT"), "<message>Device " + B1 + " connected over MT.</message>");
    }

    // report_mgr: the sessions of a device that is not registered answer an error, not an empty list.
    @Test
    public void sessionsOfAnUnknownDeviceAnswerAnError() throws Exception
    {
        String sessions = server.rci2(v2("<report_mgr><get_sessions><device id=\"" + B2 + "\"><all_sessions/></device></get_sessions></report_mgr>"));
        assertHas(sessions, "<rci_error id=\"1\">");
        assertHas(sessions, "Unknown device " + B2);
    }

    // report_mgr: get_sessions skips offset sessions (newest first) and lists count of them.
    @Test
    public void sessionsArePagedByOffsetAndCount() throws Exception
    {
        server.create(B1, "");
        try
        {
            for (int i = 0; i < 3; i++)
                DmsServer.update("INSERT INTO DeviceSession (deviceID, clusterId, serverId, connectTime, method) VALUES (?, '', '', now(), 'dmstest')", B1);
            List<String> ids = new ArrayList<String>();
            Connection c = DmsServer.jdbc();
            try
            {
                PreparedStatement ps = c.prepareStatement("SELECT eventId FROM DeviceSession WHERE deviceID = ? ORDER BY eventId DESC");
                ps.setString(1, B1);
                ResultSet rs = ps.executeQuery();
                while (rs.next())
                    ids.add(rs.getString(1));
            }
            finally
            {
                c.close();
            }
            String sessions = server.rci2(v2("<report_mgr><get_sessions><device id=\"" + B1 + "\"><all_sessions/><ids_only/>"
                                             + "<offset>1</offset><count>1</count></device></get_sessions></report_mgr>"));
            assertHas(sessions, "<device_session id=\"" + ids.get(1) + "\"");
            assertTrue(sessions, sessions.split("<device_session ").length == 2);
        }
        finally
        {
            DmsServer.update("DELETE FROM DeviceSession WHERE deviceID = ? AND method = 'dmstest'", B1);
        }
    }

    // report_mgr: get_session_logs skips offset entries (newest first) and returns count of them.
    @Test
    public void sessionLogsArePagedByOffsetAndCount() throws Exception
    {
        String tag = B1 + "dmstest";
        try
        {
            for (int i = 0; i < 3; i++)
                DmsServer.update("INSERT INTO LogEntry (ID, thread, callerName, callerInstance, callerString, message, severity, keywords, time, tag, clusterId, serverId) "
                                 + "VALUES (nextval('LogEntrySeq'), 't', 'c', 'i', 's', ?, 2, 0, now() + ? * interval '1 second', ?, '', '')",
                                 "dmstest entry " + i, i, tag);
            String logs = server.rci2(v2("<report_mgr><get_session_logs><device_session evt_id_tag=\"" + tag + "\" cluster_id=\"\" server_id=\"\">"
                                         + "<all_logs/><offset>1</offset><count>1</count></device_session></get_session_logs></report_mgr>"));
            assertHas(logs, "<message>dmstest entry 1</message>");
            assertTrue(logs, logs.split("<session_log ").length == 2);
        }
        finally
        {
            DmsServer.update("DELETE FROM LogEntry WHERE tag = ?", tag);
        }
    }

    // A wrong password answers error 6, a user with no admin space error 7.
    @Test
    public void authenticationErrors() throws Exception
    {
        assertHas(server.rci2(DmsServer.ADMIN, "wrong", v2("<device_mgr><get_devices/></device_mgr>")), "<rci_error id=\"6\">");
        assertHas(server.rci2("nobody", "x", v2("<device_mgr><get_devices/></device_mgr>")), "<rci_error id=\"6\">");
        assertHas(server.rci2(DmsServer.NOSPACE, DmsServer.NOSPACE_PW, v2("<device_mgr><get_devices/></device_mgr>")), "<rci_error id=\"7\">");
    }

    // Devices past the number the licence grants are refused.
    @Test
    public void deviceLimitOfTheLicence() throws Exception
    {
        int free = new License().getNumOfSubscribers() - DmsServer.registeredDevices().length;
        List<String> added = new ArrayList<String>();
        try
        {
            for (int i = 0; i < free; i++)
            {
                String id = String.format("00000000-00000000-00409DFF-FF00D3%02d", i);
                added.add(id);
                assertLacks(server.create(id, ""), "rci_error");
            }
            assertHas(server.create(B1, ""), "No available license for device " + B1);
        }
        finally
        {
            server.delete(added.toArray(new String[added.size()]));
        }
    }
}
