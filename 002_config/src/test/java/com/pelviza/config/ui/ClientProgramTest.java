/*
 * Starts the test server and launches ClientProgramRun as a separate java process pointed at it.
 * It captures all of that process's output, waits for it to end, and checks the exit code and the
 * printed lines. It then checks the settings file that the program wrote under a home folder set
 * up for this test.
 */
package com.pelviza.config.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelviza.config.util.ConfigSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The program itself (DeviceManagementApplication.main) in its own JVM against the running server:
 * a wrong password is refused with the server's error and the login stays open; the right one
 * opens the main window with the devices; File > Exit saves the settings and ends the program.
 */
public class ClientProgramTest
{
    @Test
    public void logInSeeTheDevicesAndExit() throws Exception
    {
        TestServer.start();
        // The child gets its own user.home, so its settings file is kept apart from the real one.
        File home = new File(System.getProperty("user.home"), "program");
        File settings = new File(home, ".pelviza-config/" + ConfigSettings.SETTINGS_FILE);
        // Deleting the file first means the read at the end proves that this run wrote it.
        settings.delete();

        // The child uses the same java and classpath as the test. SoapHost and SoapPort point it
        // at the test server. Its wrong password is the right one with "not-" in front.
        ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"),
            "-Duser.home=" + home.getPath(),
            "-DSoapHost=127.0.0.1", "-DSoapPort=" + TestServer.webPort(),
            "com.pelviza.config.ui.ClientProgramRun", TestServer.USER, "not-" + TestServer.PASSWORD, TestServer.PASSWORD);
        // Standard error is merged into standard output, so a single reader captures stack traces
        // as well.
        pb.redirectErrorStream(true);
        final Process program = pb.start();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The output is drained on its own thread, so the child cannot block on a full pipe while
        // waitFor runs.
        Thread reader = new Thread()
        {
            public void run()
            {
                try
                {
                    InputStream in = program.getInputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; )
                        out.write(buf, 0, n);
                }
                catch (Exception e)
                {
                    // the program has ended
                }
            }
        };
        reader.start();
        // The child gets 120 seconds to finish; if it has not ended by then, it is killed and the
        // assertion below reports what it printed.
        boolean ended = program.waitFor(120, TimeUnit.SECONDS);
        if (!ended)
            program.destroyForcibly();
        // The join lets the reader collect the last output before the text is checked.
        reader.join(5000);
        String text = out.toString();
        assertTrue("the program is still running:\n" + text, ended);
        assertEquals(text, 0, program.exitValue());
        // The space after "failed." comes from ClientProgramRun replacing the message's newline.
        assertTrue(text, text.contains("REFUSED The login failed. ") && text.contains("User not authenticated."));
        assertTrue(text, text.contains("LOGIN STILL OPEN true"));
        assertTrue(text, text.contains("WINDOW Device Management - 127.0.0.1"));
        // The key DeviceManagementWindow/Size only appears if File > Exit saved the settings
        // before the program ended.
        String saved = new String(Files.readAllBytes(settings.toPath()), "ISO-8859-1");
        assertTrue(saved, saved.contains("DeviceManagementWindow/Size="));
    }
}
