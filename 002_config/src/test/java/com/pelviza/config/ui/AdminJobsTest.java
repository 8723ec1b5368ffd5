/*
 * Runs the main window's device administration jobs against two devices, A and B, which are
 * created once for the class, and checks each job's effect on the devices or on their settings as
 * the server reads them back. Every test calls connected() first. It then selects devices or a
 * group and starts the job through the statically imported job helper. Next it fills in and
 * confirms the dialog that opens, and waits on the returned Job before it asserts. The window, the
 * two device handles and the buffer of captured log messages are static and shared by all tests,
 * so each test has to leave A and B usable for whichever test runs next.
 */
package com.pelviza.config.ui;

import static com.pelviza.config.ui.AdminClient.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelviza.config.core.Connectware;
import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.Group;
import com.pelviza.config.core.GroupList;
import com.pelviza.config.core.GroupManager;
import com.pelviza.config.core.KvpNode;
import com.pelviza.config.core.StaticGroup;
import com.pelviza.config.util.ConfigResource;
import com.pelviza.config.util.SystemLogEntry;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import net.syralia.stubs.device.Device;
import net.syralia.util.log.AcceptAllLogFilter;
import net.syralia.util.log.Log;
import net.syralia.util.log.LogDestination;
import net.syralia.util.log.LogEntry;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main window's device administration jobs (reboot, firmware, factory reset, backup and
 * restore, export and import, disconnect and redirect, the message log), each through the server
 * to device stand-ins, driven through the window's handlers and dialogs.
 */
public class AdminJobsTest
{
    /**
     * Device ids of the two devices created in start(). Settings are written and read by these
     * ids, and the export test expects them as file names, for example A + ".xml".
     */
    private static final String A = "00000000-00000000-00409DFF-FF00B101";
    private static final String B = "00000000-00000000-00409DFF-FF00B102";
    /**
     * Main window returned by the login in start(). Every job in this class is started on it.
     */
    private static DeviceManagementWindow window;
    /**
     * Not final because disconnectAndRedirect stops b and assigns a freshly created device with
     * the same id.
     */
    private static Device a, b;
    /**
     * Collects the message of each log entry, one per line. StringBuffer's methods are
     * synchronized, so a test can poll it with indexOf while entries are being appended.
     */
    private static final StringBuffer serverLog = new StringBuffer();

    @BeforeClass
    public static void start() throws Exception
    {
        window = login();
        // The destination accepts every entry, so disconnectAndRedirect can find the redirect
        // message in the text. It is registered before the devices are created, so their messages
        // are captured as well.
        Log.getInstance().addLogDestination("adminjobs", new AcceptAllLogFilter(), new LogDestination()
        {
            public boolean write(LogEntry entry)
            {
                serverLog.append(entry.getMsg()).append('\n');
                return true;
            }
        });
        a = device(A, "device.reboot.delay", "2000");
        b = device(B, "device.reboot.delay", "2000");
    }

    @AfterClass
    public static void stop() throws Exception
    {
        // Removes the current handles, which includes the b that disconnectAndRedirect replaced.
        remove(a, b);
    }

    /** Each job leaves both devices connected for the next. */
    private static void connected() throws Exception
    {
        online(a);
        online(b);
    }

    /**
     * Writes one setting to the server without going through the window. It builds a tree of root,
     * group node and field node holding the string value, and hands the tree to a core Device made
     * from the id. For example, set(A, "serial", "baudrate", "115200") changes only
     * serial/baudrate on A. The core Device is written out in full because the imported Device is
     * the other device class.
     */
    private static void set(String id, String group, String field, String value) throws Exception
    {
        KvpNode tree = new KvpNode();
        KvpNode g = new KvpNode(group);
        KvpNode f = new KvpNode(field);
        f.setStringValue(value);
        g.addChild(f);
        tree.addChild(g);
        new com.pelviza.config.core.Device(id).setSettings(tree);
    }

