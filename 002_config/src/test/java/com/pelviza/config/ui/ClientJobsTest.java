package com.pelviza.config.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelviza.config.core.Connectware;
import com.pelviza.config.core.Device;
import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.Group;
import com.pelviza.config.util.ConfigSettings;

import java.util.concurrent.Callable;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main window's jobs, through the client's own classes against the running server (with two
 * device stand-ins): logged in once through the login dialog; each job is started as its menu
 * item does, and its dialogs are filled in and confirmed.
 */
public class ClientJobsTest
{
    static final String NEW_DEVICE = "00000000-00000000-00409DFF-FF00C010";
    static final String REMOVED_DEVICE = "00000000-00000000-00409DFF-FF00C011";
    static final String AUTO_DEVICE = "00000000-00000000-00409DFF-FF00C012";

    static DeviceManagementWindow window;

    @BeforeClass
    public static void login() throws Exception
    {
        TestServer.start();
        for (String id : new String[] { NEW_DEVICE, REMOVED_DEVICE, AUTO_DEVICE })
            TestServer.rci2("<device_mgr><delete_devices><device id=\"" + id + "\"/></delete_devices></device_mgr>");
        TestServer.rci2("<group_mgr><delete_groups><group name=\"clientCopy\"/><group name=\"clientMove\"/>"
                        + "<group name=\"clientNew\"/><group name=\"clientGone\"/></delete_groups></group_mgr>");
        TestServer.setClientProperties("", "");
        DeviceManagementApplication.initialize();
        Swing.later(new Runnable()
        {
            public void run()
            {
                new LoginDialog(null).run();
            }
        });
        final LoginDialog login = Swing.window(LoginDialog.class);
        Swing.edt(new Callable<Object>()
        {
            public Object call() throws Exception
            {
                ((JTextField) Swing.field(login, "userName")).setText(TestServer.USER);
                ((JPasswordField) Swing.field(login, "password")).setText(TestServer.PASSWORD);
                return null;
            }
        });
        Swing.click(login, "Login");
        window = Swing.window(DeviceManagementWindow.class);
    }

    /** Starts a job of the window as its menu item does (it may open a modal dialog). */
    static void job(final String method, final String... arg) throws Exception
    {
        Swing.later(new Runnable()
        {
            public void run()
            {
                try
                {
                    if (arg.length == 0)
                        DeviceManagementWindow.class.getMethod(method).invoke(window);
                    else
                        DeviceManagementWindow.class.getMethod(method, String.class).invoke(window, arg[0]);
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /** Refreshes (File > Refresh) until the device table has the device, or no longer has it. */
    static void refreshUntil(final String deviceId, final boolean present) throws Exception
    {
        Swing.await("device " + deviceId + (present ? " shown" : " gone"), new Swing.Check()
        {
            public boolean ok() throws Exception
            {
                Swing.edt(new Callable<Object>()
                {
                    public Object call() throws Exception
                    {
                        window.refresh();
                        return null;
                    }
                });
                return (shown(deviceId) != null) == present;
            }
        });
    }

    static Device shown(final String deviceId) throws Exception
    {
        return Swing.edt(new Callable<Device>()
        {
            public Device call()
            {
                return window.getDeviceTable().getDeviceList().find(deviceId);
            }
        });
    }

    /** Selects the devices in the device table, as a click does. */
    static void select(final String... deviceIds) throws Exception
    {
        Swing.edt(new Callable<Object>()
        {
            public Object call()
            {
                DeviceList list = new DeviceList();
                for (String id : deviceIds)
                    list.add(window.getDeviceTable().getDeviceList().find(id));
                window.getDeviceTable().setSelectedDeviceList(list);
                return null;
            }
        });
    }

    /** Selects the group (a path; "" for All Devices) in the group tree. */
    static Group selectGroup(final String path) throws Exception
    {
        return Swing.edt(new Callable<Group>()
        {
            public Group call()
            {
                Group g = path.length() == 0 ? Connectware.getConnectware().getGroupManager().getAllDeviceGroup()
                                             : Connectware.getConnectware().getGroupManager().getGroupList().findGroup(path);
                window.getGroupTree().setSelectedGroup(g);
                return g;
            }
        });
    }

    static void awaitServer(final String request, final String text, final boolean contains) throws Exception
    {
        Swing.await("server reply to " + request + (contains ? " with " : " without ") + text, new Swing.Check()
        {
            public boolean ok() throws Exception
            {
                return TestServer.rci2(request).contains(text) == contains;
            }
        });
    }

    static String properties(String deviceId) throws Exception
    {
        return TestServer.rci2("<device_mgr><get_properties><devices><device id=\"" + deviceId + "\"/></devices>"
                               + "<properties><property class=\"server\" name=\"*\"/></properties></get_properties></device_mgr>");
    }

    static String groups() throws Exception
    {
        return TestServer.rci2("<group_mgr><get_items recursive=\"true\"><group name=\"\"/></get_items></group_mgr>");
    }

    @Test
    public void refreshShowsTheServersDevicesTypesAndGroups() throws Exception
    {
        TestServer.rci2("<group_mgr><create_groups><group name=\"clientCopy\" class=\"com.pelviza.config.core.StaticGroup\" description=\"\"/></create_groups></group_mgr>");
        Swing.click(window, "Refresh");
        refreshUntil(TestServer.DEVICE_A, true);
        assertTrue(shown(TestServer.DEVICE_B) != null);
        assertEquals("DevSim", shown(TestServer.DEVICE_A).getDeviceType().getDeviceType());
        assertTrue(Connectware.getConnectware().getDeviceTypeManager().getDeviceType("DevSim") != null);
        assertTrue(Connectware.getConnectware().getGroupManager().getGroupList().findGroup("clientCopy") != null);
    }

    @Test
    public void newDeviceRefusesAWrongIdThenAddsTheDevice() throws Exception
    {
        job("createDevice");
        final DeviceDialog dialog = Swing.window(DeviceDialog.class);
        setText(dialog, "simpleDeviceID", "00409DFF-FF00C010");
        Swing.click(dialog, "CreateDevice");
        assertTrue(Swing.message("Validation Error").contains(com.pelviza.config.util.ConfigResource.getMsgRbString("DeviceIDValidationError")));
        assertTrue(dialog.isShowing());

        setText(dialog, "simpleDeviceID", NEW_DEVICE);
        Swing.click(dialog, "CreateDevice");
        Swing.await("the dialog closed", new Swing.Check()
        {
            public boolean ok()
            {
                return !dialog.isShowing();
            }
        });
        awaitServer("<device_mgr><get_devices/></device_mgr>", NEW_DEVICE, true);
        refreshUntil(NEW_DEVICE, true);
    }

    static void setText(final Object dialog, final String field, final String text) throws Exception
    {
        Swing.edt(new Callable<Object>()
        {
            public Object call() throws Exception
            {
                ((JTextField) Swing.field(dialog, field)).setText(text);
                return null;
            }
        });
    }
}
