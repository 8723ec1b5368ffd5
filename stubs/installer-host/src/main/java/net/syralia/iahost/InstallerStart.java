// Part of the installer-host stand-in: the host's start. It runs a sequence of custom panels, console
// steps and actions against an install folder, and later runs the matching uninstall.
//
//   InstallerStart [-i gui|console] [-DNAME=VALUE]... SEQUENCE_FILE INSTALL_DIR
//   InstallerStart -u INSTALL_DIR
//
// Lines of the sequence file (empty lines and lines starting with '#' are skipped; values are
// substituted first):
//   set NAME=VALUE      sets a variable
//   files SRC DEST      copies the folder (or file) SRC, relative to the sequence file, to DEST
//   panel CLASS         shows a custom panel (GUI mode only)
//   console CLASS       runs a console step (console mode only)
//   action CLASS        runs a custom action; it is uninstalled in reverse order
//   rule CLASS          the next step runs only if the rule holds
//   if NAME=VALUE, if NAME!=VALUE   the next step runs only if the variable is (not) VALUE
// USER_INSTALL_DIR is set to INSTALL_DIR. The uninstall data and the log are kept in
// INSTALL_DIR/Uninstall. Exit code: 0 done, 1 done with errors, 2 cancelled, or the code given to
// abortInstallation.
package net.syralia.iahost;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import com.installshield.wizard.service.security.SecurityService;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomCodeConsoleProxy;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.CustomCodeRule;
import com.zerog.ia.api.pub.CustomCodeRuleProxy;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.GUIAccess;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.InstallerResources;
import com.zerog.ia.api.pub.PreviousRequestException;
import com.zerog.ia.api.pub.UninstallerProxy;

public class InstallerStart {
    public static final String UNINSTALL_DIR = "Uninstall";
    public static final String UNINSTALL_DATA = "uninstall.dat";
    public static final String LOG = "install.log";

    public final Variables variables = new Variables();
    private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
    private final boolean gui;
    private final File installDir;
    private final PrintStream out;
    private final ErrorLog errors;
    private final ByteArrayOutputStream uninstallData = new ByteArrayOutputStream();
    private final DataOutputStream record = new DataOutputStream(uninstallData);
    private Wizard wizard;
    private int failures;

    public InstallerStart(boolean gui, File installDir, BufferedReader in, PrintStream out) {
        this.gui = gui;
        this.installDir = installDir.getAbsoluteFile();
        this.out = out;
        errors = new ErrorLog(new File(new File(this.installDir, UNINSTALL_DIR), LOG));
        variables.set("USER_INSTALL_DIR", this.installDir.getPath());
        variables.set("INSTALLER_UI", gui ? "gui" : "console");
        services.put(CustomError.class, errors);
        services.put(InstallerResources.class, new Resources(variables));
        services.put(SecurityService.class, new AdminCheck());
        services.put(ConsoleUtils.class, new ConsoleIO(in, out));
    }