    // M12: a static group's devices reboot.
    @Test
    public void rebootGroup() throws Exception
    {
        connected();
        GroupManager groups = Connectware.getConnectware().getGroupManager();
        groups.refresh();
        GroupList list = groups.getGroupList();
        // Removes any group already named adminjobs, so only the group made below carries that
        // name when the tree selection is set.
        for (int i = 0; i < list.size(); i++)
            if ("adminjobs".equals(((Group) list.get(i)).getName()))
                groups.removeGroup((Group) list.get(i));
        // Only A is a member, so the job must reboot A and leave B alone.
        DeviceList members = new DeviceList();
        members.add(new com.pelviza.config.core.Device(A));
        final StaticGroup group = new StaticGroup("adminjobs", "", members);
        groups.addGroup(null, group);
        // The tree selection is changed on the event dispatch thread, and invokeAndWait returns
        // only once it is set, so the job started next sees the group selected.
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                window.getGroupTree().setSelectedGroup(group);
            }
        });

        Job job = job(window, "rebootDevices", GroupTree.class.getName());
        act(await(RebootDialog.class), "doReboot");
        job.await();
        // A's last event is the failure message if "rebooting" does not arrive within WAIT.
        assertTrue(a.getEvent(), a.await("rebooting", WAIT));
        // B is outside the group and must still report connected.
        assertEquals("connected", b.getEvent());
        // Removed only after the assertions pass. A group left behind by a failure is cleared by
        // the loop above on the next run.
        groups.removeGroup(group);
    }

    // M13: the firmware image reaches the selected devices of one type over the server's DDI.
    @Test
    public void updateFirmware() throws Exception
    {
        connected();
        // A 3000-byte zero-filled temporary file. Only its existence and size matter here, not its
        // content.
        File image = File.createTempFile("firmware", ".bin");
        image.deleteOnExit();
        Files.write(image.toPath(), new byte[3000]);
        // The sum is taken before the job, so the check below measures this job's writes and not
        // those of earlier tests.
        int before = a.getDdiWrites() + b.getDdiWrites();
        select(window, A, B);
        Job job = job(window, "updateDevices");
        UpdateFirmwareDialog dialog = await(UpdateFirmwareDialog.class);
        // The dialog's first text field takes the image path.
        find(dialog, JTextField.class).get(0).setText(image.getPath());
        act(dialog, "doUpdateFirmware");
        job.await();
        // Each device must have received DDI writes, and the total must have grown past the
        // earlier sum.
        assertTrue(a.getDdiWrites() > 0 && b.getDdiWrites() > 0 && a.getDdiWrites() + b.getDdiWrites() > before);
    }

    // A firmware file that is not there is refused before anything is sent.
    @Test
    public void updateFirmwareRefusesMissingFile() throws Exception
    {
        connected();
        select(window, A);
        Job job = job(window, "updateDevices");
        UpdateFirmwareDialog dialog = await(UpdateFirmwareDialog.class);
        // Absolute path of a file in the working directory that is expected not to exist.
        find(dialog, JTextField.class).get(0).setText(new File("no-such-firmware.bin").getAbsolutePath());
        act(dialog, "doUpdateFirmware");
        // answer confirms the message box with OK. The text it returns must contain this dialog's
        // resource string for an invalid file.
        assertTrue(answer(JOptionPane.OK_OPTION).contains(ConfigResource.getMsgRbString("UpdateFirmwareFileValidationError")));
        // After the refusal the dialog stays open, so it is cancelled before waiting on the job.
        assertTrue(dialog.isShowing());
        act(dialog, "cancel");
        job.await();
    }

    // M14: a custom factory reset restores only the groups chosen, then the devices reboot.
    @Test
    public void factoryResetCustom() throws Exception
    {
        connected();
        set(A, "system", "location", "Lab 14");
        set(A, "serial", "baudrate", "115200");
        select(window, A);
        Job job = job(window, "resetDevices");
        FactoryResetDialog dialog = await(FactoryResetDialog.class);
        // The third radio button chooses a custom reset. doCustomize then shows a message box with
        // one check box per settings group.
        click(find(dialog, JRadioButton.class).get(2));
        act(dialog, "doCustomize");
        // Polls every 50 ms, up to WAIT, because the box may not be showing yet when act returns.
        long end = System.currentTimeMillis() + WAIT;
        while (optionPane() == null && System.currentTimeMillis() < end)
            Thread.sleep(50);
        // Only system stays checked, so system/location is reset while serial/baudrate keeps
        // 115200.
        for (JCheckBox group : find(optionPane(), JCheckBox.class))
            group.setSelected("system".equals(group.getText()));
        answer(JOptionPane.OK_OPTION);
        act(dialog, "doFactoryReset");
        job.await();
        assertTrue(a.getEvent(), a.await("rebooting", WAIT));
        // The device has rebooted and must be online again before its settings can be read.
        connected();
        assertEquals("", setting(A, "system", "location"));
        assertEquals("115200", setting(A, "serial", "baudrate"));
    }

    // M15: a restore brings back the settings of the last backup.
    @Test
    public void backupThenRestore() throws Exception
    {
        connected();
        set(B, "system", "contact", "before backup");
        select(window, B);
        Job job = job(window, "backupDevices");
        act(await(BackupDialog.class), "doBackup");
        // The backup has to finish before the contact changes, or it could capture "after backup"
        // instead.
        job.await();
        set(B, "system", "contact", "after backup");
        select(window, B);
        job = job(window, "restoreDevices");
        act(await(RestoreDialog.class), "doRestore");
        job.await();
        // The value written between backup and restore is replaced by the backed-up one.
        assertEquals("before backup", setting(B, "system", "contact"));
    }

    // M16: several devices export into a folder (<deviceID>.xml each); a file imported into
    // another device sets its settings there.
    @Test
    public void exportThenImport() throws Exception
    {
        connected();
        set(A, "system", "description", "exported from A");
        // A fresh temporary folder, so only this export's files can be there.
        File folder = Files.createTempDirectory("export").toFile();
        select(window, A, B);
        Job job = job(window, "exportDevices");
        ExportDialog export = await(ExportDialog.class);
        // The second radio button chooses export into a folder, whose path then goes into the
        // first text field.
        click(find(export, JRadioButton.class).get(1));
        find(export, JTextField.class).get(0).setText(folder.getPath());
        act(export, "doExport");
        // Confirms the question that doExport asks before it writes the files.
        answer(JOptionPane.YES_OPTION);
        job.await();
        File fileA = new File(folder, A + ".xml");
        assertTrue(new File(folder, B + ".xml").isFile());
        String text = new String(Files.readAllBytes(fileA.toPath()), "UTF-8");
        // The file text is the failure message, and the file must contain the set_setting form
        // with A's description.
        assertTrue(text, text.contains("exported from A") && text.contains("<set_setting"));
        // The file carries no device id, which is why it can be applied to another device below.
        assertFalse("most leaves out the device id", text.contains(A));

        // B is the import target for A's file.
        select(window, B);
        job = job(window, "importDevices");
        ImportDialog dialog = await(ImportDialog.class);
        find(dialog, JTextField.class).get(0).setText(fileA.getPath());
        act(dialog, "doImport");
        job.await();
        assertEquals("exported from A", setting(B, "system", "description"));
        // B's own id setting must survive the import of a file that came from A.
        assertEquals(B, setting(B, "mgmtglobal", "deviceId"));
    }

    // M17: a disconnected device closes its connection; a redirected one goes to the server named.
    @Test
    public void disconnectAndRedirect() throws Exception
    {
        connected();
        select(window, B);
        Job job = job(window, "disconnectDevices");
        act(await(DisconnectDialog.class), "doDisconnect");
        job.await();
        // B must report that the server disconnected it within WAIT.
        assertTrue(b.await("disconnected by the server", WAIT));

        select(window, A);
        job = job(window, "redirectDevices");
        RedirectDialog dialog = await(RedirectDialog.class);
        // A bare host name is given. redirectRefusesBadDestination shows that a URL form is
        // refused.
        find(dialog, JTextField.class).get(0).setText("localhost");
        act(dialog, "doRedirect");
        job.await();
        // nothing listens on the default port there: the device reports back to this server
        long end = System.currentTimeMillis() + WAIT;
        // Polls the captured log every 100 ms, up to WAIT, for the server's message about the
        // failed redirect.
        while (serverLog.indexOf("after trying to redirect to en://localhost") < 0 && System.currentTimeMillis() < end)
            Thread.sleep(100);
        assertTrue(serverLog.toString(), serverLog.indexOf("after trying to redirect to en://localhost") >= 0);
        // B was disconnected above, so it is stopped and replaced by a new device with the same id
        // and properties, for later tests and for stop().
        b.stop();
        b = device(B, "device.reboot.delay", "2000");
    }

    // A destination that is not a host name is refused before anything is sent.
    @Test
    public void redirectRefusesBadDestination() throws Exception
    {
        connected();
        select(window, A);
        Job job = job(window, "redirectDevices");
        RedirectDialog dialog = await(RedirectDialog.class);
        // A value with a scheme and a port, not a bare host name.
        find(dialog, JTextField.class).get(0).setText("en://server:3197/");
        act(dialog, "doRedirect");
        assertTrue(answer(JOptionPane.OK_OPTION).contains(ConfigResource.getMsgRbString("RedirectServerValidationError")));
        act(dialog, "cancel");
        job.await();
        // A is still connected, which shows that nothing reached it.
        assertEquals("connected", a.getEvent());
    }

    // M18: what the client logs shows in the message log window, filtered by severity.
    @Test
    public void messageLog() throws Exception
    {
        connected();
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                // Opens the message log window on the event dispatch thread.
                window.viewMessageLog();
            }
        });
        final MessageWindow log = await(MessageWindow.class);
        // Keeps the model of the window's first JList, so later checks see entries as they are
        // added.
        final ListModel shown = find(log, JList.class).get(0).getModel();
        select(window, B);
        Job job = job(window, "backupDevices");
        act(await(BackupDialog.class), "doBackup");
        job.await();
        // At the window's starting minimum severity, the backup message is not listed. This check
        // always waits the full 2000 ms of lists().
        assertFalse(lists(shown, "sending backup"));
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                // Lowering the minimum severity to debug must make the same message appear.
                log.setMinimumSeverity("MSG_LEVEL_DEBUG");
            }
        });
        assertTrue(lists(shown, "sending backup"));
        close(log);
    }

    /**
     * Checks the model on the event dispatch thread every 100 ms for up to 2000 ms and returns
     * whether any entry's message contains text. Every element must be a SystemLogEntry for the
     * cast to hold. The one-element array lets the Runnable hand back its result, because a
     * captured local must be final.
     */
    private static boolean lists(final ListModel model, final String text) throws Exception
    {
        final boolean[] found = { false };
        long end = System.currentTimeMillis() + 2000;
        while (!found[0] && System.currentTimeMillis() < end)
        {
            SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    // |= keeps found true once any entry matches, so a later entry without the
                    // text cannot reset it.
                    for (int i = 0; i < model.getSize(); i++)
                        found[0] |= ((SystemLogEntry) model.getElementAt(i)).getMsg().contains(text);
                }
            });
            // Pauses between passes so the log window can add entries.
            Thread.sleep(100);
        }
        return found[0];
    }
}
