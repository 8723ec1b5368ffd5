package net.syralia.util.loader;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filters all files that are jar files (end with .jar)
 */
public class JarFilter implements FilenameFilter
{
	public JarFilter()
	{
	}
	/**
	 * Only the name is checked and the match is case-sensitive, so "X.JAR" is rejected and a
	 * directory ending in .jar is accepted.
	 */
	public boolean accept(File dir, String name)
	{
		return name.endsWith(".jar");
	}
}