    public static void main(String[] args) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        int code;
        if (args.length == 2 && args[0].equals("-u")) {
            code = uninstall(new File(args[1]), System.out);
        } else {
            boolean gui = true;
            Map<String, String> preset = new HashMap<String, String>();
            int i = 0;
            for (; i < args.length - 2; i++) {
                if (args[i].equals("-i")) gui = !args[++i].equals("console");
                else if (args[i].startsWith("-D") && args[i].indexOf('=') > 2) {
                    preset.put(args[i].substring(2, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
                } else break;
            }
            if (args.length - i != 2) {
                System.err.println("usage: InstallerStart [-i gui|console] [-DNAME=VALUE]... SEQUENCE_FILE INSTALL_DIR");
                System.err.println("       InstallerStart -u INSTALL_DIR");
                System.exit(64);
            }
            InstallerStart host = new InstallerStart(gui, new File(args[i + 1]), in, System.out);
            for (Map.Entry<String, String> e : preset.entrySet()) host.variables.set(e.getKey(), e.getValue());
            code = host.install(new File(args[i]));
        }
        System.exit(code);
    }

    /** Runs the sequence; returns the exit code. */
    public int install(File sequence) throws IOException {
        List<String> lines = Files.readAllLines(sequence.toPath(), java.nio.charset.StandardCharsets.UTF_8);
        File base = sequence.getAbsoluteFile().getParentFile();
        int code;
        List<Integer> uiSteps = new ArrayList<Integer>();
        try {
            boolean run = true;
            for (int n = 0; n < lines.size(); n++) {
                String line = lines.get(n).trim();
                if (line.length() == 0 || line.startsWith("#")) continue;
                int sp = line.indexOf(' ');
                String verb = sp < 0 ? line : line.substring(0, sp);
                String arg = sp < 0 ? "" : variables.substitute(line.substring(sp + 1).trim());
                if (verb.equals("rule")) {
                    run &= rule(arg);
                } else if (verb.equals("if")) {
                    boolean not = arg.contains("!=");
                    String[] kv = arg.split(not ? "!=" : "=", 2);
                    boolean same = variables.substitute("$" + kv[0].trim() + "$").equals(kv.length > 1 ? kv[1].trim() : "");
                    run &= same != not;
                } else {
                    boolean skip = !run;
                    run = true;
                    if (skip) continue;
                    if (verb.equals("set")) {
                        int eq = arg.indexOf('=');
                        variables.set(arg.substring(0, eq).trim(), arg.substring(eq + 1).trim());
                    } else if (verb.equals("files")) {
                        String[] st = arg.split("\\s+");
                        File src = new File(st[0]).isAbsolute() ? new File(st[0]) : new File(base, st[0]);
                        copyTree(src, new File(st[1]).getAbsoluteFile());
                    } else if (verb.equals("action")) {
                        action(arg);
                    } else if (verb.equals("panel") || verb.equals("console")) {
                        if (gui != verb.equals("panel")) continue;
                        try {
                            if (gui) panel(arg);
                            else console(arg);
                            uiSteps.add(n);
                        } catch (PreviousRequestException e) {
                            // back to the step before the last console step shown; the loop's n++ lands on it
                            int back = uiSteps.isEmpty() ? n : uiSteps.remove(uiSteps.size() - 1);
                            n = back - 1;
                            while (n >= 0 && isGuard(lines.get(n))) n--;
                        }
                    } else {
                        throw new IOException(sequence + ":" + (n + 1) + ": unknown step " + line);
                    }
                }
            }
            code = failures + errors.logged > 0 ? 1 : 0;
            out.println("*** Installation " + (code == 0 ? "complete" : "complete with errors, see " + new File(new File(installDir, UNINSTALL_DIR), LOG)));
        } catch (Abort a) {
            code = a.code;
            out.println("*** Installation ended: " + a.getMessage());
        } catch (Exception e) {
            throw new IOException("installer start failed: " + e, e);
        } finally {
            if (wizard != null) wizard.dispose();
            if (uninstallData.size() > 0) {
                File dir = new File(installDir, UNINSTALL_DIR);
                dir.mkdirs();
                try (FileOutputStream f = new FileOutputStream(new File(dir, UNINSTALL_DATA), true)) {
                    uninstallData.writeTo(f);
                }
            }
        }
        return code;
    }

    private static boolean isGuard(String line) {
        line = line.trim();
        return line.startsWith("rule ") || line.startsWith("if ") || line.length() == 0 || line.startsWith("#");
    }

    private boolean rule(String className) throws Exception {
        new CustomCodeRuleProxy(services);
        boolean holds = ((CustomCodeRule) Class.forName(className).newInstance()).evaluateRule();
        out.println("*** rule " + className + ": " + holds);
        return holds;
    }

    private void action(String className) throws Exception {
        CustomCodeAction action = (CustomCodeAction) Class.forName(className).newInstance();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        out.println("*** " + action.getInstallStatusMessage());
        try {
            action.install(new InstallerProxy(variables, services, new DataOutputStream(data)));
        } catch (FatalInstallException e) {
            throw new Abort(1, className + ": " + e.getMessage());
        } catch (InstallException e) {
            failures++;
            out.println("*** " + className + ": " + e.getMessage());
        } catch (Abort a) {
            throw a;
        } catch (Throwable t) {
            failures++;
            t.printStackTrace(out);
        } finally {
            record.writeUTF("action");
            record.writeUTF(className);
            record.writeInt(data.size());
            data.writeTo(record);
        }
    }

    private void panel(String className) throws Exception {
        final CustomCodePanel panel = (CustomCodePanel) Class.forName(className).newInstance();
        final CustomCodePanelProxy proxy = new CustomCodePanelProxy(variables, services);
        if (wizard == null) {
            wizard = new Wizard(variables.substitute("$PRODUCT_NAME$ Installer").trim());
            services.put(GUIAccess.class, wizard);
        }
        final boolean[] show = new boolean[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                wizard.setNextButtonEnabled(true);
                show[0] = panel.setupUI(proxy);
            }
        });
        if (show[0] && !wizard.show(panel)) throw new Abort(2, "cancelled");
    }

    private void console(String className) throws Exception {
        CustomCodeConsoleAction step = (CustomCodeConsoleAction) Class.forName(className).newInstance();
        new CustomCodeConsoleProxy(variables, services);
        if (!step.setup()) return;
        out.println();
        out.println("===============================================================================");
        out.println(step.getTitle());
        out.println("-------------------------------------------------------------------------------");
        step.executeConsoleAction();
    }

    /** Copies the folder (or file) src to dest, recording what it makes for the uninstall. */
    private void copyTree(File src, File dest) throws IOException {
        if (src != null && src.isFile()) {
            copyTree(null, dest.getParentFile());
            Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            record.writeUTF("file");
            record.writeUTF(dest.getPath());
            return;
        }
        if (!dest.exists()) {
            copyTree(null, dest.getParentFile());
            dest.mkdir();
            record.writeUTF("dir");
            record.writeUTF(dest.getPath());
        }
        if (src == null) return;
        File[] children = src.listFiles();
        if (children == null) throw new IOException("cannot read " + src);
        for (File child : children) {
            File target = new File(dest, child.getName());
            if (child.isDirectory()) {
                copyTree(child, target);
            } else {
                Files.copy(child.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                record.writeUTF("file");
                record.writeUTF(target.getPath());
            }
        }
    }

    /** Undoes an installation in reverse order; returns the exit code. */
    public static int uninstall(File installDir, PrintStream out) throws IOException {
        File dir = new File(installDir.getAbsoluteFile(), UNINSTALL_DIR);
        File data = new File(dir, UNINSTALL_DATA);
        List<Object[]> steps = new ArrayList<Object[]>();
        try (DataInputStream in = new DataInputStream(new FileInputStream(data))) {
            while (true) {
                String kind;
                try {
                    kind = in.readUTF();
                } catch (EOFException end) {
                    break;
                }
                String name = in.readUTF();
                byte[] bytes = new byte[0];
                if (kind.equals("action")) {
                    bytes = new byte[in.readInt()];
                    in.readFully(bytes);
                }
                steps.add(new Object[] { kind, name, bytes });
            }
        }
        Collections.reverse(steps);
        Map<Class<?>, Object> services = Collections.<Class<?>, Object>singletonMap(CustomError.class, new ErrorLog(new File(dir, LOG)));
        int code = 0;
        for (Object[] step : steps) {
            String name = (String) step[1];
            if (step[0].equals("file")) {
                new File(name).delete();
            } else if (step[0].equals("dir")) {
                deleteIfEmpty(new File(name));
            } else {
                try {
                    CustomCodeAction action = (CustomCodeAction) Class.forName(name).newInstance();
                    out.println("*** " + action.getUninstallStatusMessage());
                    action.uninstall(new UninstallerProxy(new DataInputStream(new ByteArrayInputStream((byte[]) step[2])), services));
                } catch (Throwable t) {
                    code = 1;
                    t.printStackTrace(out);
                }
            }
        }
        data.delete();
        new File(dir, LOG).delete();
        deleteIfEmpty(dir);
        deleteIfEmpty(installDir.getAbsoluteFile());
        out.println("*** Uninstall " + (code == 0 ? "complete" : "complete with errors"));
        return code;
    }

    private static void deleteIfEmpty(File dir) {
        String[] left = dir.list();
        if (left != null && left.length == 0) dir.delete();
    }
}
