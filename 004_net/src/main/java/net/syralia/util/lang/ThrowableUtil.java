package net.syralia.util.lang;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * This class provides a single function, for convenience.
 */

public class ThrowableUtil {
	private ThrowableUtil() {}

	/**
	 * Returns the contents of the stack trace for this Throwable.
	 * Removes the trailing newline to make log output easier to format.
	 */
	public static String getStackTrace(final Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);

		// printStackTrace writes into the StringWriter, so the trace ends up in memory.
		t.printStackTrace(pw);

		//Flush and close the PrintWriter just so we don't leave an open resource lying around
		pw.close();

		try {
			sw.close();
		}

		catch (IOException e) {
			sw.write("\n(Warning: couldn't close StringWriter while getting stack trace.)\n");
		}

		//Return the String, sans the trailing newline
		String str = sw.toString();
		// Removes exactly one trailing character, which is the final newline printed by
		// printStackTrace.
		return str.substring(0, str.length() - 1);
	}
}
