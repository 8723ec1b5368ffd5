/*
 * Checks the configure window's views against devices served by ViewServer. Each test opens a
 * ConfigWindow on a device, a DeviceList or a StaticGroup and shows one view by class name. It
 * then edits controls through edt and saves. The result is read back with onDevice or settingsOn.
 * Dialogs are caught by closeDialog: saves expect none, and refusals expect the view's message.
 * All tests share the three devices, so one test can start from settings an earlier test left
 * behind.
 */
package com.pelviza.config.ui;

import static com.pelviza.config.ui.ViewServer.closeDialog;
import static com.pelviza.config.ui.ViewServer.control;
import static com.pelviza.config.ui.ViewServer.edt;
import static com.pelviza.config.ui.ViewServer.onDevice;
import static com.pelviza.config.ui.ViewServer.settingsOn;
import static com.pelviza.config.ui.ViewServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelviza.config.core.ActionCommandImpl;
import com.pelviza.config.core.Device;
import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.DeviceRegistry;
import com.pelviza.config.core.KvpNode;
import com.pelviza.config.core.StaticGroup;
import com.pelviza.config.util.ConfigResource;

import java.awt.Container;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * The configure window's jobs: each view opens on the targets the menus offer and reads the
 * settings through the server; a change made in it is then held by the device stand-in; a value
 * a view refuses is shown with its message and not saved; Cancel drops the changes.
 */
public class ConfigViewsTest
{
    /** one: a device with every feature the views show; a and b: two plain devices. */
    static Device one, a, b;

    /**
     * Each test fails if it runs past 120 seconds.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(120);

    /**
     * Runs once for the class. Only device one gets a registry with features, so it is the only
     * device on which every view can open.
     */
    @BeforeClass
    public static void devices() throws Exception
    {
        ViewServer server = ViewServer.get();
        one = server.device("A01");
        a = server.device("A02");
        b = server.device("A03");
        DeviceRegistry registry = new DeviceRegistry();
        registry.addFeature("serial_ports", 1);
        registry.addFeature("autoconnect", true);
        registry.addFeature("gpio", true);
        // With three GPIO pins, the GpioPin3 control used below exists.
        registry.addFeature("gpio_pins", 3);
        // With two alarms, AlarmNumber offers a second alarm for alarmViewSetsAnAlarm.
        registry.addFeature("alarm_count", 2);
        registry.addFeature("cellular", true);
        registry.addFeature("mobile_custom", true);
        registry.addFeature("connectware", true);
        one.setDeviceRegistry(registry);
    }

    /** A configure window on the target (as the menus open it), showing the view. */
    static ConfigViewImpl open(ActionCommandImpl target, String view) throws Exception
    {
        // The window's constructor is chosen by the target's runtime type. Any target that is
        // neither a Device nor a DeviceList is cast to StaticGroup.
        final ConfigWindow window = target instanceof Device ? new ConfigWindow(null, (Device) target)
            : target instanceof DeviceList ? new ConfigWindow(null, (DeviceList) target)
            : new ConfigWindow(null, (StaticGroup) target);
        // showView gets the package prefix added to the short view name. Any dialog it raises is
        // closed, and that dialog's text fails the test.
        String error = closeDialog(() -> window.showView("com.pelviza.config.ui." + view));
        assertNull(error, error);
        return (ConfigViewImpl) window.getCurrentView();
    }

    static void save(ConfigViewImpl view) throws Exception
    {
        // A save that raises a dialog counts as failed, and the dialog's text is the failure
        // message.
        String error = closeDialog(() -> view.doSaveChanges());
        assertNull(error, error);
    }

    static void assertRefused(ConfigViewImpl view, String messageKey, Object... args) throws Exception
    {
        String shown = closeDialog(() -> view.doSaveChanges());
        // The dialog must contain the resource message, formatted with args. For example,
        // AlarmToValidationError is formatted with 1.
        assertTrue(shown, shown != null && shown.contains(ConfigResource.getMsgRbString(messageKey, args)));
    }

    static Container content(ConfigView view)
    {
        return (Container) view.getViewContent();
    }

    static Container content(ConfigView aggregate, int view)
    {
        // Aggregate views hold pages; the index picks one page, for example 0 for the first page
        // of NetworkView.
        return content(((AggregateConfigView) aggregate).getView(view));
    }

    static DeviceList aAndB()
    {
        // Each call builds a new list, so tests do not share one list.
        DeviceList list = new DeviceList();
        list.add(a);
        list.add(b);
        return list;
    }

    @Test
    public void everyConfigureEntryOpensItsView() throws Exception
    {
        ConfigWindow window = new ConfigWindow(null, one);
        ViewServer.assertEveryViewOpens(window);
        // A device with all the registered features offers nine views.
        assertEquals(9, window.getViewActions().size());
    }

