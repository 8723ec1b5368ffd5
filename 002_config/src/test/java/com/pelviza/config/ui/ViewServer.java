package com.pelviza.config.ui;

import com.pelviza.config.core.Connectware;
import com.pelviza.config.core.Device;
import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.DeviceType;
import com.pelviza.config.core.KvpField;
import com.pelviza.config.core.KvpNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * For the configure and information views' tests: the client's test server (TestServer) with the
 * client logged in to it (Connectware, bundles loaded as the program does), device stand-ins whose
 * settings tree holds the views' groups (view-device-settings.xml), and what a user does in the
 * views.
 */
class ViewServer
{
    static final long WAIT = 15000;

    private static ViewServer instance;

    /**
     * The server start of the client's tests (TestServer), and the client logged in to it.
     */
    static synchronized ViewServer get() throws Exception
    {
        // The first call starts everything, in order: server, client settings, application, then
        // login and device-type refresh. Later calls return the same instance.
        if (instance == null) {
            TestServer.start();
            TestServer.setClientProperties(TestServer.USER, TestServer.PASSWORD);
            DeviceManagementApplication.initialize();
            new Connectware(TestServer.USER, TestServer.PASSWORD).getDeviceTypeManager().refresh();
            instance = new ViewServer();
        }
        return instance;
    }

    /**
     * A device on the server, connected through its stand-in; id ends in the given hex digits.
     */
    Device device(String idEnd) throws Exception
    {
        // For example, "B01" gives 00000000-00000000-00409DFF-FF00CB01, distinct from TestServer's
        // C001 and C002.
        String id = "00000000-00000000-00409DFF-FF00C" + idEnd;
        Device device = new Device(id, new DeviceType("ViewSim"));
        DeviceList list = new DeviceList();
        list.add(device);
        Connectware.getConnectware().getDeviceManager().addDevice(list);
        Properties settings = net.syralia.stubs.device.Device.defaults();
        settings.setProperty("device.id", id);
        settings.setProperty("device.type", "ViewSim");
        settings.setProperty("device.server", "en://127.0.0.1:" + TestServer.mtPort());
        // The settings file is a test resource beside this class.
        settings.setProperty("device.settings.file",
                             new File(getClass().getResource("view-device-settings.xml").toURI()).getPath());
        net.syralia.stubs.device.Device standIn = new net.syralia.stubs.device.Device(settings);
        standIn.start();
        if (!standIn.await("connected", WAIT))
            throw new IllegalStateException("device " + id + ": " + standIn.getEvent());
        // the server answers for the device once it has taken the connection
        long end = System.currentTimeMillis() + WAIT;
        // Polls every 200 ms. If the server still does not answer after WAIT, the device is
        // returned anyway, and the tests' own reads fail instead.
        while (!answers(device) && System.currentTimeMillis() < end)
            Thread.sleep(200);
        return device;
    }

    private static boolean answers(Device device)
    {
        try {
            // Any exception, or a settings tree with no groups, counts as not answering yet.
            return !settingsOn(device).getAllGroups().isEmpty();
        }
        catch (Exception notYet) {
            return false;
        }
    }

    /**
     * The value the device stand-in holds now, read through the server.
     */
    static String onDevice(Device device, String group, int index, String field) throws Exception
    {
        KvpField value = settingsOn(device).getField(group, index, field, 1);
        return value == null ? null : value.getStringValue();
    }

    /**
     * The settings the device stand-in holds now, read through the server.
     */
    static KvpNode settingsOn(Device device) throws Exception
    {
        return new Device(device.getDeviceID()).querySettings(true);
    }

