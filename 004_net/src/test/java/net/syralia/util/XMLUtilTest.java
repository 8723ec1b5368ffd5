package net.syralia.util;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * XMLUtil's main maps its sample document through the input style sheet (name to string) and back
 * through the output style sheet (string to name).
 */
public class XMLUtilTest {

    @Test
    public void mapsTheSampleBothWays() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            XMLUtil.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String s = buf.toString();
        // The output is cut at the markers MapInputTest, MapOutputTest and Done String, so each
        // check sees only its own part. A missing marker gives indexOf -1 and substring throws.
        String in = s.substring(s.indexOf("MapInputTest"), s.indexOf("MapOutputTest"));
        String back = s.substring(s.indexOf("MapOutputTest"), s.indexOf("Done String"));
        assertTrue(in, in.contains("<string>XML test</string>"));
        assertTrue(back, back.contains("<test><name>XML test</name></test>"));
    }
}
