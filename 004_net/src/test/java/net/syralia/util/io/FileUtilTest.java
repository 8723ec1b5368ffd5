/*
 * Runs FileUtil's main and its property-file editors against files in a JUnit temporary folder,
 * checking the exact bytes each one writes.
 */
package net.syralia.util.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import net.syralia.util.log.Log;
import net.syralia.util.log.TextLogDestination;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FileUtil's main logs the squeezed sample string, then trims its fixed autoreg.properties path to
 * the marked block (absent here, so it logs false); the trimming itself is run on a file of ours.
 */
public class FileUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainLogsItsResults() throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Log lines go to a buffer under the name "fileutil", which the finally block removes.
        Log.getInstance().addLogDestination("fileutil", null, new TextLogDestination(new PrintStream(buf, true)));
        PrintStream err = System.err;
        // System.err is swapped during main and restored in finally, so the printed stack trace
        // stays out of the build output.
        System.setErr(new PrintStream(new ByteArrayOutputStream(), true));   // its stack trace
        try {
            FileUtil.main(new String[0]);
        } finally {
            System.setErr(err);
            Log.getInstance().removeLogDestination("fileutil");
        }
        String s = buf.toString();
        assertTrue(s, s.contains("result string:a boy is here:"));
    }

    @Test
    public void retainMarkedTextKeepsOnlyTheMarkedBlock() throws Exception {
        File f = tmp.newFile("autoreg.properties");
        Files.write(f.toPath(), ("a=1\n# Begin common properties\nb=2\nc=3\n# End common properties\nd=4\n").getBytes());
        assertTrue(FileUtil.retainMarkedText(f.getPath(), "Begin common properties", "End common properties"));
        // Lines outside the markers are dropped, while the marker lines themselves are kept. Every
        // kept line is written back with \r\n, although the input used \n.
        assertEquals("# Begin common properties\r\nb=2\r\nc=3\r\n# End common properties\r\n",
            new String(Files.readAllBytes(f.toPath())));

        // without its end marker the file stays as it was
        Files.write(f.toPath(), "a=1\n# Begin common properties\nb=2\n".getBytes());
        assertFalse(FileUtil.retainMarkedText(f.getPath(), "Begin common properties", "End common properties"));
        // When false is returned the file is left byte for byte as it was.
        assertEquals("a=1\n# Begin common properties\nb=2\n", new String(Files.readAllBytes(f.toPath())));
    }

    @Test
    public void changePropertyValueSetsAKeyWrittenInAnotherCase() throws Exception {
        File f = tmp.newFile("server.properties");
        Files.write(f.toPath(), "Server.Name=old\n".getBytes());
        assertTrue(FileUtil.changePropertyValue(f.getPath(), "server.name", "new"));
        // The key is found regardless of case, and its original spelling Server.Name is kept. Only
        // the value is replaced, and the line gets a \r\n ending.
        assertEquals("Server.Name=new\r\n", new String(Files.readAllBytes(f.toPath())));
    }
}
