package net.syralia.util.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * TestLog's main writes its four messages to standard output through both the text and the XML
 * log destination.
 */
public class TestLogTest {

    /**
     * MULTILINE makes ^ and $ match at each line, so the regex counts lines of the output.
     */
    private static int count(String regex, String text) {
        Matcher m = Pattern.compile(regex, Pattern.MULTILINE).matcher(text);
        int n = 0;
        while (m.find()) n++;
        return n;
    }

    @Test
    public void writesToTextAndXmlDestinations() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            TestLog.main(new String[0]);
        } finally {
            System.setOut(out);
            // main registers destinations named text and xml; removing them keeps later logging
            // off this buffer.
            Log.getInstance().removeLogDestination("text");
            Log.getInstance().removeLogDestination("xml");
        }
        String s = buf.toString();
        // text: a header line per entry (date, severity d, thread), the message indented below
        assertEquals(4, count("^\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d d main ", s));
        // Each line of the message is indented by five spaces under its header.
        assertTrue(s.contains("\n     short\n     multiline\n     message"));
        // XML: one element per entry
        assertEquals(4, count("^<entry>$", s));
        assertTrue(s.contains("<message>short\nmultiline\nmessage</message>"));
        assertTrue(s.contains("<class>net.syralia.util.log.TestLog</class>"));
    }
}
