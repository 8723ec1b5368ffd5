package com.pelviza.config.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.pelviza.config.core.Connectware;
import com.pelviza.config.core.DeviceCommandException;
import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.DeviceType;
import com.pelviza.config.core.KvpNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.syralia.stubs.device.Device;

/**
 * Device stand-ins on the server start (TestServer), the client logged in through its LoginDialog
 * with the main window open, and the means to drive the window's jobs and their modal dialogs on
 * the event thread, with bounded waits.
 */
class AdminClient
{
    /**
     * Bound in milliseconds for each wait.
     */
    static final long WAIT = 30000;

    /**
     * The server start (TestServer's, one a JVM); returns the port devices connect to over MT.
     */
    static int server() throws Exception
    {
        TestServer.start();
        // The MT port is read from the system property devproto.mt.port.
        return Integer.getInteger("devproto.mt.port").intValue();
    }

    /**
     * Starts the client as its main does, logs in with the login dialog and returns the main window.
     */
    static DeviceManagementWindow login() throws Exception
    {
        server();
        // Credentials are set before the client thread starts.
        TestServer.setClientProperties(TestServer.USER, TestServer.PASSWORD);
        Thread main = new Thread("client main")
        {
            public void run()
            {
                DeviceManagementApplication.main(new String[0]);
            }
        };
        // Daemon, so a client main that never returns does not keep the JVM alive.
        main.setDaemon(true);
        main.start();
        // Invoked later on the event thread, so this thread is not blocked by what doLogin shows.
        act(await(LoginDialog.class), "doLogin");
        // The join is bounded. The check below decides whether the window came up.
        main.join(WAIT);
        DeviceManagementWindow window = DeviceManagementApplication.getDeviceManagementWindow();
        assertNotNull("main window", window);
        return window;
    }

    /**
     * A device stand-in registered on the server (as the client's new-device job does) and
     * connected to it over MT; extra settings as key, value pairs.
     */
    static Device device(String id, String... settings) throws Exception
    {
        DeviceList list = new DeviceList();
        list.add(new com.pelviza.config.core.Device(id, new DeviceType("DevSim")));
        try
        {
            // Drops an earlier registration so the add starts fresh. A failure only means the
            // device was not registered.
            Connectware.getConnectware().getDeviceManager().removeDevice(list);
        }
        catch (Exception e)
        {
            // not there yet
        }
        Connectware.getConnectware().getDeviceManager().addDevice(list);
        Properties p = Device.defaults();
        p.setProperty("device.id", id);
        p.setProperty("device.server", "en://127.0.0.1:" + server());
        // Settings come in key, value pairs. An odd trailing key is ignored.
        for (int i = 0; i + 1 < settings.length; i += 2)
            p.setProperty(settings[i], settings[i + 1]);
        Device d = new Device(p);
        d.start();
        // Returns only once the device is connected and the server answers for it.
        online(d);
        return d;
    }

    /**
     * Stops the device stand-ins and takes them off the server.
     */
    static void remove(Device... devices) throws Exception
    {
        DeviceList list = new DeviceList();
        for (int i = 0; i < devices.length; i++)
        {
            devices[i].stop();
            // Only the id is needed to take the device off the server.
            list.add(new com.pelviza.config.core.Device(devices[i].getId().toString()));
        }
        Connectware.getConnectware().getDeviceManager().removeDevice(list);
    }

    /**
     * Waits until the device is connected and the server answers for it.
     */
    static void online(Device d) throws Exception
    {
        if (!d.await("connected", WAIT))
            fail(d.getId() + ": " + d.getEvent());
        settings(d.getId().toString());
    }

