// Stand-in for the host's firmware plug-in (net.syralia.fw), which is not part of this project:
// only the members the plug-ins call.
package net.syralia.fw.application;

import java.util.StringTokenizer;

/** Firmware versions as text a.b.c.d and as an int of four octets, a the most significant. */
public class VersionHelper {
	public static int parseVersion(String version) {
		StringTokenizer t = new StringTokenizer(version, ".");
		if (t.countTokens() != 4)
			throw new NumberFormatException("Version " + version + " is not a.b.c.d");
		int v = 0;
		while (t.hasMoreTokens()) {
			int octet = Integer.parseInt(t.nextToken());
			if (octet < 0 || octet > 255)
				throw new NumberFormatException("Version " + version + " has an octet out of range");
			v = (v << 8) | octet;
		}
		return v;
	}

	public static String formatVersion(int version) {
		return ((version >>> 24) & 0xFF) + "." + ((version >>> 16) & 0xFF) + "." + ((version >>> 8) & 0xFF) + "." + (version & 0xFF);
	}
}
