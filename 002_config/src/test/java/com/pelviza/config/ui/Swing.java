/*
 * Helpers that work the client's windows from a test thread. edt runs a Callable on the event
 * thread and waits up to TIMEOUT for its value or exception. await polls a Check every 100 ms
 * until it holds or the time passes, and window and message combine the two to wait for a showing
 * window or message box. click finds its button on the event thread but presses it with later, so
 * a modal dialog the press opens does not block the caller. When await times out, its error lists
 * the showing windows and recently logged exceptions.
 */
package com.pelviza.config.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import com.pelviza.config.util.SystemLog;
import com.pelviza.config.util.SystemLogEntry;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives the client's windows the way a user does: finds windows and buttons, clicks, types; all
 * on the event thread, with bounded waits.
 */
class Swing
{
    /**
     * In milliseconds (30 seconds); it bounds both edt's wait and the whole of await's polling.
     */
    static final long TIMEOUT = 30000;

    /**
     * The condition await polls; an exception it throws ends the wait and reaches the caller.
     */
    interface Check
    {
        boolean ok() throws Exception;
    }

    /** Runs the task on the event thread and waits (bounded) for its result. */
    static <T> T edt(final Callable<T> task) throws Exception
    {
        // The references carry the task's result or exception to the waiting thread, and the latch
        // makes the waiting thread read them only after the task has finished.
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicReference<Exception> error = new AtomicReference<Exception>();
        final CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                try
                {
                    result.set(task.call());
                }
                catch (Exception e)
                {
                    error.set(e);
                }
                finally
                {
                    done.countDown();
                }
            }
        });
        // If the wait times out, the task stays queued or running and its result is dropped.
        // Calling edt from the event thread itself would block the queue the task waits in, so it
        // always times out there.
        if (!done.await(TIMEOUT, TimeUnit.MILLISECONDS))
            throw new AssertionError("timed out on the event thread");
        // An exception from the task is rethrown on the calling thread unchanged, so tests see the
        // real failure.
        if (error.get() != null)
            throw error.get();
        return result.get();
    }

    /** Runs the task on the event thread without waiting (it may open a modal dialog). */
    static void later(Runnable task)
    {
        // Returns at once; used where the task may block the event thread in a modal dialog until
        // the dialog closes.
        SwingUtilities.invokeLater(task);
    }

    static void await(String what, Check check) throws Exception
    {
        // The deadline is fixed once; the check runs before any sleep, so a condition already true
        // returns at once, and after the deadline one failed check throws.
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!check.ok())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what + "; showing: " + showing());
            Thread.sleep(100);
        }
    }

    /** The showing windows, with the messages of message boxes. */
    static String showing()
    {
        try
        {
            // Throwable is caught so that a busy event thread yields placeholder text instead of
            // replacing the time-out being reported.
            return edt(showingTask);
        }
        catch (Throwable e)
        {
            return "(event thread busy)";
        }
    }

    private static final Callable<String> showingTask = new Callable<String>()
    {
        public String call()
        {
            return showingNow();
        }
    };

    private static String showingNow()
    {
        StringBuilder sb = new StringBuilder();
        for (Window w : Window.getWindows())
            if (w.isShowing())
            {
                sb.append(" [").append(w.getClass().getSimpleName());
                if (w instanceof JDialog)
                {
                    sb.append(" '").append(((JDialog) w).getTitle()).append("'");
                    // The first JOptionPane found depth-first supplies the message; a dialog
                    // without one is listed by its title only.
                    JOptionPane pane = find((JDialog) w, JOptionPane.class);
                    if (pane != null)
                        sb.append(": ").append(pane.getMessage());
                }
                sb.append("]");
            }
        // the last log entries with an exception, for what went wrong
        List<?> entries = SystemLog.getSystemLogCtlr().getEntries();
        // Only the last 20 entries are scanned: with 50 entries, indices 30 to 49. Entries without
        // exception info are skipped.
        for (int i = Math.max(0, entries.size() - 20); i < entries.size(); i++)
        {
            SystemLogEntry e = (SystemLogEntry) entries.get(i);
            if (e.getExceptionInfo() != null)
                sb.append("\n log: ").append(e.getMsg()).append(": ").append(e.getExceptionInfo().callStack);
        }
        return sb.toString();
    }

    /** Waits for a showing window of the class. */
    static <T extends Window> T window(final Class<T> type) throws Exception
    {
        final AtomicReference<T> found = new AtomicReference<T>();
        await(type.getSimpleName(), new Check()
        {
            public boolean ok() throws Exception
            {
                // Each poll reads the window list on the event thread through edt, and await
                // repeats it every 100 ms.
                found.set(edt(new Callable<T>()
                {
                    public T call()
                    {
                        // The first match in getWindows order wins, so with several showing
                        // windows of the type, which one returns depends on that order.
                        for (Window w : Window.getWindows())
                            if (type.isInstance(w) && w.isShowing())
                                return type.cast(w);
                        return null;
                    }
                }));
                return found.get() != null;
            }
        });
        return found.get();
    }

    /** Waits for a showing message box (JOptionPane) with the title and returns its message. */
    static String message(final String title) throws Exception
    {
        final AtomicReference<JOptionPane> found = new AtomicReference<JOptionPane>();
        await("message " + title, new Check()
        {
            public boolean ok() throws Exception
            {
                found.set(edt(new Callable<JOptionPane>()
                {
                    public JOptionPane call()
                    {
                        // The title must match exactly, and the dialog must hold a JOptionPane, so
                        // other dialogs with the same title are ignored.
                        for (Window w : Window.getWindows())
                            if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())
                                && find((JDialog) w, JOptionPane.class) != null)
                                return find((JDialog) w, JOptionPane.class);
                        return null;
                    }
                }));
                return found.get() != null;
            }
        });
        // The message is read and the dialog disposed in one event-thread step, so a later wait
        // for the same title does not find this box again; String.valueOf turns a null message
        // into "null".
        return edt(new Callable<String>()
        {
            public String call()
            {
                JOptionPane pane = found.get();
                String text = String.valueOf(pane.getMessage());
                SwingUtilities.getWindowAncestor(pane).dispose();
                return text;
            }
        });
    }

    /** Clicks the button of the action key (a ConfigAction) in the container. */
    static void click(final Container c, final String actionKey) throws Exception
    {
        final AbstractButton button = edt(new Callable<AbstractButton>()
        {
            public AbstractButton call()
            {
                return findButton(c, actionKey);
            }
        });
        // A missing button fails at once instead of pressing nothing.
        if (button == null)
            throw new AssertionError("no button " + actionKey);
        // The press goes through later, not edt, because doClick on a button that opens a modal
        // dialog would not return until the dialog closed, and edt would time out.
        later(new Runnable()
        {
            public void run()
            {
                button.doClick();
            }
        });
    }

    static AbstractButton findButton(Container c, String actionKey)
    {
        // Depth-first; the first button whose Action is a ConfigAction with the same actionKey
        // wins, and buttons with other actions are skipped.
        for (Component child : c.getComponents())
        {
            if (child instanceof AbstractButton && ((AbstractButton) child).getAction() instanceof ConfigAction
                && actionKey.equals(((ConfigAction) ((AbstractButton) child).getAction()).actionKey))
                return (AbstractButton) child;
            if (child instanceof Container)
            {
                AbstractButton b = findButton((Container) child, actionKey);
                if (b != null)
                    return b;
            }
        }
        return null;
    }

    static <T> T find(Container c, Class<T> type)
    {
        for (Component child : c.getComponents())
        {
            // A component of the type is returned before its own children are searched, so an
            // outer match wins over one nested inside it.
            if (type.isInstance(child))
                return type.cast(child);
            if (child instanceof Container)
            {
                T t = find((Container) child, type);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    /** Reads a field of the object (a dialog's control). */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception
    {
        // Walks from the runtime class up to Object, so a field in a subclass hides a same-named
        // one higher up; the unchecked cast means a wrong T fails only where the caller uses the
        // value.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            }
            catch (NoSuchFieldException e)
            {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }
}
