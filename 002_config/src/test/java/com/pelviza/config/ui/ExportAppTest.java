package com.pelviza.config.ui;

import static com.pelviza.config.ui.AdminClient.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelviza.config.core.RciSoapConnection;
import com.pelviza.config.soap.DeviceServiceSOAPProxy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import net.syralia.stubs.device.Device;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ExportApp writes one device's settings to a file, through the server or straight to the device
 * over HTTP; the two test mains send a query_state through the server and print the reply.
 */
public class ExportAppTest
{
    /**
     * The same ID names the device to the server (DeviceID) and in the export checks.
     */
    private static final String ID = "00000000-00000000-00409DFF-FF00B103";
    private static Device device;

    @BeforeClass
    public static void start() throws Exception
    {
        server();
        TestServer.setClientProperties(TestServer.USER, TestServer.PASSWORD);
        DeviceManagementApplication.initialize();
        // Constructed only for what its constructor does; the object itself is dropped.
        new com.pelviza.config.core.Connectware(TestServer.USER, TestServer.PASSWORD);
        // RCI port 0 is given here, and the port the device actually uses is read back with
        // getRciPort.
        device = device(ID, "device.rci.port", "0");
    }

    @AfterClass
    public static void stop() throws Exception
    {
        new com.pelviza.config.core.Connectware(TestServer.USER, TestServer.PASSWORD);
        remove(device);
    }

    /**
     * Starts ExportApp with the settings given as key, value pairs and returns its panel.
     */
    private static ExportAppPanel exportApp(String... settings) throws Exception
    {
        // A trailing key without a value is ignored. System properties outlast the call, so later
        // calls only need the keys that change.
        for (int i = 0; i + 1 < settings.length; i += 2)
            System.setProperty(settings[i], settings[i + 1]);
        // The earlier frame is closed so the search below can only find the new panel.
        if (AbstractApp.shellAppFrame != null)
            close(AbstractApp.shellAppFrame);
        ExportApp.main(new String[0]);
        long end = System.currentTimeMillis() + WAIT;
        while (find(AbstractApp.shellAppFrame, ExportAppPanel.class).isEmpty() || !AbstractApp.shellAppFrame.isShowing())
        {
            assertTrue("no export panel: " + showing(), System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        return find(AbstractApp.shellAppFrame, ExportAppPanel.class).get(0);
    }

    private static String export(final ExportAppPanel panel, JRadioButton option) throws Exception
    {
        // A new temporary folder each time, so isFile below can only see this export's file.
        final File file = new File(Files.createTempDirectory("exportapp").toFile(), "settings.xml");
        click(option);
        // invokeLater keeps the test thread free if the export shows a modal message.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                panel.exportFileName.setText(file.getPath());
                panel.doExportAction();
            }
        });
        // runs once the export has returned, or while a message it shows waits
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
            }
        });
        // A waiting option pane means the export showed a message rather than finishing cleanly.
        assertTrue(showing(), optionPane() == null && file.isFile());
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    // J2 through the server: all the settings of the device named by DeviceID.
    @Test
    public void exportThroughServer() throws Exception
    {
        ExportAppPanel panel = exportApp("ConnectType", "SOAP", "DeviceID", ID);
        String text = export(panel, panel.allRadio);
        assertTrue(text, text.trim().startsWith("<rci_request version=\"1.1\">") && text.contains("<set_setting"));
        assertTrue(text, text.contains("<deviceId>" + ID + "</deviceId>") && text.contains("<baudrate>9600</baudrate>"));
    }

    // J2 straight to the device's RCI over HTTP: most (no boot address, no device id) at /UE/rci,
    // custom (the groups chosen) at the multipart form /Forms/rci_request_1.
    @Test
    public void exportStraightFromDevice() throws Exception
    {
        String port = String.valueOf(device.getRciPort());
        ExportAppPanel panel = exportApp("ConnectType", "HTTP", "RciHost", "127.0.0.1", "RciPort", port, "RciMultipart", "false");
        String text = export(panel, panel.mostRadio);
        assertTrue(text, text.contains("<system>") && text.contains("<baudrate>"));
        assertFalse(text, text.contains("<deviceId>") || text.contains("<ip>") || text.contains("<dhcp>"));

        // ConnectType, RciHost and RciPort carry over from the call above, so only the multipart
        // form is switched on.
        panel = exportApp("RciMultipart", "true");
        click(panel.customRadio);
        act(panel, "doCustomizeAction");
        long end = System.currentTimeMillis() + WAIT;
        // Waits up to WAIT for the customize dialog. It may still be null afterwards.
        while (optionPane() == null && System.currentTimeMillis() < end)
            Thread.sleep(50);
        for (JCheckBox group : find(optionPane(), JCheckBox.class))
            group.setSelected("serial".equals(group.getText()));
        answer(JOptionPane.OK_OPTION);
        text = export(panel, panel.customRadio);
        assertTrue(text, text.contains("<baudrate>"));
        assertFalse(text, text.contains("<system>") || text.contains("<boot>"));
    }

    // J3 and J4: each main sends a query_state for the device through the server and prints the reply.
    @Test
    public void testMainsQueryStateThroughServer() throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush puts each print into the buffer at once. The finally block restores System.out
        // even if a check fails.
        System.setOut(new PrintStream(printed, true));
        try
        {
            RciSoapConnection.main(new String[] { ID, "127.0.0.1", "http", String.valueOf(TestServer.webPort()) });
            String text = printed.toString();
            assertTrue(text, text.contains("Results from query_state command") && text.contains("<device_info>"));

            printed.reset();
            // The router URL is the proxy main's only argument, so the device is named through
            // this property.
            System.setProperty("DeviceID", ID);
            DeviceServiceSOAPProxy.main(new String[] { "http://127.0.0.1:" + TestServer.webPort() + "/webadmin/servlet/rpcrouter" });
            text = printed.toString();
            assertTrue(text, text.contains("Results from query_state command") && text.contains("<device_info>"));
        }
        finally
        {
            System.setOut(out);
        }
    }
}
