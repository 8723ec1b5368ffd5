package net.syralia.ia;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Reads and removes Windows registry keys through the system's reg command. Where there is no
 * registry (any system other than Windows) no key exists and no value is found.
 */
public class SimpleRegistryManagerPlus
{
	private static final boolean WINDOWS = System.getProperty("os.name").startsWith("Windows");

	public SimpleRegistryManagerPlus(Object proxy)
	{
	}

	public boolean exists(String key)
	{
		// A key exists when reg query exits with 0.
		return WINDOWS && reg(new String[] {"reg", "query", key}, null) != null;
	}

	public boolean deleteRegistryKey(String key)
	{
		return WINDOWS && reg(new String[] {"reg", "delete", key, "/f"}, null) != null;
	}

	public Object getRegistryKeyValue(String key, String valueName)
	{
		return WINDOWS ? reg(new String[] {"reg", "query", key, "/v", valueName}, valueName) : null;
	}

	/** Runs reg; returns null when it fails, else the data of the named value ("" if none is named). */
	private static String reg(String[] cmd, String valueName)
	{
		try {
			Process p = Runtime.getRuntime().exec(cmd);
			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String value = "";
			for (String line; (line = in.readLine()) != null; ) {
				// A line splits at runs of four whitespace characters into name, type and data;
				// the limit of 3 keeps such runs inside the data.
				String[] f = line.trim().split("\\s{4}", 3);
				// The name match ignores case; when several lines match, the last one wins.
				if (valueName != null && f.length == 3 && f[0].equalsIgnoreCase(valueName))
					value = f[2];
			}
			// Only exit code 0 counts; any other code or exception gives null.
			return p.waitFor() == 0 ? value : null;
		} catch (Exception e) {
			return null;
		}
	}
}