    /**
     * Selects the devices in the main window's device table, once the table lists them all.
     */
    static void select(final DeviceManagementWindow window, final String... ids) throws Exception
    {
        long end = System.currentTimeMillis() + WAIT;
        while (true)
        {
            final DeviceList found = new DeviceList();
            // The table is read and the selection set on the event thread. The selection is made
            // only when every id is found, never partially.
            SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    DeviceList all = window.getDeviceTable().getDeviceList();
                    for (int i = 0; i < ids.length; i++)
                        for (int j = 0; all != null && j < all.size(); j++)
                            if (all.get(j).getDeviceID().equalsIgnoreCase(ids[i]))
                                found.add(all.get(j));
                    if (found.size() == ids.length)
                        window.getDeviceTable().setSelectedDeviceList(found);
                }
            });
            if (found.size() == ids.length)
                return;
            if (System.currentTimeMillis() > end)
            {
                StringBuilder listed = new StringBuilder();
                DeviceList all = window.getDeviceTable().getDeviceList();
                for (int j = 0; j < all.size(); j++)
                    listed.append(' ').append(all.get(j).getDeviceID());
                fail("devices not listed in the main window:" + listed);
            }
            // Refreshes so newly added devices reach the table, then polls again after 200 ms.
            Connectware.getConnectware().getDeviceManager().refresh();
            Thread.sleep(200);
        }
    }

    /**
     * The settings of a device, as the client reads them from the server (get latest).
     */
    static KvpNode settings(String id) throws Exception
    {
        long end = System.currentTimeMillis() + WAIT;
        while (true)
        {
            try
            {
                // Argument true asks the server for the latest settings.
                return new com.pelviza.config.core.Device(id).querySettings(true);
            }
            catch (DeviceCommandException e)
            {
                // the server has not seen the device's new connection yet
                if (System.currentTimeMillis() > end)
                    throw e;
                Thread.sleep(200);
            }
        }
    }

    static String setting(String id, String group, String field) throws Exception
    {
        KvpNode all = settings(id);
        KvpNode value = all.getChild(group).getChild(field);
        // A field with no value reads as "".
        return value.getStringValue() == null ? "" : value.getStringValue();
    }

    /**
     * A job of the main window, started on the event thread.
     */
    static class Job
    {
        /**
         * Counted down whether the job returns or throws, so await never runs out its time on a
         * failed job.
         */
        final CountDownLatch done = new CountDownLatch(1);
        volatile Throwable thrown;

        /**
         * Waits until the job has returned; an error dialog shown meanwhile fails the test with
         * its text.
         */
        void await() throws Exception
        {
            // Jobs get twice WAIT, 60 seconds.
            long end = System.currentTimeMillis() + WAIT * 2;
            // Polls every 100 ms, so an error dialog that holds up the job is seen while the job
            // is still open.
            while (!done.await(100, TimeUnit.MILLISECONDS))
            {
                Window error = showing(ErrorDialog.class);
                if (error != null)
                {
                    String text = text(error);
                    // Closed before failing, so the modal dialog is not left to block the tests
                    // that follow.
                    close(error);
                    fail("error dialog: " + text);
                }
                if (System.currentTimeMillis() > end)
                    fail("job still running; showing: " + showing());
            }
            if (thrown != null)
                throw new AssertionError(thrown);
        }
    }

    static Job job(final Runnable r)
    {
        final Job job = new Job();
        // invokeLater rather than invokeAndWait keeps the test thread free to answer modal dialogs
        // the job opens.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                try
                {
                    r.run();
                }
                catch (Throwable t)
                {
                    job.thrown = t;
                }
                // Reached in both cases, since the catch takes every Throwable.
                job.done.countDown();
            }
        });
        return job;
    }

    /**
     * A main-window handler (a public method with string arguments) run as a job.
     */
    static Job job(final Object target, final String method, final String... args)
    {
        return job(new Runnable()
        {
            public void run()
            {
                // Errors arrive wrapped in RuntimeException. await rethrows them as an
                // AssertionError.
                invoke(target, method, args);
            }
        });
    }

    /**
     * Calls a public method of a dialog (a button's action) on the event thread.
     */
    static void act(final Object target, final String method)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                invoke(target, method);
            }
        });
    }

    private static void invoke(Object target, String method, String... args)
    {
        // Only public methods whose parameters are exactly that many Strings are found.
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        try
        {
            target.getClass().getMethod(method, types).invoke(target, (Object[]) args);
        }
        catch (InvocationTargetException e)
        {
            // Unwrapped, so the failure shows the handler's own error rather than the reflection
            // wrapper.
            throw new RuntimeException(e.getCause());
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    static void click(final AbstractButton button) throws Exception
    {
        // Returns after the action. An action that opens a modal dialog blocks until that dialog
        // closes, so such actions belong in a job.
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                button.doClick();
            }
        });
    }

    /**
     * Waits for a showing window of the type.
     */
    static <T extends Window> T await(Class<T> type) throws Exception
    {
        long end = System.currentTimeMillis() + WAIT;
        T w;
        // Polls every 50 ms until WAIT runs out.
        while ((w = showing(type)) == null)
        {
            if (System.currentTimeMillis() > end)
                fail("no " + type.getSimpleName() + " shown");
            Thread.sleep(50);
        }
        return w;
    }

    /**
     * Waits for a showing option pane, answers it with the value and returns its message.
     */
    static String answer(Object value) throws Exception
    {
        long end = System.currentTimeMillis() + WAIT;
        JOptionPane pane;
        while ((pane = optionPane()) == null)
        {
            if (System.currentTimeMillis() > end)
                fail("no message shown");
            Thread.sleep(50);
        }
        // The message is read first, since setting the value ends the pane's dialog.
        String message = String.valueOf(pane.getMessage());
        final JOptionPane p = pane;
        final Object v = value;
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                // Set on the event thread, as Swing components require.
                p.setValue(v);
            }
        });
        return message;
    }

    static JOptionPane optionPane()
    {
        Window[] all = Window.getWindows();
        for (int i = 0; i < all.length; i++)
            if (all[i].isShowing() && optionPane(all[i]) != null)
                return optionPane(all[i]);
        return null;
    }

    private static JOptionPane optionPane(Window w)
    {
        List<JOptionPane> panes = find(w, JOptionPane.class);
        // The first pane in depth-first order.
        return panes.isEmpty() ? null : panes.get(0);
    }

    /** The titles and texts of the windows showing. */
    static String showing()
    {
        StringBuilder sb = new StringBuilder();
        Window[] all = Window.getWindows();
        for (int i = 0; i < all.length; i++)
            if (all[i].isShowing())
            {
                // Window class and label texts, used in failure messages.
                sb.append(all[i].getClass().getSimpleName()).append(" [").append(text(all[i]));
                JOptionPane pane = optionPane(all[i]);
                if (pane != null)
                    sb.append(pane.getMessage());
                sb.append("] ");
            }
        return sb.toString();
    }

    static <T extends Window> T showing(Class<T> type)
    {
        Window[] all = Window.getWindows();
        for (int i = 0; i < all.length; i++)
            if (type.isInstance(all[i]) && all[i].isShowing())
                return type.cast(all[i]);
        return null;
    }

    /**
     * Depth-first through nested containers. The container itself is not checked.
     */
    static <T> List<T> find(Container c, Class<T> type)
    {
        List<T> found = new ArrayList<T>();
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++)
        {
            if (type.isInstance(children[i]))
                found.add(type.cast(children[i]));
            if (children[i] instanceof Container)
                found.addAll(find((Container) children[i], type));
        }
        return found;
    }

    static String text(Container c)
    {
        StringBuilder sb = new StringBuilder();
        for (JLabel l : find(c, JLabel.class))
            sb.append(l.getText()).append(' ');
        return sb.toString();
    }

    static void close(final Window w) throws Exception
    {
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                // Disposed on the event thread, as Swing requires.
                w.dispose();
            }
        });
    }
}
