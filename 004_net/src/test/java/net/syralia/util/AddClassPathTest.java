/*
 * Runs AddClassPath.main on a .lax file in a temporary folder, with its console output captured.
 * It then reads lax.class.path back as Properties to check where the given jar ended up.
 */
package net.syralia.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * AddClassPath's main puts a class path in front of lax.class.path in a .lax file, once.
 */
public class AddClassPathTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String run(File lax, String cp) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // main prints to System.out, so its output goes to a buffer to keep the test quiet; the
        // finally restores the real stream even when main throws.
        System.setOut(new PrintStream(buf, true));
        try {
            AddClassPath.main(new String[] {lax.getPath(), cp});
        } finally {
            System.setOut(out);
        }
        Properties p = new Properties();
        FileInputStream in = new FileInputStream(lax);
        p.load(in);
        in.close();
        return p.getProperty("lax.class.path");
    }

    @Test
    public void prependsTheClassPath() throws Exception {
        File lax = tmp.newFile("server.lax");
        Files.write(lax.toPath(), "lax.main.class=Main\nlax.class.path=a.jar;b.jar\n".getBytes());
        assertEquals("c.jar;a.jar;b.jar", run(lax, "c.jar"));
    }

    @Test
    public void aClassPathAlreadyThereIsNotAddedAgain() throws Exception {
        File lax = tmp.newFile("server.lax");
        Files.write(lax.toPath(), "lax.class.path=a.jar;b.jar\n".getBytes());
        // b.jar is already present in a.jar;b.jar, so the value stays as it was even though b.jar
        // is not at the front.
        assertEquals("a.jar;b.jar", run(lax, "b.jar"));
    }
}