    @Test
    public void networkViewSetsAManualAddress() throws Exception
    {
        ConfigViewImpl network = open(one, "NetworkView");
        edt(() -> {
            // Manual assignment is chosen before the address fields are typed.
            control(content(network, 0), "IPAssignManual", JRadioButton.class).doClick();
            type(content(network, 0), "IPAddress", "10.1.2.3");
            type(content(network, 0), "SubnetMask", "255.255.0.0");
            type(content(network, 0), "Gateway", "10.1.0.1");
        });
        save(network);
        // Choosing a manual address stores "on" under boot static, next to the address and
        // gateway.
        assertEquals("on", onDevice(one, "boot", 1, "static"));
        assertEquals("10.1.2.3", onDevice(one, "boot", 1, "ip"));
        assertEquals("10.1.0.1", onDevice(one, "boot", 1, "gateway"));
    }

    @Test
    public void mobileViewSetsTheInactivityTimeout() throws Exception
    {
        ConfigViewImpl mobile = open(one, "MobileView");
        edt(() -> {
            control(content(mobile), "MobileRxInactivityEnabled", JCheckBox.class).doClick();
            type(content(mobile), "MobileRxInactivity", "600");
        });
        save(mobile);
        // The timeout is held by the ppp entry with index 130.
        assertEquals("600", onDevice(one, "ppp", 130, "idle_timer_rx"));
        // what was saved is no change the next time the view opens
        assertFalse(open(one, "MobileView").hasChanges());
    }

    @Test
    public void serialViewsSetThePortSettings() throws Exception
    {
        // SerialView is an aggregate of four pages, 0 to 3. Each page is saved on its own before
        // the device is checked.
        ConfigViewImpl serial = open(one, "SerialView");
        ConfigViewImpl basic = (ConfigViewImpl) ((AggregateConfigView) serial).getView(0);
        edt(() -> control(content(basic), "SerialBaud", JComboBox.class).setSelectedItem("38400"));
        save(basic);
        ConfigViewImpl services = (ConfigViewImpl) ((AggregateConfigView) serial).getView(1);
        edt(() -> {
            control(content(services), "SerialAutoConnectEnabled", JCheckBox.class).doClick();
            type(content(services), "SerialAutoConnectAddress", "127.0.0.1");
            type(content(services), "SerialAutoConnectPort", "4001");
        });
        save(services);
        ConfigViewImpl network = (ConfigViewImpl) ((AggregateConfigView) serial).getView(2);
        edt(() -> type(content(network), "tcpServerPort", "2201"));
        save(network);
        ConfigViewImpl advanced = (ConfigViewImpl) ((AggregateConfigView) serial).getView(3);
        edt(() -> type(content(advanced), "SerialIdleTimeout", "30"));
        save(advanced);
        assertEquals("38400", onDevice(one, "serial", 1, "baud"));
        assertEquals("on", onDevice(one, "autoconnect", 1, "state"));
        assertEquals("4001", onDevice(one, "autoconnect", 1, "port"));
        assertEquals("2201", onDevice(one, "tcp_server", 1, "port"));
        assertEquals("30", onDevice(one, "tcp_serial", 1, "idle_timeout"));
        // After these serial changes, the device's profile type is expected to be "custom".
        assertEquals("custom", onDevice(one, "profile", 1, "profile_type"));
    }

    @Test
    public void gpioViewSetsAPinMode() throws Exception
    {
        ConfigViewImpl gpio = open(one, "GpioView");
        edt(() -> control(content(gpio), "GpioPin3", JComboBox.class).setSelectedItem("out"));
        save(gpio);
        assertEquals("out", onDevice(one, "gpio_mode", 1, "pin3"));
    }

    @Test
    public void alarmViewSetsAnAlarm() throws Exception
    {
        ConfigViewImpl alarms = open(one, "AlarmGpioView");
        edt(() -> {
            control(content(alarms), "AlarmsEnabled", JCheckBox.class).doClick();
            // Index 1 is the second alarm, so its settings are read as the child ("alarm", 2).
            control(content(alarms), "AlarmNumber", JComboBox.class).setSelectedIndex(1);
            control(content(alarms), "AlarmEnabled", JCheckBox.class).doClick();
            type(content(alarms), "AlarmTo", "ops@mail.test");
            type(content(alarms), "AlarmPattern", "FAIL");
        });
        save(alarms);
        KvpNode alarm = settingsOn(one).getChild("gpio_alarm").getChild("alarm", 2);
        assertEquals("on", onDevice(one, "gpio_alarm", 1, "state"));
        assertEquals("on", alarm.getField("state").getStringValue());
        assertEquals("ops@mail.test", alarm.getField("to").getStringValue());
        assertEquals("FAIL", alarm.getField("match_string").getStringValue());
    }

