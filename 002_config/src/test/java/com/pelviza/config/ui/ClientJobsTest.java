/*
 * Exercises the main window's jobs through the client's own classes against a server started by
 * TestServer, logging in once through the login dialog. A test starts a job by calling a public
 * window method by reflection on the event dispatch thread. It fills dialog fields looked up by
 * name through Swing.field, and clicks buttons by their label. It then polls with Swing.await,
 * either the server's replies to rci2 requests or the client's own device and group lists, until
 * the expected state appears. The groups and devices a test needs are created directly on the
 * server with rci2 requests. The static window is shared by all tests.
 */
package com.pelviza.config.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelviza.config.core.Connectware;
import com.pelviza.config.core.Device;
import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.Group;
import com.pelviza.config.util.ConfigSettings;
import com.pelviza.config.util.TableSorter;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.table.JTableHeader;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main window's jobs, through the client's own classes against the running server (with two
 * device stand-ins): logged in once through the login dialog; each job is started as its menu
 * item does, and its dialogs are filled in and confirmed.
 */
public class ClientJobsTest
{
    /**
     * Ids of devices that single tests create and delete again, apart from TestServer's DEVICE_A
     * and DEVICE_B.
     */
    static final String NEW_DEVICE = "00000000-00000000-00409DFF-FF00C010";
    static final String REMOVED_DEVICE = "00000000-00000000-00409DFF-FF00C011";
    static final String AUTO_DEVICE = "00000000-00000000-00409DFF-FF00C012";
    static final String OTHER_DEVICE = "00000000-00000000-00409DFF-FF00C013";

    /**
     * Main window that appears once the login succeeds, shared by every test.
     */
    static DeviceManagementWindow window;

    @BeforeClass
    public static void login() throws Exception
    {
        // The server must be running before the first rci2 request below.
        TestServer.start();
        // Deletes four of the group names the tests create, so those tests begin without them on
        // the server.
        TestServer.rci2("<group_mgr><delete_groups><group name=\"clientCopy/\"/><group name=\"clientMove/\"/>"
                        + "<group name=\"clientNew/\"/><group name=\"clientGone/\"/></delete_groups></group_mgr>");
        TestServer.setClientProperties("", "");
        // The application is initialized before the login dialog is built.
        DeviceManagementApplication.initialize();
        // The dialog's run is queued with later rather than waited on, because it may not return
        // while the dialog is shown. The dialog is then fetched as a window.
        Swing.later(new Runnable()
        {
            public void run()
            {
                new LoginDialog(null).run();
            }
        });
        // Waits for the dialog to show. Its name and password fields are then filled on the event
        // dispatch thread.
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
        // Clicking Login must bring up the main window, which the test waits for.
        Swing.click(login, "Login");
        window = Swing.window(DeviceManagementWindow.class);
    }

