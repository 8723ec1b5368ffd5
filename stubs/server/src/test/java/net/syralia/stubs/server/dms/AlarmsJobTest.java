package net.syralia.stubs.server.dms;

import static net.syralia.stubs.server.dms.DmsServer.v1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.pelviza.dms.SoftDevice;
import com.pelviza.dms.SoftDeviceManager;
import com.pelviza.dms.alarms.AlarmsManager;

import net.syralia.stubs.device.Device;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The alarms of the device-management plug-in on the running server: the alarm settings kept on
 * the server, set through set_setting, the disconnected alarm and a device-initiated alarm, each
 * mailing its e-mail action to an SMTP listener on this machine (log.email.smtphost).
 */
public class AlarmsJobTest
{
    private static final String A = "00000000-00000000-00409DFF-FF00A101";
    private static final String B = "00000000-00000000-00409DFF-FF00A102";
    private static final String ACTIONS = "<mgmt_server_alarm_actions><email_from>dms@mail.test</email_from>"
        + "<action type=\"email\"><to>ops@mail.test</to><details>on</details></action></mgmt_server_alarm_actions>";
    private static DmsServer server;
    private static SmtpListener smtp;
    private final List<Device> devices = new ArrayList<Device>();

    @BeforeClass
    public static void start() throws Exception
    {
        smtp = new SmtpListener();
        server = DmsServer.get();
        System.setProperty("log.email.smtphost", smtp.getHost());
        server.delete(A, B);
    }

    @AfterClass
    public static void stop() throws Exception
    {
        if (smtp != null)
            smtp.close();
    }

    @After
    public void cleanUp() throws Exception
    {
        for (Device d : devices)
            d.stop();
        server.delete(A, B);
    }

    /** A device with the GPIO alarm settings, connected, its settings primed into the cache. */
    private Device connect(String id) throws Exception
    {
        String settings = new File(getClass().getResource("alarm-device-settings.xml").toURI()).getPath();
        Device d = server.device(id, "device.settings.file", settings);
        devices.add(d);
        assertTrue(d.await("connected", 10000));
        SoftDevice sd = SoftDeviceManager.getInstance().getSoftDevice(id);
        long end = System.currentTimeMillis() + 10000;
        while (!"Alarm device".equals(sd.getCachedDeviceSetting("system", "description")) && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertEquals("Alarm device", sd.getCachedDeviceSetting("system", "description"));
        return d;
    }

    private static void ok(String reply)
    {
        assertFalse(reply, reply.contains("error"));
    }

    private static String disconnectedAlarm(String timeout)
    {
        return v1("<set_setting><mgmt_server_alarms><alarm type=\"disconnected\"><state>on</state><timeout>" + timeout
                  + "</timeout><action>1</action></alarm></mgmt_server_alarms>" + ACTIONS + "</set_setting>");
    }

    private static boolean awaitScheduled(String id, boolean scheduled) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        while (AlarmsManager.getInstance().hasScheduledTasks(id + "_disconnected_alarm") != scheduled && System.currentTimeMillis() < end)
            Thread.sleep(50);
        return AlarmsManager.getInstance().hasScheduledTasks(id + "_disconnected_alarm") == scheduled;
    }

    // Job 1: a device lost past its timeout (0 minutes) gets its e-mail; with a timeout of one
    // minute the alarm waits, and is cancelled when the device comes back.
    @Test
    public void disconnectedAlarmMailsWhenLostAndIsCancelledOnReturn() throws Exception
    {
        server.create(A, "");
        ok(server.rci(A, disconnectedAlarm("0")));
        connect(A).stop();
        String mail = smtp.take(10000);
        assertNotNull("no alarm mail", mail);
        assertTrue(mail, mail.contains("MAIL FROM:<dms@mail.test>") && mail.contains("RCPT TO:<ops@mail.test>"));
        assertTrue(mail, mail.contains("Subject: Disconnected device alarm (" + A + ")"));
        assertTrue(mail, mail.contains("Disconnect Time: 0 minutes"));

        ok(server.rci(A, disconnectedAlarm("1")));
        connect(A).stop();
        assertTrue(awaitScheduled(A, true));
        connect(A);
        assertTrue(awaitScheduled(A, false));
        assertNull(smtp.take(500));
    }

    // Job 1: a bad alarm setting is refused with its error, and the alarm kept before stays.
    @Test
    public void badAlarmSettingIsRefused() throws Exception
    {
        server.create(A, "");
        ok(server.rci(A, disconnectedAlarm("15")));
        String reply = server.rci(A, disconnectedAlarm("soon"));
        assertTrue(reply, reply.contains("invalid alarm timeout"));
        assertTrue(server.rci(A, v1("<query_setting><mgmt_server_alarms/></query_setting>")).contains("<timeout>15</timeout>"));
    }

    // Job 1 and 2: a device-initiated alarm (AlarmState1 raised on the device, seen by the
    // monitor when the device connects) mails at once.
    @Test
    public void deviceAlarmMailsAtOnce() throws Exception
    {
        server.create(B, "");
        ok(server.rci(B, v1("<set_setting><mgmt_server_alarms><alarm type=\"device\"><device_alarm_index>1</device_alarm_index>"
                                     + "<action>1</action></alarm></mgmt_server_alarms>" + ACTIONS + "</set_setting>")));
        Device d = connect(B);
        assertNull("the alarm is not raised yet", smtp.take(500));
        ok(server.rci(B, v1("<set_state><alarm_stats><AlarmState1>1</AlarmState1></alarm_stats></set_state>")));
        server.rci(B, v1("<reboot/>"));
        String mail = smtp.take(10000);
        assertNotNull("no alarm mail", mail);
        assertTrue(mail, mail.contains("Subject: RSSI level alarm (" + B + ")"));
        assertTrue(mail, mail.contains("RSSI Level: -90 dB"));
        assertTrue(d.await("connected", 10000));
    }
}