    @Test
    public void systemViewOnAGroup() throws Exception
    {
        // A save on a group writes the same contact to both members, a and b.
        ConfigViewImpl system = open(new StaticGroup("viewtest", "", aAndB()), "SystemView");
        edt(() -> type(content(system, 0), "SystemIdentityContact", "Ops desk"));
        save(system);
        assertEquals("Ops desk", onDevice(a, "system", 1, "contact"));
        assertEquals("Ops desk", onDevice(b, "system", 1, "contact"));
    }

    @Test
    public void remoteManagementViewOnSeveralDevices() throws Exception
    {
        // A DeviceList target also writes the change to each device in the list.
        ConfigViewImpl mgmt = open(aAndB(), "ConnectwareView");
        edt(() -> type(content(mgmt), "svr_address", "192.0.2.10"));
        save(mgmt);
        assertEquals("192.0.2.10", onDevice(a, "mgmtconnection", 1, "svr_address"));
        assertEquals("192.0.2.10", onDevice(b, "mgmtconnection", 1, "svr_address"));
    }

    @Test
    public void securityViewSetsAPassword() throws Exception
    {
        ConfigViewImpl security = open(one, "SecurityView");
        edt(() -> {
            control(content(security), "SecurityPasswordMode", JCheckBox.class).doClick();
            type(content(security), "SecurityPasswordLbl", "s3cret");
            type(content(security), "SecurityVerifyPasswordLbl", "s3cret");
        });
        save(security);
        // The test only checks that the mode has left "always_accept", not which mode it is now.
        assertNotEquals("always_accept", onDevice(one, "simple_password", 1, "password_mode"));
        assertEquals("s3cret", onDevice(one, "simple_password", 1, "password"));
    }

    @Test
    public void cancelDropsTheChanges() throws Exception
    {
        ConfigViewImpl system = open(one, "SystemView");
        // The field is read straight from the view, so the check below sees what Cancel left in
        // it.
        JTextField location = control(content(system, 0), "SystemIdentityLocation", JTextField.class);
        String before = location.getText();
        edt(() -> {
            type(content(system, 0), "SystemIdentityLocation", "Rack 9");
            // Cancel runs in the same edt task as the typing, so nothing can save in between.
            system.doCancelChanges();
        });
        assertEquals(before, location.getText());
        assertEquals(before, onDevice(one, "system", 1, "location"));
    }

    @Test
    public void refusedValuesAreShownAndNotSaved() throws Exception
    {
        // b's address is noted first, so the check can show that the refused save left it
        // unchanged.
        String ip = onDevice(b, "boot", 1, "ip");
        ConfigViewImpl network = open(b, "NetworkView");
        edt(() -> {
            control(content(network, 0), "IPAssignManual", JRadioButton.class).doClick();
            // The last part, 300, is over 255, and the view refuses it.
            type(content(network, 0), "IPAddress", "10.0.0.300");
        });
        assertRefused(network, "IpAddressValidationError");
        assertEquals(ip, onDevice(b, "boot", 1, "ip"));

        ConfigViewImpl services = (ConfigViewImpl) ((AggregateConfigView) open(one, "SerialView")).getView(1);
        edt(() -> {
            JCheckBox autoConnect = control(content(services), "SerialAutoConnectEnabled", JCheckBox.class);
            // The box is clicked only when it is clear, because serialViewsSetThePortSettings may
            // already have left autoconnect on for one.
            if (!autoConnect.isSelected())
                autoConnect.doClick();
            // Port 0 is refused with SerialAutoConnectPortError.
            type(content(services), "SerialAutoConnectPort", "0");
        });
        assertRefused(services, "SerialAutoConnectPortError");

        ConfigViewImpl alarms = open(one, "AlarmGpioView");
        edt(() -> {
            JCheckBox enabled = control(content(alarms), "AlarmEnabled", JCheckBox.class);
            if (!enabled.isSelected())
                enabled.doClick();
            // An empty recipient on an enabled alarm is refused.
            type(content(alarms), "AlarmTo", "");
        });
        assertRefused(alarms, "AlarmToValidationError", 1);

        // b is used because no other test saves a password on it, so its mode should still be
        // "always_accept" afterwards.
        ConfigViewImpl security = open(b, "SecurityView");
        edt(() -> {
            control(content(security), "SecurityPasswordMode", JCheckBox.class).doClick();
            type(content(security), "SecurityPasswordLbl", "one");
            type(content(security), "SecurityVerifyPasswordLbl", "two");
        });
        assertRefused(security, "SecurityPasswordMismatchError");
        assertEquals("always_accept", onDevice(b, "simple_password", 1, "password_mode"));
    }
}
