/*
 * Runs the client program in its own JVM and plays a user against it, for ClientProgramTest to
 * read from standard output. The main thread runs DeviceManagementApplication.main, and a second
 * thread works the login dialog and then the main window. That thread logs in with a wrong
 * password, then with the right one, waits for the devices to be listed, and clicks File > Exit.
 * It prints REFUSED, LOGIN STILL OPEN and WINDOW lines, which the test matches word for word.
 */
package com.pelviza.config.ui;

import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The client program as a user runs it, in its own JVM for ClientProgramTest: main() with a user
 * at the keyboard who first gives a wrong password, then the right one, looks at the main window
 * and leaves with File > Exit. Arguments: user, wrong password, password. Prints what it sees.
 */
public class ClientProgramRun
{
    public static void main(final String[] args) throws Exception
    {
        // The user thread is started before the program's main, so it is already running when the
        // login dialog comes up.
        Thread user = new Thread("user")
        {
            public void run()
            {
                try
                {
                    final LoginDialog login = Swing.window(LoginDialog.class);
                    // The first attempt uses args[1], the wrong password, so the server should
                    // refuse it.
                    logIn(login, args[0], args[1]);
                    // Newlines become spaces so the message prints on one line. A message "The
                    // login failed.\nUser not authenticated." prints as "The login failed. User
                    // not authenticated.", which is the text the test looks for.
                    System.out.println("REFUSED " + Swing.message("Log In").replace('\n', ' '));
                    System.out.println("LOGIN STILL OPEN " + login.isShowing());
                    // The second attempt reuses the same dialog with args[2], which should open
                    // the main window.
                    logIn(login, args[0], args[2]);
                    final DeviceManagementWindow window = Swing.window(DeviceManagementWindow.class);
                    Swing.await("devices shown", new Swing.Check()
                    {
                        public boolean ok() throws Exception
                        {
                            // The window counts as ready only once the test server's device A is
                            // in its device list.
                            return window.getDeviceTable().getDeviceList().find(TestServer.DEVICE_A) != null;
                        }
                    });
                    System.out.println("WINDOW " + window.getTitle());
                    // File > Exit
                    Swing.edt(new Callable<Object>()
                    {
                        public Object call()
                        {
                            JMenuItem exit = null;
                            // This scans only the first menu. Every JMenuItem in it must carry a
                            // ConfigAction, or the cast throws. If no item has the key "Exit",
                            // exit stays null and doClick below throws, which ends in exit code 2.
                            for (java.awt.Component item : window.getJMenuBar().getMenu(0).getMenuComponents())
                                if (item instanceof JMenuItem && "Exit".equals(((ConfigAction) ((AbstractButton) item).getAction()).actionKey))
                                    exit = (JMenuItem) item;
                            // Clicking Exit is what ends the program; the test expects exit code 0
                            // and a saved settings file.
                            exit.doClick();
                            return null;
                        }
                    });
                }
                catch (Throwable e)
                {
                    // The stack trace goes to standard output because that is the only stream the
                    // test captures. Exit code 2 then fails the test's exit-value check, with the
                    // trace shown in its message.
                    e.printStackTrace(System.out);
                    System.exit(2);
                }
            }
        };
        // As a daemon, this thread cannot keep the JVM alive once the program has exited.
        user.setDaemon(true);
        user.start();
        DeviceManagementApplication.main(new String[0]);
    }

    static void logIn(final LoginDialog login, final String name, final String password) throws Exception
    {
        Swing.edt(new Callable<Object>()
        {
            public Object call() throws Exception
            {
                ((JTextField) Swing.field(login, "userName")).setText(name);
                ((JPasswordField) Swing.field(login, "password")).setText(password);
                return null;
            }
        });
        // The click comes only after Swing.edt has returned, so both fields are filled before
        // Login is pressed.
        Swing.click(login, "Login");
    }
}
