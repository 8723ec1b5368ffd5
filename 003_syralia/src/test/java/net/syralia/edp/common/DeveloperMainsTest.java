package net.syralia.edp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The two developer programs, run as their own processes since they end with System.exit on
 * failure: TestFS prints the FS message class built for each opcode, TestSecurity exits 0 when
 * every message it checks is right.
 */
public class DeveloperMainsTest {

    private static String run(String mainClass) throws Exception {
        // Same java binary and class path as the test, so the developer classes are found.
        ProcessBuilder pb = new ProcessBuilder(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), mainClass);
        // Error output is merged, so a stack trace shows up in the assertion message.
        pb.redirectErrorStream(true);
        Process p = pb.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] buf = new byte[4096];
        // The output is drained before waiting, since a child blocked on a full pipe would never
        // exit.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        // waitFor returns false if the child is still running after 60 seconds.
        assertTrue(mainClass + " did not end", p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(mainClass + " said:\n" + out, 0, p.exitValue());
        return out.toString();
    }

    @Test
    public void testFsAndTestSecurityRun() throws Exception {
        String fs = run("net.syralia.edp.common.fs.TestFS");
        assertTrue(fs, fs.contains("Opcode = 5 class = class net.syralia.edp.common.fs.FSWriteFileSystemBlockRequest"));
        assertTrue(fs, fs.contains("Offset = 131844"));
        assertTrue(fs, !fs.contains("oops."));
        run("net.syralia.edp.common.TestSecurity");
    }
}