    /**
     * Runs the action; a dialog it opens (a message or an error) is closed, and its text
     * returned. Returns null when no dialog opened.
     */
    static String closeDialog(Runnable action) throws Exception
    {
        // Windows open before the action are ignored, so only dialogs the action opens are read.
        final Set before = new HashSet(Arrays.asList(Window.getWindows()));
        final String[] text = new String[1];
        final boolean[] done = new boolean[1];
        // The watcher runs off the event thread because a modal dialog keeps the action from
        // returning. Disposing the dialog lets the action finish. Only the first new dialog's text
        // is kept.
        Thread watcher = new Thread() {
            public void run() {
                while (text[0] == null && !done[0]) {
                    Window[] windows = Window.getWindows();
                    for (int i = 0; i < windows.length && text[0] == null; i++) {
                        Window w = windows[i];
                        // New windows of these classes are not treated as messages.
                        if (w instanceof Dialog && w.isShowing() && !before.contains(w)
                            && !(w instanceof ActionCommandWindow) && !(w instanceof BaseWindow)) {
                            StringBuffer sb = new StringBuffer();
                            text(w, sb);
                            text[0] = sb.toString();
                            SwingUtilities.invokeLater(w::dispose);
                        }
                    }
                    try {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        watcher.setDaemon(true);
        watcher.start();
        try {
            edt(action);
        }
        finally {
            // Set in finally so the watcher stops even when the action throws; join then waits at
            // most about one 100 ms poll.
            done[0] = true;
        }
        watcher.join();
        return text[0];
    }

    private static void text(Component c, StringBuffer sb)
    {
        if (c instanceof JLabel)
            sb.append(((JLabel) c).getText()).append('\n');
        else if (c instanceof JOptionPane)
            sb.append(((JOptionPane) c).getMessage()).append('\n');
        // Option panes and buttons are not descended into, so a message is not read twice and
        // button texts are left out.
        if (c instanceof Container && !(c instanceof JOptionPane) && !(c instanceof AbstractButton)) {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++)
                text(children[i], sb);
        }
    }


    /**
     * Opens every view of the window from its navigation panel, as the menus' entries do, and
     * checks that the view shown is the one named; the home view links the others.
     */
    static void assertEveryViewOpens(BaseWindow window) throws Exception
    {
        // The home view comes first; its content must hold a button for every view except the home
        // view.
        String error = closeDialog(() -> window.showHomeView());
        org.junit.Assert.assertNull(error, error);
        java.util.List actions = window.getViewActions();
        for (int i = 0; i < actions.size(); i++) {
            ConfigAction action = (ConfigAction) actions.get(i);
            if (!action.actionMethodParam.endsWith("HomeView"))
                org.junit.Assert.assertNotNull(action.actionKey,
                    Swing.findButton((Container) window.getCurrentView().getViewContent(), action.actionKey));
        }
        for (int i = 0; i < actions.size(); i++) {
            ConfigAction action = (ConfigAction) actions.get(i);
            // The button is looked up in the whole content pane each time, since each click
            // replaces the shown view.
            error = closeDialog(() -> Swing.findButton(window.getContentPane(), action.actionKey).doClick());
            org.junit.Assert.assertNull(action.actionKey + ": " + error, error);
            // actionMethodParam holds the full class name of the view the action shows.
            org.junit.Assert.assertEquals(action.actionMethodParam, window.getCurrentView().getClass().getName());
        }
    }

    /**
     * The control of the type that follows the label of the UI key in the view's content.
     */
    static <T extends Component> T control(Container content, String labelKey, Class<T> type)
    {
        // Matching uses the bundle's text, so it follows the current locale.
        String label = com.pelviza.config.util.ConfigResource.getUiRbString(labelKey);
        Component[] children = content.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof JLabel && label.equals(((JLabel) children[i]).getText())) {
                // Returns the first component of the type after the label within the same parent.
                for (int j = i + 1; j < children.length; j++)
                    if (type.isInstance(children[j]))
                        return type.cast(children[j]);
            }
            // A button that carries the label's text itself is the control, as with radio buttons.
            if (type.isInstance(children[i]) && children[i] instanceof AbstractButton
                && label.equals(((AbstractButton) children[i]).getText()))
                return type.cast(children[i]);
            if (children[i] instanceof Container) {
                T found = control((Container) children[i], labelKey, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Types the text into the field of the label, as a user does (Enter).
     */
    static void type(Container content, String labelKey, String text)
    {
        JTextField field = control(content, labelKey, JTextField.class);
        field.setText(text);
        // Fires the field's action listeners as Enter would; there is a NullPointerException when
        // no field follows the label.
        field.postActionEvent();
    }

    /**
     * Runs the steps on the event thread, as a user's actions run, and waits for them.
     */
    static void edt(Runnable steps) throws Exception
    {
        // Runs directly on the event thread, because invokeAndWait cannot be called from there.
        if (SwingUtilities.isEventDispatchThread()) {
            steps.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(steps);
        }
        catch (java.lang.reflect.InvocationTargetException e) {
            // Unwraps the step's own failure. Errors such as AssertionError are rethrown as they
            // are.
            if (e.getCause() instanceof Error)
                throw (Error) e.getCause();
            throw (Exception) e.getCause();
        }
    }
}
