package net.syralia.util.loader;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import net.syralia.util.log.Log;

/**
 * Provides a way to check out the jar files in a given directory for a possible
 * 'plugin' (a thing implementing an interface so that one can do something
 * similar to running a program at runtime). This version is intended for a more
 * 'dynamic' approach than the default class loader provides. A jars can be
 * added, then used, then removed. The class loader is also compatible with
 * systems using packages and subfolders storing other classes: each jar is
 * examined for possible matches (eg. zip/myFile.jar with class
 * zip/ApackagedClass.class in it.)
 */
public class PluginLoader extends ClassLoader
{
	private List jarList;
	private HashMap classes;
	/**
	 * Constructs a PluginLoader with no initial jar files to search.
	 */
	public PluginLoader()
	{
		this(null);
	}
	/**
	 * Constructs a PluginLoader with the initial jar file to search.
	 * 
	 * @param jarFile The initial jar file to search.
	 */
	public PluginLoader(String jarFile)
	{
		super();
		jarList = new ArrayList();
		classes = new HashMap();
		addJarFile(jarFile);
	}
	/**
	 * Add a given jar file to the list which will be checked for the given class. If the
	 * given value is null, the method does nothing; it returns void. The given
	 * jar file is NOT checked for existence or validity (so use at your own
	 * risk).
	 * 
	 * @param jarFile A jar file.
	 */
	public void addJarFile(String jarFile)
	{
		if (jarFile != null)
		{
			jarList.add(jarFile);
		}
	}

	/**
	 * Removes the given jar file from the list which will be checked for the given class. No error
	 * happens if the jar file is requested to be deleted but not currently in
	 * the list.
	 * 
	 * @param jarFile A jar file.
	 */
	public void removeJarFile(String jarFile)
	{
		jarList.remove(jarFile);
	}
	/**
	 * Called by loadClass() when the parent loader cannot find the class;
	 * searches the jar list and caches the defined classes.
	 */
	public synchronized Class findClass(String name) throws ClassNotFoundException
	{
		// Classes defined earlier are returned from this map, since a loader may define each name
		// only once.
		Class result = (Class)classes.get(name);
		if (result != null)
		{
			return (result);
		}
		// The shortcut search runs first; the full search runs only if it finds nothing, so jars
		// with matching names may be read twice.
		byte[] classData = abbreviatedSearch(name); //gets class bits
		if (classData == null)
		{
			classData = getTypeFromBasePath(name);
		}
		if (classData == null)
		{
			throw new ClassNotFoundException();
		}
		// Classes defined here take this loader as their own, so their dependencies are resolved
		// through it as well.
		result = defineClass(name, classData, 0, classData.length);
		if (result == null)
		{
			throw new ClassFormatError();
		}
		classes.put(name, result);
		return (result);
	}

	/**
	 * Does an "abbreviated search" of the jar list. For each jar, only if the jar
	 * name (without path and extension) matches the beginning of the desired class
	 * name is the jar looked into for the class. This avoids cycling through
	 * every jar when there are many of them.
	 * Since class files and jar files are not necessarily named in the same way,
	 * the desired class might be found in any one of the given jars, so a full
	 * search follows if this one fails.
	 */
	private byte[] abbreviatedSearch(String name)
	{
		byte [] b = null;
		String jarName;
		String temp;
		Iterator iter = jarList.iterator();
		while(iter.hasNext())
		{
			// name of the jar
			jarName = (String)iter.next();
			// 'jarName' with no path and no .jar at the end
			temp = jarName.substring(jarName.lastIndexOf(File.separatorChar)+1,jarName.lastIndexOf('.'));
			// The match is on plain prefixes, so a jar named "foo" is also checked for classes
			// such as "foobar.X".
			if (name.startsWith(temp))
			{
				b = getTypeFromBasePath(name, jarName);
			}
			if (b != null)
			{
				break;
			}
		}
		return b;
	}

	/**
	 * Does a 'full search' on all jars, used when the class is not found by the
	 * 'abbreviated search'.
	 */
	private byte[] getTypeFromBasePath(String name)
	{
		byte [] b = null;
		String jarName;
		Iterator iter = jarList.iterator();
		while(iter.hasNext())
		{
			jarName = (String)iter.next();
			b = getTypeFromBasePath(name, jarName);
			if (b != null)
			{
				break;
			}
		}
		return b;
	}

	/**
	 * Actually opens the jar and checks if the given class name is in there
	 */
	private byte[] getTypeFromBasePath(String name, String jarFile)
	{
		String myClass = name.replace('.', '/') + ".class"; //file location
		try
		{
			ZipFile f = new ZipFile(jarFile);
			if (f == null)
			{
				print("can't open jar file: " + jarFile);
				return (null); //should not happen
			}
			ZipEntry entry = f.getEntry(myClass); //get filename based on classname
			if (entry == null)
			{
				f.close();
				return (null);
			}
			// An entry with unknown size (-1) or size 0 is treated as not found.
			int len = (int)entry.getSize();
			if (len > 0)
			{
				byte[] buffer = new byte[len];

				DataInputStream dis = new DataInputStream(f.getInputStream(entry));
				// On a read failure, the stream and the zip file are not closed before the
				// exception is handled.
				dis.readFully(buffer);
				dis.close();
				f.close();
				return (buffer);
			}
			f.close();
		}
		catch (FileNotFoundException e)
		{
			log(e.toString());
		}
		catch (IOException e)
		{
			log("error reading bytes of: " + name);
			e.printStackTrace();
		}
		return (null); //size unknown or empty, or reading failed
	}
	/**
	 * Returns a list of all classes defined in the given jar file. If the file
	 * doesn't exist, an empty list is returned.
	 * 
	 * @param jarFile The jar file to insepct.
	 */
	public List getNamesFromJarFile(String jarFile)
	{
		InputStream in = null;
		List list = new ArrayList();
		try
		{
			in = new FileInputStream(jarFile);
		}
		catch (FileNotFoundException e)
		{
			log("Jar file not found: " + jarFile);
			log(e.getMessage());
			return (list);
		}
		ZipInputStream zip = new ZipInputStream(in);
		ZipEntry entry;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try
		{
			while ((entry = zip.getNextEntry()) != null)
			{
				String name = entry.getName();
				int index = 0;
				// Any entry name containing ".class" is cut there and listed with slashes in place
				// of dots, e.g. "a/b/C.class" becomes "a/b/C".
				if ((index = name.indexOf(".class")) != -1)
				{
					name = name.substring(0, index); //necessary for loading class
					list.add(name);
				}
			}
			zip.close();
		}
		catch (IOException e)
		{
			log("error reading jar file: " + jarFile);
			e.printStackTrace();
		}
		return (list);
	}
	private void log(String message)
	{
		Log.log(this, message, Log.SEV_INFO, 65);
	}
	private void print(String message)
	{
		Log.log(this, "PluginLoader: " + message);
	}
}
