/*
 * Checks each view of the information window against the running server. A one-time setup gets the
 * shared server and two connected devices, and sets a feature registry on the first device only.
 * Each test opens a view through open, which builds a ReportWindow on a one-device list or on a
 * group and shows the view inside closeDialog, so any error dialog fails the test. It then reads
 * the shown values by their caption through shown. The GPIO test changes a pin in the view and
 * confirms it by querying the device's state again through the server.
 */
package com.pelviza.config.ui;

import static com.pelviza.config.ui.ViewServer.closeDialog;
import static com.pelviza.config.ui.ViewServer.control;
import static com.pelviza.config.ui.ViewServer.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelviza.config.core.ActionCommandImpl;
import com.pelviza.config.core.Device;
import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.DeviceRegistry;
import com.pelviza.config.core.StaticGroup;

import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.JRadioButton;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * The information window's jobs: each view, opened as the device pop-up opens it (a list of
 * one device), shows the device stand-in's state or the server's reports of it.
 */
public class ReportViewsTest
{
    /**
     * Every test shares these, set once in devices: the connected devices whose ids end in B01 and
     * B02.
     */
    static Device one, other;

    /**
     * Fails any single test that runs past 120 seconds, for example when a dialog stays open or
     * the server does not answer.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(120);

    @BeforeClass
    public static void devices() throws Exception
    {
        // ViewServer.get starts the server and logs the client in only on its first call, so other
        // view tests in the same JVM share this state.
        ViewServer server = ViewServer.get();
        one = server.device("B01");
        other = server.device("B02");
        // Only one gets this registry; other is used only in the group test.
        DeviceRegistry registry = new DeviceRegistry();
        registry.addFeature("serial_ports", 1);
        registry.addFeature("gpio", true);
        registry.addFeature("gpio_pins", 3);
        registry.addFeature("cellular", true);
        one.setDeviceRegistry(registry);
    }

    /** An information window on the device, showing the view. */
    static ConfigViewImpl open(ActionCommandImpl target, String view) throws Exception
    {
        DeviceList list = new DeviceList();
        // For a StaticGroup the list stays empty and the group constructor is used instead; a
        // target that is neither a Device nor a StaticGroup fails the cast.
        if (target instanceof Device)
            list.add((Device) target);
        final ReportWindow window = (target instanceof Device) ? new ReportWindow(null, list)
            : new ReportWindow(null, (StaticGroup) target);
        // The class name is the package prefix plus view, so view must be a simple class name in
        // this package; a dialog opened while showing it is closed and its text returned.
        String error = closeDialog(() -> window.showView("com.pelviza.config.ui." + view));
        // Null means no dialog opened; any text fails the test with that text as the message.
        assertNull(error, error);
        return (ConfigViewImpl) window.getCurrentView();
    }

    /** The text of the value label beside the label of the UI key. */
    static String shown(ConfigView view, String labelKey)
    {
        // control searches depth-first for the label whose text is the key's localized caption and
        // returns the next JLabel after it, which is the value beside it; a missing caption ends
        // in a NullPointerException here.
        return control((Container) view.getViewContent(), labelKey, JLabel.class).getText();
    }

    @Test
    public void everyInformationEntryOpensItsView() throws Exception
    {
        DeviceList list = new DeviceList();
        list.add(one);
        ReportWindow window = new ReportWindow(null, list);
        ViewServer.assertEveryViewOpens(window);
        // Ties the information window to nine view entries, so adding or removing a view changes
        // this number.
        assertEquals(9, window.getViewActions().size());
    }

    @Test
    public void generalInfoViewShowsTheDevice() throws Exception
    {
        ConfigViewImpl info = open(one, "GeneralInfoView");
        assertEquals("ViewSim", shown(info, "ProductNameLbl"));
        assertEquals("2.0.0", shown(info, "FirmwareVersionLbl"));
        assertEquals("00:40:9D:00:CB:01", shown(info, "MacAddressLbl"));
    }

    @Test
    public void gpioStateViewShowsAndSetsThePins() throws Exception
    {
        ConfigViewImpl gpio = open(one, "GpioStateView");
        Container pins = (Container) gpio.getViewContent();
        assertTrue(control(pins, "GpioPin1", JRadioButton.class).isSelected());
        edt(() -> control(pins, "GpioPin2", JRadioButton.class).doClick());
        // findButton locates the button by its ConfigAction key, and closeDialog returns the text
        // of any dialog the click opens, or null when none opens.
        String error = closeDialog(() -> Swing.findButton(pins, "SetGpioPins").doClick());
        assertNull(error, error);
        // A fresh Device with the same id reads the state through the server, so the check sees
        // what the device now reports rather than what the view holds.
        assertEquals("asserted", new Device(one.getDeviceID()).queryState(true).getField("gpio", "pin2").getStringValue());
    }

    @Test
    public void statisticsViewsShowTheDeviceCounters() throws Exception
    {
        // Each statistics view is opened on its own; the expected values come from the device's
        // settings file that ViewServer.device loads.
        assertEquals("3", shown(open(one, "SerialStatisticsView"), "OverrunErr"));
        assertEquals("35011", shown(open(one, "NetworkStatisticsView"), "ifinoctets"));
        assertEquals("Modem stand-in", shown(open(one, "MobileStatisticsView"), "MobileStatsModemManuf"));
    }

    @Test
    public void connectionViewsShowTheServersReports() throws Exception
    {
        ConfigViewImpl status = open(one, "ConnectionSummaryView");
        assertEquals("yes", shown(status, "ConnectionStatusConnected"));
        assertEquals("127.0.0.1", shown(status, "ConnectionStatusAddress"));
        ConfigViewImpl report = open(one, "ConnectionReportView");
        assertTrue(shown(report, "ConnectionReportTotal").endsWith("connections"));
    }

    @Test
    public void sessionReportViewShowsTheSessionAndItsLogs() throws Exception
    {
        SessionReportView sessions = (SessionReportView) open(one, "SessionReportView");
        SessionTable table = Swing.find((Container) sessions.getViewContent(), SessionTable.class);
        assertTrue(table.getRowCount() > 0);
        edt(() -> table.setRowSelectionInterval(0, 0));
        String details = closeDialog(() -> sessions.viewSessionDetails());
        // Both dialogs are recognized only by their localized heading, so the content of the
        // selected row does not matter.
        assertTrue(details, details != null && details.contains(com.pelviza.config.util.ConfigResource.getUiRbString("SessionInfoDialogHeading")));
        String logs = closeDialog(() -> sessions.viewSessionLogs());
        assertTrue(logs, logs != null && logs.contains(com.pelviza.config.util.ConfigResource.getUiRbString("SessionLogDialogHeading")));
    }

    @Test
    public void viewsOnAGroup() throws Exception
    {
        DeviceList list = new DeviceList();
        list.add(one);
        list.add(other);
        StaticGroup group = new StaticGroup("viewtest", "", list);
        // The general view also works on a group of both devices and shows the same product name.
        assertEquals("ViewSim", shown(open(group, "GeneralInfoView"), "ProductNameLbl"));
        // the server reports connections of single devices only
        final ReportWindow window = new ReportWindow(null, group);
        // Here the view does not open; the dialog text it leaves must carry the server's
        // unsupported-command error.
        String error = closeDialog(() -> window.showView("com.pelviza.config.ui.ConnectionSummaryView"));
        assertTrue(error, error != null && error.contains("Unsupported RCI command"));
    }
}
