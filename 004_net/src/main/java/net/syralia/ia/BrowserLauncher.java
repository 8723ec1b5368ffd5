package net.syralia.ia;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/**
 * Opens a URL in the user's default web browser.
 */
public class BrowserLauncher
{
	/**
	 * Tries the desktop browse action first; when it is unsupported or throws, runs the platform's
	 * own opener instead. Only that fallback's IOException reaches the caller.
	 */
	public static void openURL(String url) throws IOException
	{
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
		} catch (Exception e) {
			// fall back to the system's own launcher below
		}
		String os = System.getProperty("os.name");
		String[] cmd;
		if (os.startsWith("Windows"))
			cmd = new String[] {"rundll32", "url.dll,FileProtocolHandler", url};
		else if (os.startsWith("Mac"))
			cmd = new String[] {"open", url};
		else
			cmd = new String[] {"xdg-open", url};
		// The opener is started and not waited for; its exit code is ignored.
		Runtime.getRuntime().exec(cmd);
	}
}
