package net.syralia.util.log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**  Returns the current call stack as a string, without the exception line.
 */

public class StackTrace {


    /**
     * The throw is used only to capture the current stack; the exception never leaves this method.
     */
    public static String get() {
        try {
            throw new RuntimeException();
        }
        catch (RuntimeException e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            return cleanup(sw.toString());
        }
    }


    public static String get(String title) {
        try {
            throw new RuntimeException();
        }
        catch (RuntimeException e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            return title + "\n" + cleanup(sw.toString());
        }
    }


    // drops the first two lines: the exception itself and the get() frame
    private static String cleanup(String st) {
        // If the trace has fewer than two line breaks, ind2 is -1 and the whole string is
        // returned.
        int ind = st.indexOf('\n');
        int ind2 = st.indexOf('\n', ind + 1);
        st = st.substring(ind2 + 1);
        return st;
    }
}
