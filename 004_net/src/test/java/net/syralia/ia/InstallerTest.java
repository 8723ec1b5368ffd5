/*
 * Drives the installer custom code through the InstallerStart host: each test builds a host over a
 * temporary folder with scripted console input, runs either the server's full install sequence or
 * a small sequence written line by line into a temporary file (set, rule, action, console, files),
 * then checks the variables the host holds and the files left under the folder's CWM tree. Tests
 * that show windows rely on two daemon threads: the class-wide dialog closer, which records and
 * confirms alert dialogs, and a per-run driver that clicks through wizard panels. Uninstall is
 * checked by calling InstallerStart.uninstall on the same folder and reading what it restored or
 * removed. Tests needing a display or administrator rights are skipped through Assume rather than
 * failed.
 */
package net.syralia.ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import net.syralia.iahost.InstallerStart;
import net.syralia.iahost.Wizard;

/**
 * The installer custom code run by the installer-host start: the server's install sequence in
 * console and GUI mode with its uninstall, and the rules and actions the sequence rests on.
 */
public class InstallerTest {
    /** The server's install sequence; it installs the server settings files of home/prop. */
    static final File SEQUENCE = new File("../stubs/installer-host/install-server.seq");
    /**
     * Read once for the class: with no display the closer is never started and the window tests
     * are skipped, since AWT refuses to create windows in headless mode.
     */
    static final boolean HEADLESS = GraphicsEnvironment.isHeadless();

    /**
     * A fresh root per test, deleted afterwards, so each install folder starts empty and no test
     * sees another's files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A test stuck in a dialog fails instead of holding the build (the fork timeout does not end it). */
    @Rule
    public Timeout timeout = Timeout.seconds(120);

    /** Messages of the alert dialogs closed with OK by the closer. */
    static final List<String> dialogs = new ArrayList<String>();
    /**
     * Kept so stopDialogCloser can interrupt it; it stays null in headless runs, which the null
     * check there allows for.
     */
    static Thread closer;

