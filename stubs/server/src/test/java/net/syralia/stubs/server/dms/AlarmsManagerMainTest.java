package net.syralia.stubs.server.dms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * AlarmsManager's main in a JVM of its own. The mail host it names (smtp.mail.example) is resolved
 * through a hosts file (jdk.net.hosts.file) to the SMTP listener on this machine, so nothing
 * outside is reached.
 */
public class AlarmsManagerMainTest
{
    // Job 3: the two print actions and the e-mail action run after a second, then it exits.
    @Test
    public void mainRunsItsActionsAndExits() throws Exception
    {
        SmtpListener smtp = new SmtpListener();
        File hosts = File.createTempFile("hosts", ".txt");
        File out = File.createTempFile("alarms-main", ".txt");
        try
        {
            Files.write(hosts.toPath(), (smtp.getHost() + " smtp.mail.example\n").getBytes("UTF-8"));
            Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                                           "-Djdk.net.hosts.file=" + hosts, "-cp", System.getProperty("java.class.path"),
                                           "com.pelviza.dms.alarms.AlarmsManager")
                .redirectErrorStream(true).redirectOutput(out).start();
            assertTrue("main did not exit", p.waitFor(30, TimeUnit.SECONDS) || kill(p));
            assertEquals(0, p.exitValue());
            String printed = new String(Files.readAllBytes(out.toPath()), "UTF-8");
            assertTrue(printed, printed.contains("Null Alarm 1 for device 0001\nNull Alarm 2 for device 0001"));

            String mail = smtp.take(1000);
            assertNotNull(printed, mail);
            assertTrue(mail, mail.startsWith("MAIL FROM:<alarm-sender@mail.example>"));
            assertTrue(mail, mail.contains("RCPT TO:<recipient-one@mail.example>") && mail.contains("RCPT TO:<recipient-two@mail.example>")
                       && mail.contains("RCPT TO:<copy-recipient@mail.example>"));
            assertTrue(mail, mail.contains("Subject: Device 0001 Disconnected") && mail.contains("X-Priority: 1") && mail.contains("Importance: high"));
        }
        finally
        {
            smtp.close();
            hosts.delete();
            out.delete();
        }
    }

    private static boolean kill(Process p)
    {
        p.destroyForcibly();
        return false;
    }
}