    /** Starts a job of the window as its menu item does (it may open a modal dialog). */
    static void job(final String method, final String... arg) throws Exception
    {
        // Queued with later rather than run and waited on, so that a modal dialog opened by the
        // method does not block the test, which then fetches that dialog with Swing.window. At
        // most one argument is used: with one argument the method is looked up with a single
        // String parameter, for example copyGroupDevices("clientCopy/"). Reflection failures are
        // rethrown unchecked on the event dispatch thread.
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
        // Each poll refreshes on the event dispatch thread and then looks the device up. Comparing
        // the lookup result with present lets the same loop wait either for a device to appear or
        // for it to vanish.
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

    /**
     * Looks the id up in the table's device list on the event dispatch thread. The callers treat a
     * null result as not shown.
     */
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
        // Builds the selection from the Device objects the table already holds, found by id, and
        // sets it on the table.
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
                // An empty path selects the all-devices group. Any other path is looked up in the
                // group list in its slash-ended form, for example "clientNew/".
                Group g = path.length() == 0 ? Connectware.getConnectware().getGroupManager().getAllDeviceGroup()
                                             : Connectware.getConnectware().getGroupManager().getGroupList().findGroup(path);
                window.getGroupTree().setSelectedGroup(g);
                return g;
            }
        });
    }

    /**
     * Resends the request on every poll until whether the reply contains text matches contains.
     * For example, contains false with get_devices waits for a device to vanish from the server.
     */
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

    /**
     * Requests every server-class property of one device, using the wildcard name "*".
     */
    static String properties(String deviceId) throws Exception
    {
        return TestServer.rci2("<device_mgr><get_properties><devices><device id=\"" + deviceId + "\"/></devices>"
                               + "<properties><property class=\"server\" name=\"*\"/></properties></get_properties></device_mgr>");
    }

    /**
     * Recursive item listing. The tests search its reply text for quoted group names and
     * descriptions.
     */
    static String groups() throws Exception
    {
        return TestServer.rci2("<group_mgr><get_items recursive=\"true\"><group name=\"\"/></get_items></group_mgr>");
    }

    @Test
    public void refreshShowsTheServersDevicesTypesAndGroups() throws Exception
    {
        // The group exists only on the server until the client refreshes.
        TestServer.rci2("<group_mgr><create_groups><group name=\"clientCopy/\" class=\"com.pelviza.config.core.StaticGroup\" description=\"\"/></create_groups></group_mgr>");
        // Clicks Refresh in the window. refreshUntil then keeps refreshing until DEVICE_A is
        // shown.
        Swing.click(window, "Refresh");
        refreshUntil(TestServer.DEVICE_A, true);
        assertTrue(shown(TestServer.DEVICE_B) != null);
        assertEquals("DevSim", shown(TestServer.DEVICE_A).getDeviceType().getDeviceType());
        // The type name read for DEVICE_A must also be known to the client's device type manager.
        assertTrue(Connectware.getConnectware().getDeviceTypeManager().getDeviceType("DevSim") != null);
        assertTrue(Connectware.getConnectware().getGroupManager().getGroupList().findGroup("clientCopy/") != null);
    }

    @Test
    public void newDeviceRefusesAWrongIdThenAddsTheDevice() throws Exception
    {
        job("createDevice");
        final DeviceDialog dialog = Swing.window(DeviceDialog.class);
        // An id without the full form is refused with a Validation Error message, and the dialog
        // stays open.
        setText(dialog, "simpleDeviceID", "00409DFF-FF00C010");
        Swing.click(dialog, "CreateDevice");
        assertTrue(Swing.message("Validation Error").contains(com.pelviza.config.util.ConfigResource.getMsgRbString("DeviceIDValidationError")));
        assertTrue(dialog.isShowing());

        // With the full id the dialog has to close.
        setText(dialog, "simpleDeviceID", NEW_DEVICE);
        Swing.click(dialog, "CreateDevice");
        Swing.await("the dialog closed", new Swing.Check()
        {
            public boolean ok()
            {
                return !dialog.isShowing();
            }
        });
        // The server has to know the new device first, and a refresh of the client then has to
        // show it.
        awaitServer("<device_mgr><get_devices/></device_mgr>", NEW_DEVICE, true);
        refreshUntil(NEW_DEVICE, true);
        // Deletes the device on the server after the checks.
        TestServer.delete(NEW_DEVICE);
    }

    @Test
    public void removeDevicesTakesThemOffTheServer() throws Exception
    {
        // Created directly on the server with type DevSim, so only the job under test removes it.
        TestServer.rci2("<device_mgr><create_devices><device id=\"" + REMOVED_DEVICE + "\">"
                        + "<property class=\"server\" name=\"deviceTypeName\"><string>DevSim</string></property>"
                        + "</device></create_devices></device_mgr>");
        // Selects All Devices before refreshing, so the device table can list the new device.
        selectGroup("");
        refreshUntil(REMOVED_DEVICE, true);
        select(REMOVED_DEVICE);
        job("removeDevices");
        Swing.click(Swing.window(DeviceRemoveDialog.class), "RemoveDevice");
        // The device must vanish on the server first, and then from the client's table.
        awaitServer("<device_mgr><get_devices/></device_mgr>", REMOVED_DEVICE, false);
        refreshUntil(REMOVED_DEVICE, false);
    }

    @Test
    public void refreshSelectedDevicesReadsTheirProperties() throws Exception
    {
        selectGroup("");
        refreshUntil(TestServer.DEVICE_B, true);
        // Changes the host name on the server only, so the client learns it through refreshDevices
        // alone.
        TestServer.rci2("<device_mgr><modify_devices><device id=\"" + TestServer.DEVICE_B + "\">"
                        + "<property class=\"server\" name=\"hostName\"><string>refreshed-b</string></property>"
                        + "</device></modify_devices></device_mgr>");
        select(TestServer.DEVICE_B);
        job("refreshDevices");
        Swing.await("the new host name", new Swing.Check()
        {
            public boolean ok() throws Exception
            {
                // The client's Device for DEVICE_B has to carry the server's new host name.
                return "refreshed-b".equals(shown(TestServer.DEVICE_B).getHostname());
            }
        });
    }

    @Test
    public void devicePropertiesAreSavedOnTheServer() throws Exception
    {
        selectGroup("");
        refreshUntil(TestServer.DEVICE_A, true);
        select(TestServer.DEVICE_A);
        job("showDeviceProperties");
        DevicePropertiesDialog dialog = Swing.window(DevicePropertiesDialog.class);
        // The value typed into the deviceHost field must show up in the server's property reply
        // once the device is saved.
        setText(dialog, "deviceHost", "host-a");
        Swing.click(dialog, "SaveDevice");
        Swing.await("the host name on the server", new Swing.Check()
        {
            public boolean ok() throws Exception
            {
                return properties(TestServer.DEVICE_A).contains("host-a");
            }
        });
    }

    @Test
    public void newStaticGroupAndItsProperties() throws Exception
    {
        // All Devices is selected before createStaticGroup is started.
        selectGroup("");
        job("createStaticGroup");
        final GroupDialog create = Swing.window(GroupDialog.class);
        setText(create, "groupName", "clientNew");
        setText(create, "groupDescription", "made by the client");
        Swing.edt(new Callable<Object>()
        {
            public Object call() throws Exception
            {
                // Selects the first row of the dialog's parent tree as the new group's parent.
                GroupTree parents = Swing.field(create, "groupParent");
                parents.setSelectionRow(0);
                return null;
            }
        });
        Swing.click(create, "CreateGroup");
        Swing.await("the group on the server", new Swing.Check()
        {
            public boolean ok() throws Exception
            {
                // The quotes and the trailing slash make the match the exact group name
                // "clientNew/".
                return groups().contains("\"clientNew/\"");
            }
        });

        // The client has to know the group before the tree can select it for showGroupProperties.
        refreshUntilGroup("clientNew/");
        selectGroup("clientNew/");
        job("showGroupProperties");
        GroupDialog update = Swing.window(GroupDialog.class);
        setText(update, "groupDescription", "changed by the client");
        Swing.click(update, "SaveGroup");
        Swing.await("the description on the server", new Swing.Check()
        {
            public boolean ok() throws Exception
            {
                return groups().contains("changed by the client");
            }
        });
    }

    // Refreshing one group (as the group dialog does after a save) keeps the other groups.
    @Test
    public void refreshingOneGroupKeepsTheOthers() throws Exception
    {
        for (String g : new String[] { "clientKept/", "clientRefreshed/" })
            TestServer.rci2("<group_mgr><create_groups><group name=\"" + g + "\" class=\"com.pelviza.config.core.StaticGroup\" description=\"\"/></create_groups></group_mgr>");
        refreshUntilGroup("clientKept/");
        refreshUntilGroup("clientRefreshed/");
        com.pelviza.config.core.GroupManager groups = Connectware.getConnectware().getGroupManager();
        // Refreshes a single group directly on the group manager, without going through the
        // window.
        groups.refreshGroup(groups.getGroupList().findGroup("clientRefreshed/"));
        assertTrue(groups.getGroupList().findGroup("clientKept/") != null);
    }

    @Test
    public void removeGroupTakesItOffTheServer() throws Exception
    {
        TestServer.rci2("<group_mgr><create_groups><group name=\"clientGone/\" class=\"com.pelviza.config.core.StaticGroup\" description=\"\"/></create_groups></group_mgr>");
        // The client has to know the group before removeGroup can act on it as the tree selection.
        refreshUntilGroup("clientGone/");
        selectGroup("clientGone/");
        job("removeGroup");
        Swing.click(Swing.window(GroupRemoveDialog.class), "RemoveGroup");
        Swing.await("the group gone from the server", new Swing.Check()
        {
            public boolean ok() throws Exception
            {
                // The quoted name must be absent from the recursive listing.
                return !groups().contains("\"clientGone/\"");
            }
        });
    }

    @Test
    public void copyMoveAndDropDevicesOntoStaticGroups() throws Exception
    {
        for (String g : new String[] { "clientCopy/", "clientMove/" })
            TestServer.rci2("<group_mgr><create_groups><group name=\"" + g + "\" class=\"com.pelviza.config.core.StaticGroup\" description=\"\"/></create_groups></group_mgr>");
        // Refreshes until clientMove/ is known, then shows All Devices with DEVICE_A in it for the
        // copy.
        refreshUntilGroup("clientMove/");
        selectGroup("");
        refreshUntil(TestServer.DEVICE_A, true);

        select(TestServer.DEVICE_A);
        // The job's one argument is the target group's path.
        job("copyGroupDevices", "clientCopy/");
        awaitServer(items("clientCopy/"), TestServer.DEVICE_A, true);

        // The client has to know DEVICE_A as a member of clientCopy/ before that group's view can
        // select it for the move.
        refreshUntilMember("clientCopy/", TestServer.DEVICE_A);
        selectGroup("clientCopy/");
        select(TestServer.DEVICE_A);
        job("moveGroupDevices", "clientMove/");
        awaitServer(items("clientMove/"), TestServer.DEVICE_A, true);
        // After the move, DEVICE_A must have left the source group on the server.
        awaitServer(items("clientCopy/"), TestServer.DEVICE_A, false);

        // a drop of devices on a group in the tree
        selectGroup("");
        // Back on All Devices, so that DEVICE_B is in the table and shown() can return its Device
        // for the drop.
        refreshUntil(TestServer.DEVICE_B, true);
        final Group target = Connectware.getConnectware().getGroupManager().getGroupList().findGroup("clientCopy/");
        final DeviceList dropped = new DeviceList();
        dropped.add(shown(TestServer.DEVICE_B));
        // The tree's listener support is read from its treeListeners field. Firing an item-added
        // event with the target group and the dropped devices there delivers what a drop onto the
        // group delivers.
        final GroupTreeSupport drop = Swing.field(window.getGroupTree(), "treeListeners");
        Swing.later(new Runnable()
        {
            public void run()
            {
                drop.fireGroupItemAdded(new GroupTreeEvent(target, dropped));
            }
        });
        awaitServer(items("clientCopy/"), TestServer.DEVICE_B, true);
    }

    /** Refreshes until the client knows the device as a member of the group. */
    static void refreshUntilMember(final String path, final String deviceId) throws Exception
    {
        // Each poll refreshes and reads the group's member list in one call on the event dispatch
        // thread. It is false while the group itself is not yet known.
        Swing.await(deviceId + " in group " + path, new Swing.Check()
        {
            public boolean ok() throws Exception
            {
                return Swing.edt(new Callable<Boolean>()
                {
                    public Boolean call() throws Exception
                    {
                        window.refresh();
                        Group g = Connectware.getConnectware().getGroupManager().getGroupList().findGroup(path);
                        return g != null && g.getDeviceList().find(deviceId) != null;
                    }
                });
            }
        });
    }

    /**
     * Lists only the direct items of one group, not those of its subgroups.
     */
    static String items(String group)
    {
        return "<group_mgr><get_items recursive=\"false\"><group name=\"" + group + "\"/></get_items></group_mgr>";
    }

    @Test
    public void refreshGroupReadsItsDevices() throws Exception
    {
        TestServer.rci2("<group_mgr><create_groups><group name=\"clientMove/\" class=\"com.pelviza.config.core.StaticGroup\" description=\"\"/></create_groups></group_mgr>");
        refreshUntilGroup("clientMove/");
        selectGroup("clientMove/");
        // Puts DEVICE_B into the group on the server only, so the client sees it only after
        // refreshGroup.
        TestServer.rci2("<group_mgr><insert_items><group name=\"clientMove/\" class=\"com.pelviza.config.core.StaticGroup\"><string>"
                        + TestServer.DEVICE_B + "</string></group></insert_items></group_mgr>");
        job("refreshGroup");
        Swing.await("the group's new device", new Swing.Check()
        {
            public boolean ok() throws Exception
            {
                return Swing.edt(new Callable<Boolean>()
                {
                    public Boolean call()
                    {
                        // Reads the device list of the group selected in the tree, which
                        // selectGroup set to clientMove/ above.
                        return window.getGroupTree().getSelectedGroup().getDeviceList().find(TestServer.DEVICE_B) != null;
                    }
                });
            }
        });
    }

    @Test
    public void optionsTurnOnAutoRefreshAndAreSaved() throws Exception
    {
        selectGroup("");
        setAutoRefresh(true);
        // The options dialog's Save has already written the state to the settings file.
        assertTrue(savedSettings().contains("GeneralSettings/AutoRefreshState=true"));
        try
        {
            TestServer.rci2("<device_mgr><create_devices><device id=\"" + AUTO_DEVICE + "\">"
                            + "<property class=\"server\" name=\"deviceTypeName\"><string>DevSim</string></property>"
                            + "</device></create_devices></device_mgr>");
            // No refresh is called while waiting, so only the automatic refresh can make the
            // device appear.
            Swing.await("the new device shown without a refresh", new Swing.Check()
            {
                public boolean ok() throws Exception
                {
                    return shown(AUTO_DEVICE) != null;
                }
            });
        }
        finally
        {
            // Runs even when the wait fails, so auto refresh is turned off and the device deleted
            // for later tests.
            setAutoRefresh(false);
            TestServer.delete(AUTO_DEVICE);
        }
        assertTrue(savedSettings().contains("GeneralSettings/AutoRefreshState=false"));
    }

    /**
     * Opens the options dialog and clicks the check box only when its state differs from on,
     * because doClick toggles it. The interval field is set to 10 on every call. It returns once
     * Save has closed the dialog.
     */
    static void setAutoRefresh(final boolean on) throws Exception
    {
        job("viewOptions");
        final OptionsDialog options = Swing.window(OptionsDialog.class);
        Swing.edt(new Callable<Object>()
        {
            public Object call() throws Exception
            {
                javax.swing.JCheckBox state = Swing.field(options, "autoRefreshState");
                if (state.isSelected() != on)
                    state.doClick();
                ((JTextField) Swing.field(options, "autoRefresh")).setText("10");
                return null;
            }
        });
        Swing.click(options, "Save");
        Swing.await("the options closed", new Swing.Check()
        {
            public boolean ok()
            {
                return !options.isShowing();
            }
        });
    }

    /**
     * Reads the settings file under the user's home folder as ISO-8859-1 text, so that tests can
     * search it for key=value lines.
     */
    static String savedSettings() throws Exception
    {
        java.io.File file = new java.io.File(System.getProperty("user.home"), ".pelviza-config/" + ConfigSettings.SETTINGS_FILE);
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), "ISO-8859-1");
    }

    @Test
    public void aboutShowsTheVersion() throws Exception
    {
        job("showAbout");
        final AboutDialog about = Swing.window(AboutDialog.class);
        assertTrue(Swing.edt(new Callable<Boolean>()
        {
            public Boolean call() throws Exception
            {
                // The label is looked for on the event dispatch thread, in the dialog's whole
                // component tree.
                return hasLabel(about, "1.0.0");
            }
        }));
        Swing.click(about, "Close");
    }

    /**
     * Depth-first search for a JLabel whose text equals the given text exactly. A JLabel is itself
     * a Container, so both tests apply to each child.
     */
    static boolean hasLabel(java.awt.Container c, String text)
    {
        for (java.awt.Component child : c.getComponents())
            if ((child instanceof javax.swing.JLabel && text.equals(((javax.swing.JLabel) child).getText()))
                || (child instanceof java.awt.Container && hasLabel((java.awt.Container) child, text)))
                return true;
        return false;
    }

    @Test
    public void filtersColumnsAndSortingAreSavedInTheProfile() throws Exception
    {
        // A device of a second type, OtherSim, so the DevSim filter has something to leave out.
        TestServer.rci2("<device_mgr><create_devices><device id=\"" + OTHER_DEVICE + "\">"
                        + "<property class=\"server\" name=\"deviceTypeName\"><string>OtherSim</string></property>"
                        + "</device></create_devices></device_mgr>");
        try
        {
            selectGroup("");
            refreshUntil(OTHER_DEVICE, true);
            // After the filter click, the filtered list must keep DEVICE_A and drop OTHER_DEVICE.
            filterOn("DevSim");
            Swing.edt(new Callable<Object>()
            {
                public Object call() throws Exception
                {
                    DeviceTable table = window.getDeviceTable();
                    assertTrue(table.getFilteredDeviceList().find(TestServer.DEVICE_A) != null);
                    assertTrue(table.getFilteredDeviceList().find(OTHER_DEVICE) == null);

                    // two clicks on the Device ID heading sort descending
                    clickHeader(0, MouseEvent.BUTTON1);
                    // The second click on the Device ID heading must leave the first row's id
                    // greater than the second's.
                    clickHeader(0, MouseEvent.BUTTON1);
                    assertTrue(table.getValueAt(0, 0).toString().compareTo(table.getValueAt(1, 0).toString()) > 0);

                    // the column chooser of the heading's popup drops the Firmware column
                    int columns = table.getColumnCount();
                    // A right click is dispatched as a popup trigger, so the heading's popup with
                    // its column chooser opens.
                    clickHeader(0, MouseEvent.BUTTON3);
                    JPopupMenu popup = null;
                    // Takes the popup from the first showing window that contains one.
                    for (java.awt.Window w : java.awt.Window.getWindows())
                        if (popup == null && w.isShowing())
                            popup = Swing.find(w, JPopupMenu.class);
                    for (java.awt.Component item : popup.getComponents())
                        if (item instanceof JCheckBoxMenuItem && "Firmware".equals(((JCheckBoxMenuItem) item).getText()))
                            ((JCheckBoxMenuItem) item).doClick();
                    // The popup is hidden by hand because the item was clicked in code.
                    popup.setVisible(false);
                    // Unticking Firmware removes exactly one column.
                    assertEquals(columns - 1, table.getColumnCount());

                    // Writes the filter, columns and sorting into the settings under the window's
                    // profile keys.
                    window.saveProfile();
                    assertEquals("DevSim", ConfigSettings.getProperty("DeviceManagementWindow.FilterTable_0", "ActiveFilters", null));
                    String column0 = ConfigSettings.getProperty("DeviceManagementWindow.DeviceTable", "Column0", null);
                    assertTrue(column0, column0.startsWith("0,") && column0.endsWith(",-1,0"));

                    // a new table takes the columns and sorting of the profile
                    DeviceTable loaded = new DeviceTable();
                    // A table built anew reads the same profile and must get the same column
                    // count, and a sorting status of -1 for column 0.
                    loaded.loadProfile("DeviceManagementWindow.DeviceTable");
                    assertEquals(table.getColumnCount(), loaded.getColumnCount());
                    assertEquals(-1, ((TableSorter) loaded.getModel()).getSortingStatus(0));

                    // and a filter table over the same devices selects the saved filter
                    FilterTable filter = window.getFilterTable(0);
                    // A filter table over the same filter and devices must select DevSim after it
                    // loads the saved profile.
                    FilterTable loadedFilter = new FilterTable(filter.getFilter(), table.getDeviceList());
                    loadedFilter.loadProfile("DeviceManagementWindow.FilterTable_0");
                    assertEquals(Arrays.asList("DevSim"), loadedFilter.getSelectedFilters());
                    return null;
                }
            });
        }
        finally
        {
            // Resets the filter to All Devices and deletes the extra device, even after a failure,
            // so later tests see every row.
            filterOn("All Devices");
            TestServer.delete(OTHER_DEVICE);
        }
    }

    /** Clicks the value in the device type filter. */
    static void filterOn(final String value) throws Exception
    {
        // For each row whose first column equals value, selects the row and dispatches a synthetic
        // single left click two pixels inside its cell, so that listeners reacting to clicks run
        // as they would for a user. Nothing happens if no row matches.
        Swing.edt(new Callable<Object>()
        {
            public Object call()
            {
                FilterTable filter = window.getFilterTable(0);
                for (int row = 0; row < filter.getRowCount(); row++)
                    if (value.equals(filter.getValueAt(row, 0)))
                    {
                        filter.setRowSelectionInterval(row, row);
                        java.awt.Rectangle r = filter.getCellRect(row, 0, true);
                        filter.dispatchEvent(new MouseEvent(filter, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                                                            r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
                    }
                return null;
            }
        });
    }

    /**
     * Dispatches a single click five pixels inside the column's header rectangle. For BUTTON3 it
     * sets the button-3 down mask and marks the event as a popup trigger, and for any other button
     * it sends no modifiers. It touches Swing directly, so callers run it on the event dispatch
     * thread.
     */
    static void clickHeader(int column, int button)
    {
        JTableHeader header = window.getDeviceTable().getTableHeader();
        java.awt.Rectangle r = header.getHeaderRect(column);
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                                            button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : 0,
                                            r.x + 5, r.y + 5, 1, button == MouseEvent.BUTTON3, button));
    }

    /**
     * Each poll refreshes the window and checks the client's group list for the path, in one call
     * on the event dispatch thread.
     */
    static void refreshUntilGroup(final String path) throws Exception
    {
        Swing.await("group " + path + " shown", new Swing.Check()
        {
            public boolean ok() throws Exception
            {
                return Swing.edt(new Callable<Boolean>()
                {
                    public Boolean call() throws Exception
                    {
                        window.refresh();
                        return Connectware.getConnectware().getGroupManager().getGroupList().findGroup(path) != null;
                    }
                });
            }
        });
    }

    /**
     * Looks the named field up on the dialog, casts it to JTextField and sets its text on the
     * event dispatch thread. The field must be a JTextField or the cast fails.
     */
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