    /**
     * Runs before any test, so a custom action that blocks its caller on an alert dialog is
     * answered instead of hanging the test thread.
     */
    @BeforeClass
    public static void startDialogCloser() {
        if (HEADLESS) return;
        // Polls all windows every 100 ms and confirms installer alert dialogs with OK after
        // recording their text.
        closer = new Thread() {
            public void run() {
                // a modal dialog shown off the event thread and hidden before its show() enters the
                // modal loop never returns: a dialog is closed only once seen showing on a poll before
                List<Window> seen = new ArrayList<Window>();
                // The loop ends on interrupt, whether the flag is seen here or sleep throws.
                while (!isInterrupted()) {
                    List<Window> showing = new ArrayList<Window>();
                    for (Window w : Window.getWindows()) {
                        // Only showing installer standard dialogs count; the wizard frame and its
                        // panels are left to the driver thread of runWizard.
                        if (w instanceof ZGStandardDialog && w.isShowing()) {
                            showing.add(w);
                            // A dialog first seen on poll n is only remembered in showing; on poll
                            // n+1, if it still shows, it is in seen and gets recorded and closed,
                            // so at least one poll interval passes between appearing and closing.
                            if (!seen.contains(w)) continue;
                            final ZGStandardDialog d = (ZGStandardDialog) w;
                            // Locked because test threads clear and read the list while this
                            // thread adds to it.
                            synchronized (dialogs) {
                                StringBuilder text = new StringBuilder();
                                // The recorded message is every Label text of the dialog in
                                // component order, each followed by a space, so tests match it
                                // with contains.
                                for (Label l : find(d, Label.class)) text.append(l.getText()).append(' ');
                                dialogs.add(text.toString());
                            }
                            // The click is made on the event thread; the first AWT Button found in
                            // the dialog is taken as its OK button.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    Button ok = find(d, Button.class).get(0);
                                    ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, "OK"));
                                }
                            });
                        }
                    }
                    // Replacing seen with this poll's list drops dialogs that have closed, so a
                    // later dialog that reuses the same window is again given a full poll before
                    // it is closed.
                    seen = showing;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        // Daemon, so a closer still polling never keeps the test JVM alive.
        closer.setDaemon(true);
        closer.start();
    }

    @AfterClass
    public static void stopDialogCloser() {
        // Null when headless, as the closer was never started.
        if (closer != null) closer.interrupt();
    }

    /**
     * Used both to skip tests needing administrator rights and as the expected outcome of the
     * admin rules.
     */
    static boolean isAdmin() throws Exception {
        return new net.syralia.iahost.AdminCheck().isCurrentUserAdmin();
    }

    /**
     * Depth-first over the component tree, each match before its own descendants and in
     * getComponents order, so get(0) is the first match in that order; an empty list when nothing
     * matches.
     */
    static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) found.addAll(find((Container) child, type));
        }
        return found;
    }

    /**
     * The stream is closed by try-with-resources; Properties.load reads the file as ISO-8859-1.
     */
    static Properties props(File f) throws IOException {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(f)) {
            p.load(in);
        }
        return p;
    }

    /**
     * The whole file decoded as UTF-8, used for exact comparisons of installed and restored files.
     */
    static String text(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** The value of a property element of server-config.xml. */
    static String xmlValue(File f, String name) throws IOException {
        // Whitespace runs are collapsed so attributes split over lines still match; for
        // name="httpd.port" followed on the next line by value="8089", the result is 8089.
        String xml = text(f).replaceAll("\\s+", " ");
        int at = xml.indexOf("name=\"" + name + "\"");
        assertTrue(name + " in " + f, at >= 0);
        // The 7 skips the characters value=" themselves; the first value attribute after the name
        // is taken, up to its closing quote.
        int v = xml.indexOf("value=\"", at) + 7;
        return xml.substring(v, xml.indexOf('"', v));
    }

    /**
     * Lines are joined with \n and written with no trailing newline; the host runs them as steps
     * in order.
     */
    File sequence(String... lines) throws IOException {
        File f = tmp.newFile();
        Files.write(f.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /**
     * Each console prompt reads the next line of input; gui chooses whether the host shows wizard
     * panels or asks on the console.
     */
    static InstallerStart host(boolean gui, File dir, String input, ByteArrayOutputStream out) {
        return new InstallerStart(gui, dir, new BufferedReader(new StringReader(input)), new PrintStream(out, true));
    }

    // ---- the whole install ------------------------------------------------------------------

    @Test
    public void consoleInstallWritesTheSettingsAndUninstallRemovesThem() throws Exception {
        // The full install is only attempted for an administrator; otherwise the test is skipped,
        // not failed.
        Assume.assumeTrue(isAdmin());
        File dir = new File(tmp.getRoot(), "inst");
        File cwm = new File(dir, "CWM");
        // Each line answers one prompt in order, so a line added or dropped shifts every later
        // answer; the heap lines give initial 64, then a maximum of 32 that is refused, then 96,
        // which match the 64M and 96M checked below.
        String answers = String.join("\n",
            "2",                                      // install type: custom
            "", "", "",                               // product: server, SDK, docs
            "",                                       // summary
            "",                                       // stand-alone server
            "", "127.0.0.1", "sa", "secret", "dmsdb", "1433", // existing database on this machine
            "", "8089", "9444", "no", "8444", "no",   // ports
            "64", "32", "96",                         // heap: max below min is asked again
            "1", "", "", "127.0.0.1", "", "1,2", "ops@localhost", // e-mail through this machine
            "too short", "0123456789abcdefghijKLMNOP", // security seed, asked again when short
            "");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InstallerStart host = host(false, dir, answers, out);
        // the database step cannot reach a server: it ends in its error path, the install goes on
        assertEquals(out.toString(), 1, host.install(SEQUENCE));
        // The failure is checked three ways: the variable set by the database step, the entry in
        // the install log and the console message of the refused short seed.
        assertEquals("yes", host.variables.get("E_SERVER_INITDB_FAILED"));
        assertTrue(text(new File(dir, "Uninstall/install.log")).contains("JDBC Type 4 Error"));
        assertTrue(out.toString().contains("Length is less than 24 characters. Try again!"));

        // The values read back are the ones typed into the database and e-mail prompts above.
        Properties server = props(new File(cwm, "prop/server.properties"));
        assertEquals("4", server.getProperty("server.jdbc.type"));
        assertEquals("com.zallevia.jsql.JSQLDriver", server.getProperty("server.jdbc4.driver"));
        assertEquals("127.0.0.1", server.getProperty("server.dbmgr.host"));
        assertEquals("dmsdb", server.getProperty("server.dbmgr.db"));
        // Compared with the same encrypt call rather than a literal, so the check holds whatever
        // form the encryption gives.
        assertEquals(net.syralia.util.security.EncryptPasswd.encrypt("secret"), server.getProperty("server.dbmgr.password"));
        File config = new File(cwm, "prop/server-config.xml");
        assertEquals("standalone", xmlValue(config, "server.cluster.state"));
        assertEquals("8089", xmlValue(config, "httpd.port"));
        assertEquals("http", xmlValue(config, "app.remote.protocol"));
        assertEquals("8444", xmlValue(config, "webadmin.access.nonsecure.port"));
        assertEquals("127.0.0.1", xmlValue(config, "log.email.smtphost"));
        assertEquals("Major,Minor", xmlValue(config, "log.email0.severity"));
        assertEquals("ops@localhost", xmlValue(config, "log.email0.addrs"));
        // The lax file name comes from substituting the product name variable, so the test follows
        // whatever name the sequence sets.
        File lax = new File(cwm, "bin/" + host.variables.substitute("$E_PRODUCT_NAME_NOSPACES$") + ".lax");
        assertEquals("64M", props(lax).getProperty("lax.nl.java.option.java.heap.size.initial"));
        assertEquals("96M", props(lax).getProperty("lax.nl.java.option.java.heap.size.max"));
        assertEquals("0123456789abcdefghijKLMNOP", text(new File(cwm, "bin/KseedInst")));
        // Only the prefix is checked: each release log line is action, version and a date,
        // separated by tabs, and the date differs per run.
        assertTrue(text(new File(cwm, "release.log")).startsWith("install\t5.0.0\t"));

        // Uninstall must report 0 and remove the whole install folder.
        assertEquals(0, InstallerStart.uninstall(dir, new PrintStream(new ByteArrayOutputStream())));
        assertFalse(dir.exists());
        // the uninstall's check of the server port leaves the port free
        new ServerSocket(3197).close();
    }

    @Test
    public void consoleSeedStepReportsAFailedWrite() throws Exception {
        // An empty folder, so the step can read a valid seed from the input yet has nowhere to
        // write it.
        File dir = tmp.newFolder();
        // no CWM/bin folder: the seed file cannot be written
        InstallerStart host = host(false, dir, "0123456789abcdefghijKLMNOP\n", new ByteArrayOutputStream());
        // The magic folder must be set before the console step, which writes its seed file below
        // it; the host returns 1 when a step ends in error.
        assertEquals(1, host.install(sequence("set USER_MAGIC_FOLDER_1=$USER_INSTALL_DIR$$/$CWM",
            "console net.syralia.ia.RandomSeedCustomConsole")));
        assertEquals("true", host.variables.get("E_RANDOM_SEED_ERROR"));
        assertTrue(text(new File(dir, "Uninstall/install.log")).contains("RandomSeedCustomConsole Error"));
    }

    /** Runs the server's sequence in GUI mode, pressing Next on each panel after the given step. */
    int runWizard(File dir, final String product, final boolean[] seedChecked) throws Exception {
        // No console input: every answer comes from the driver thread working the wizard.
        final InstallerStart host = host(true, dir, "", new ByteArrayOutputStream());
        // Every 200 ms the driver looks for the showing Wizard frame and its first custom panel;
        // last makes each panel be handled once, so a panel still showing after Next is not
        // clicked again.
        Thread driver = new Thread() {
            public void run() {
                Object last = null;
                while (!isInterrupted()) {
                    try {
                        Thread.sleep(200);
                        Wizard w = null;
                        for (Frame f : Frame.getFrames()) if (f instanceof Wizard && f.isShowing()) w = (Wizard) f;
                        if (w == null) continue;
                        List<CustomCodePanel> panels = find(w, CustomCodePanel.class);
                        if (panels.isEmpty() || panels.get(0) == last) continue;
                        final CustomCodePanel p = panels.get(0);
                        last = p;
                        final JButton next = button(w, "Next");
                        final JButton cancel = button(w, "Cancel");
                        String name = p.getClass().getSimpleName();
                        // Product dms picks the first radio button and any other product the
                        // second; dasnodb also clicks the fourth.
                        if (name.equals("ProductTypeCustomPanel")) {
                            List<JRadioButton> radios = find(p, JRadioButton.class);
                            radios.get(product.equals("dms") ? 0 : 1).doClick();
                            if (product.equals("dasnodb")) radios.get(3).doClick();
                        } else if (name.equals("RandomSeedCustomPanel")) {
                            JTextField seed = find(p, JTextField.class).get(0);
                            type(seed, "too short");
                            // A short seed must leave Next disabled and the valid one enable it;
                            // the outcome goes into the array because the anonymous thread cannot
                            // assign a local of the caller.
                            boolean shortRefused = !next.isEnabled();
                            type(seed, "0123456789abcdefghijKLMNOP");
                            seedChecked[0] = shortRefused && next.isEnabled();
                        } else if (name.equals("WindowsServiceCustomPanel")) {
                            find(p, javax.swing.JCheckBox.class).get(0).doClick();
                        } else if (name.equals("EnableSICCustomPanel")) {
                            find(p, Checkbox.class).get(0).setState(true);
                        } else if (name.equals("DBErrorCustomPanel")) {
                            // The panel is given 300 ms to settle; Next is never pressed here, and
                            // continue skips the Next click below, so only Cancel can end the
                            // wizard.
                            Thread.sleep(300);
                            if (!next.isEnabled()) SwingUtilities.invokeLater(new Runnable() {
                                public void run() { cancel.doClick(); }
                            });
                            continue;
                        }
                        // Next is pressed on the event thread and not waited for, so the driver
                        // goes on polling while the wizard moves on.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() { next.doClick(); }
                        });
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        // Other failures are printed and polling goes on; last is already set, so
                        // that panel is not handled again.
                        e.printStackTrace();
                    }
                }
            }
        };
        // The install runs on the test thread and the driver is interrupted in finally, so it
        // stops even if install throws.
        driver.setDaemon(true);
        driver.start();
        try {
            return host.install(SEQUENCE);
        } finally {
            driver.interrupt();
        }
    }

    /**
     * The first JButton whose text equals the given one; null when none does.
     */
    static JButton button(Container c, String text) {
        for (JButton b : find(c, JButton.class)) if (text.equals(b.getText())) return b;
        return null;
    }

    /**
     * Waits on the event thread so a check of the Next button right after sees the panel's
     * reaction; the synthetic key release lets a panel that listens for keys re-check the text as
     * if typed.
     */
    static void type(final JTextField field, final String text) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                field.setText(text);
                field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_P, 'p'));
            }
        });
    }

    @Test
    public void guiInstallRunsThePanelsAndUninstallRemovesThem() throws Exception {
        // Needs both a display for the wizard and administrator rights for the install.
        Assume.assumeTrue(!HEADLESS && isAdmin());
        File dir = new File(tmp.getRoot(), "inst");
        boolean[] seedChecked = new boolean[1];
        // The checks below follow the driver's choices: dasnodb as product, the seed typed, the
        // service checkbox and the SIC checkbox clicked.
        assertEquals(0, runWizard(dir, "dasnodb", seedChecked));
        // a seed shorter than 24 characters keeps Next disabled
        assertTrue(seedChecked[0]);
        File cwm = new File(dir, "CWM");
        assertEquals("0123456789abcdefghijKLMNOP", text(new File(cwm, "bin/KseedInst")));
        File config = new File(cwm, "prop/server-config.xml");
        assertEquals("das", xmlValue(config, "server.type.name"));
        assertEquals("true", xmlValue(config, "server.aic.enable"));
        // run as a Windows service: the service manager stops the server, not a shutdown hook
        assertEquals("false", props(new File(cwm, "prop/server.properties")).getProperty("server.addShutdownHook"));
        assertEquals(0, InstallerStart.uninstall(dir, new PrintStream(new ByteArrayOutputStream())));
        assertFalse(dir.exists());
    }

    @Test
    public void guiInstallEndsInTheDatabaseErrorPanelWithoutADatabaseServer() throws Exception {
        Assume.assumeTrue(!HEADLESS && isAdmin());
        File dir = new File(tmp.getRoot(), "inst");
        // the error panel keeps Next disabled: the user can only cancel
        assertEquals(2, runWizard(dir, "dms", new boolean[1]));
        // The driver setting is already written by the time the database step fails.
        Properties server = props(new File(dir, "CWM/prop/server.properties"));
        assertEquals("com.zallevia.jsql.JSQLDriver", server.getProperty("server.jdbc4.driver"));
    }

    // ---- rules and gates --------------------------------------------------------------------

    @Test
    public void adminRulesFollowTheUsersRights() throws Exception {
        // Each rule gates the set after it, so the expected result is that exactly one of ADMIN
        // and NOT_ADMIN is set, matching isAdmin.
        File dir = tmp.newFolder();
        InstallerStart host = host(false, dir, "", new ByteArrayOutputStream());
        host.install(sequence("rule net.syralia.ia.IsAdminRule", "set ADMIN=yes",
            "rule net.syralia.ia.IsNotAdminRule", "set NOT_ADMIN=yes"));
        assertEquals(isAdmin(), "yes".equals(host.variables.get("ADMIN")));
        assertEquals(!isAdmin(), "yes".equals(host.variables.get("NOT_ADMIN")));
    }

    @Test
    public void installWarnsWhileTheServerPortIsInUse() throws Exception {
        // The warning is an alert dialog, answered and recorded by the closer, which only runs
        // with a display.
        Assume.assumeTrue(!HEADLESS);
        ServerSocket server = null;
        try {
            // If the bind fails the port is already taken by another listener, which is just as
            // good for this test.
            server = new ServerSocket(3197);
        } catch (IOException inUse) {
            // held by a running server already
        }
        // Cleared first so only dialogs of this action are counted.
        synchronized (dialogs) {
            dialogs.clear();
        }
        try {
            host(false, tmp.newFolder(), "", new ByteArrayOutputStream())
                .install(sequence("action net.syralia.ia.InstallDetectServerCustomAction"));
        } finally {
            if (server != null) server.close();
        }
        synchronized (dialogs) {
            // Exactly one dialog, the warning, whose labels hold this text.
            assertEquals(1, dialogs.size());
            assertTrue(dialogs.get(0).contains("might be running on the machine"));
        }
    }

    /**
     * The same previous release serves as the installed patch version, so one call gives both
     * gates' verdicts joined by a bar.
     */
    String upgradeMessage(String product, String previous) throws Exception {
        InstallerStart host = host(false, tmp.newFolder(), "", new ByteArrayOutputStream());
        host.install(sequence("set E_PRODUCT_VERSION=" + product, "set E_PREV_PROD_VERSION=" + previous,
            "set E_PATCH_VERSION=" + previous, "action net.syralia.ia.CheckUpgradeVersionCustomAction",
            "action net.syralia.ia.CheckPatchVersionCustomAction"));
        return host.variables.get("E_UPGRADE_MSG") + "|" + host.variables.get("E_PATCH_MSG");
    }

    @Test
    public void versionGatesRefuseDowngradesAndOldPatches() throws Exception {
        // 5.0.0 over 4.2.7 passes the upgrade gate while the patch gate refuses 4.2.7; 4.2.0 over
        // 5.0.0 is refused as a downgrade; 5.0.2 against 5.0.3 counts as already installed; 5.0.12
        // against 5.0.3 passes both, so the third part is not compared as text.
        assertTrue(upgradeMessage("5.0.0", "4.2.7").startsWith("OK|Patch 4.2.7 cannot be installed"));
        assertTrue(upgradeMessage("4.2.0", "5.0.0").startsWith("Cannot upgrade release 5.0.0 to a lower release"));
        assertTrue(upgradeMessage("5.0.3", "5.0.2").endsWith("|This patch (or a patch that includes these changes) has already been installed."));
        assertEquals("OK|OK", upgradeMessage("5.0.3", "5.0.12"));
    }

    /**
     * Holds the variables of the latest licensePanel call, so tests can read what okToContinue
     * set.
     */
    net.syralia.iahost.Variables licenseVars;

    /** The licence panel of an install in the folder dir, over an earlier one of the given release (or none). */
    LicenseInfoCustomPanel licensePanel(File dir, String release) throws Exception {
        // An earlier install is faked by a licence file with a release; without a release no file
        // is written, as on a clean install.
        if (release != null) {
            write(new File(dir, "CWM/prop/license.properties"), "license.release=" + release + "\nlicense.nos=25\nlicense.id=0\n");
        }
        licenseVars = new net.syralia.iahost.Variables();
        licenseVars.set("USER_INSTALL_DIR", dir.getPath());
        licenseVars.set("E_PRODUCT_VERSION", "5.0.0");
        LicenseInfoCustomPanel panel = new LicenseInfoCustomPanel();
        // The panel builds its UI over the proxy of these variables with an empty service map.
        panel.setupUI(new CustomCodePanelProxy(licenseVars, new java.util.HashMap<Class<?>, Object>()));
        return panel;
    }

    /**
     * The error shown is found as any text area beginning with Error: ; null when none does.
     */
    static String errorShown(LicenseInfoCustomPanel panel) {
        for (JTextArea t : find(panel, JTextArea.class)) if (t.getText().startsWith("Error: ")) return t.getText();
        return null;
    }

    @Test
    public void majorUpgradeNeedsAValidLicenseFileOrTheEvaluation() throws Exception {
        File dir = tmp.newFolder();
        // Release 4.1 under product 5.0.0 is a major upgrade, which asks for a licence choice.
        LicenseInfoCustomPanel panel = licensePanel(dir, "4.1");
        List<JRadioButton> choice = find(panel, JRadioButton.class);
        choice.get(0).doClick(); // locate a new licence file
        assertFalse(panel.okToContinue());
        assertTrue(errorShown(panel).contains("You must select a new license file"));

        // the installed licence itself has no valid signature
        find(panel, JTextField.class).get(0).setText(new File(dir, "CWM/prop/license.properties").getPath());
        assertFalse(panel.okToContinue());
        assertTrue(errorShown(panel), errorShown(panel).contains("invalid") || errorShown(panel).contains("unexpected exception"));

        // The second radio button keeps the evaluation, which okToContinue accepts and records in
        // E_EVAL_LICENSE.
        choice.get(1).doClick(); // keep the 5-device evaluation
        assertTrue(panel.okToContinue());
        assertEquals("true", licenseVars.get("E_EVAL_LICENSE"));

        // a clean install gets the evaluation without asking
        assertTrue(licensePanel(tmp.newFolder(), null).okToContinue());
        assertNull(licenseVars.get("E_LICENSE_FILE"));
    }

    // ---- file plumbing of upgrades and the end of the install -------------------------------

    static void write(File f, String content) throws IOException {
        // Parent folders are made first; ISO-8859-1 matches how Properties reads files.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    public void upgradeCarriesOldSettingsAndUninstallRestoresThem() throws Exception {
        File dir = tmp.newFolder();
        File cwm = new File(dir, "CWM");
        // The old files hold site values; the payload below holds the new release's defaults plus
        // a new key.
        String oldProps = "server.name=old-host\nserver.dbmgr.db=olddb\nserver.dbmgr.port=1433\nserver.jdbc4.path=jdbc:postgresql://dbhost:5432/\n";
        String oldLax = "lax.class.path=lib/old.jar:lib/custom.jar\n";
        write(new File(cwm, "prop/server.properties"), oldProps);
        write(new File(cwm, "bin/server.lax"), oldLax);
        write(new File(cwm, "release.log"), "install\t4.1.0\tMon Jan 01 00:00:00 UTC 2024\n");
        File payload = tmp.newFolder();
        write(new File(payload, "prop/server.properties"), "server.name=localhost\nserver.dbmgr.db=dms\nserver.dbmgr.port=5432\nserver.new=1\nserver.jdbc4.path=jdbc:postgresql:\n");
        write(new File(payload, "bin/server.lax"), "lax.class.path=lib/old.jar:lib/new.jar\n");

        // Both files are backed up under version 4.1.0 before the payload is copied over CWM, then
        // merged from the backups; the release log gets its line last.
        int code = host(false, dir, "", new ByteArrayOutputStream()).install(sequence(
            "set USER_MAGIC_FOLDER_1=$USER_INSTALL_DIR$$/$CWM",
            "set E_PRODUCT_VERSION=5.0.0",
            "set BackFile_Version=4.1.0",
            "set BackFile_Source=$USER_MAGIC_FOLDER_1$$/$prop$/$server.properties",
            "action net.syralia.ia.BackupFile",
            "set BackFile_Source=$USER_MAGIC_FOLDER_1$$/$bin$/$server.lax",
            "action net.syralia.ia.BackupFile",
            "files " + payload + " $USER_MAGIC_FOLDER_1$",
            "set BackFile_Source=$USER_MAGIC_FOLDER_1$$/$prop$/$server.properties",
            "action net.syralia.ia.UpdatePropertyFileCustomAction",
            "set LaxFile_Source=$USER_MAGIC_FOLDER_1$$/$bin$/$server.lax",
            "set LaxFile_Version=4.1.0",
            "action net.syralia.ia.MergeLaxPropertyCustomAction",
            "action net.syralia.ia.UpdateReleaseLogCustomAction"));
        assertEquals(0, code);
        Properties merged = props(new File(cwm, "prop/server.properties"));
        // Keys in both files keep the old value, and keys only in the new file are kept too.
        assertEquals("old-host", merged.getProperty("server.name"));
        assertEquals("1433", merged.getProperty("server.dbmgr.port"));
        assertEquals("1", merged.getProperty("server.new"));
        assertEquals("jdbc:postgresql://dbhost:5432/", merged.getProperty("server.jdbc4.path"));
        String classPath = props(new File(cwm, "bin/server.lax")).getProperty("lax.class.path");
        // The merged class path keeps the old custom.jar and gains new.jar, with no doubled
        // separator.
        assertTrue(classPath, classPath.contains("custom.jar") && classPath.contains("new.jar") && !classPath.contains("//"));
        // The old install line plus the one just added.
        assertEquals(2, text(new File(cwm, "release.log")).split("\n").length);

        // Uninstall puts both backups back byte for byte and the release log back to its single
        // line.
        assertEquals(0, InstallerStart.uninstall(dir, new PrintStream(new ByteArrayOutputStream())));
        assertEquals(oldProps, text(new File(cwm, "prop/server.properties")));
        assertEquals(oldLax, text(new File(cwm, "bin/server.lax")));
        assertTrue(text(new File(cwm, "release.log")).startsWith("install\t4.1.0\t"));
        assertEquals(1, text(new File(cwm, "release.log")).split("\n").length);
        // Only prop, bin and release.log remain, and prop holds just server.properties, so the
        // backup copies are gone.
        assertEquals(3, cwm.list().length);
        assertEquals(1, new File(cwm, "prop").list().length);
    }

    // Uninstall runs on a new action with no InstallerProxy: a missing backup is reported as a
    // nonfatal error, not a NullPointerException.
    @Test
    public void backupUninstallReportsAMissingBackupAsNonfatal() throws Exception {
        File dir = tmp.newFolder();
        File cwm = new File(dir, "CWM");
        write(new File(cwm, "prop/server.properties"), "a=1\n");
        assertEquals(0, host(false, dir, "", new ByteArrayOutputStream()).install(sequence(
            "set USER_MAGIC_FOLDER_1=$USER_INSTALL_DIR$$/$CWM",
            "set BackFile_Version=4.1.0",
            "set BackFile_Source=$USER_MAGIC_FOLDER_1$$/$prop$/$server.properties",
            "action net.syralia.ia.BackupFile")));
        // The backup sits beside the file as .#name-version; deleting it makes the uninstall find
        // no backup.
        new File(cwm, "prop/.#server.properties-4.1.0").delete();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Uninstall reports 1 and names the nonfatal error in its output.
        assertEquals(1, InstallerStart.uninstall(dir, new PrintStream(out, true)));
        assertTrue(out.toString(), out.toString().contains("NonfatalInstallException"));
    }

    @Test
    public void updateJarReplacesOneEntryAndKeepsTheManifest() throws Exception {
        // A jar with a manifest and two entries whose content is the word old plus the entry name.
        File jar = tmp.newFile("a.jar");
        Manifest mf = new Manifest();
        mf.getMainAttributes().putValue("Manifest-Version", "1.0");
        mf.getMainAttributes().putValue("Main-Class", "a.Main");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), mf)) {
            for (String name : new String[] { "conf/trust.jks", "a/Main.class" }) {
                out.putNextEntry(new JarEntry(name));
                out.write(("old " + name).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        File update = tmp.newFile("trust.jks");
        write(update, "new store");
        // The arguments are the jar, the replacement file and the entry it replaces.
        UpdateJarCustomAction.main(new String[] { jar.getPath(), update.getPath(), "conf/trust.jks" });
        try (JarFile updated = new JarFile(jar)) {
            assertEquals("new store", new String(readAll(updated, "conf/trust.jks"), StandardCharsets.ISO_8859_1));
            assertEquals("old a/Main.class", new String(readAll(updated, "a/Main.class"), StandardCharsets.ISO_8859_1));
        }
        try (JarInputStream in = new JarInputStream(new FileInputStream(jar))) {
            assertNotNull(in.getManifest());
            assertEquals("a.Main", in.getManifest().getMainAttributes().getValue("Main-Class"));
        }
    }

    /**
     * Reads one entry to its end through the jar's entry stream.
     */
    static byte[] readAll(JarFile jar, String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        java.io.InputStream in = jar.getInputStream(jar.getEntry(name));
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    @Test
    public void installWaitsForTheServerPort() throws Exception {
        ServerSocket server = null;
        try {
            // A listener is opened on the port if it is free, so the action finds the server
            // started.
            server = new ServerSocket(3197);
        } catch (IOException inUse) {
            // a server listens there already
        }
        try {
            InstallerStart host = host(false, tmp.newFolder(), "", new ByteArrayOutputStream());
            host.install(sequence("action net.syralia.ia.InstallWaitServerStartCustomAction"));
            assertEquals("true", host.variables.get("E_SERVER_STARTED"));
        } finally {
            // Closed only if this test opened it; a listener already there is left alone.
            if (server != null) server.close();
        }
    }
}
