package net.syralia.util.loader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import net.syralia.util.log.Log;

/**
 * Singleton class used to load/access plugins. The single instance is accessed
 * via getInstance(). Plugins are expected to reside in a folder in the 'base'
 * dir (ie. the folder above the application's base if the application was
 * properly structured) called "plugins" (case sensitive). The name of the
 * plugin folder can be overridden using setDirectory(). The underlying
 * PluginLoader can also be accessed directly if this is desired.
 * <p>
 * After instantiation is performed, jars can be added using addJarFile() and
 * specifying a jar's location relative to the plugins dir. Similarly, jars can
 * be removed using removeJarFile().
 * <p>
 * Classes can be retrieved by passing the fully qualified class name to
 * getClass(). If such a class exists, it will be returned, otherwise null
 * will be. The same interface for getting methods exists and instantiation of
 * objects can be effected using the getInstance(Class) method. This
 * may be done as follows:
 * <p>
 * Class c = pluginFinder.getClass("somePkg.SomeClass");<br>
 * Object obj = null;
 * if (c != null)<br>
 * {<br>
 * &nbsp;&nbsp;obj = pluginFinder.getInstance(c);<br>
 * }<br>
 *
 * <p>
 * Calling a method that returns a String on this object may look like the
 * following:
 * <p>
 * Class[] params = new Class[0];<br>
 * Method m = pluginFinder.getMethod(c, "someMethod", params);<br>
 * Object[] args = new Object[0];<br>
 * Object ret = null;<br>
 * try<br>
 * {<br>
 * &nbsp;&nbsp;ret = pluginFinder.invoke(m, obj, args);<br>
 * }<br>
 * catch (...)<br>
 * {<br>
 * }<br>
 * <p>
 * Because these objects are abstract (they can be types of any class) a cast is
 * then required for the object to be used properly. This example could look
 * like the following:<br>
 * String answer = ""; if (ret != null)<br>
 * {<br>
 * &nbsp;&nbsp;answer = (String)ret;<br>
 * }<br>
 *
 *
 * @see #getInstance()
 *
 */
public class PluginFinder {
	public static final String PLUGINS_DIR_NAME = "plugins";
	/**
	 * The instance is built eagerly when the class is loaded, so the null check in getInstance()
	 * never creates a second one here.
	 */
	private static PluginFinder instance = new PluginFinder();
	private PluginLoader loader;
	private File directory;

	private PluginFinder() {
		loader = new PluginLoader();
		File dir = null;
		String def = "";
		String userDir = System.getProperty("user.dir");
		// Without user.dir the path becomes the bare relative name "plugins".
		if (userDir == null) {
			def = "";
		} else {
			dir = new File(userDir);
			// getParent() returns null for a root directory, so the root itself is used then.
			def = dir.getParent();
			if (def == null) {
				def = dir.getPath();
			}
		}
		if (!def.endsWith(File.separator)) {
			def += File.separator;
		}
		def += PLUGINS_DIR_NAME;
		directory = new File(def);
	}

	/**
	 * Fetches the singleton instance of this class, creating it if necessary.
	 */
	public static PluginFinder getInstance() {
		if (instance == null) {
			instance = new PluginFinder();
		}
		return (instance);
	}

	/**
	 * Returns a reference to the underlying PluginLoader.
	 */
	public PluginLoader getLoader() {
		return loader;
	}

	/**
	 * Returns a List containing all the classes in the given jar file.
	 *
	 * @see PluginLoader#getNamesFromJarFile
	 */
	public List getNamesFromJarFile(String jarFile) {
		return loader.getNamesFromJarFile(jarFile);
	}

	/**
	 * Returns the Class object for the given classname. If such a class doesnt
	 * exist, it returns null.
	 */
	public Class getClass(String name) {
		Class c = null;
		// Any failure, including a missing class, is turned into a null result; the cause is not
		// logged.
		try {
			c = loader.loadClass(name);
		} catch (Exception e) {

		}
		return (c);
	}

	/**
	 * Returns the Method object for a given method signature. If no such method
	 * exists, null is returned. This method accepts (and expects to find) the
	 * same types of objects (classes) as specified in "args".
	 */
	public Method getMethod(Class c, String name, Class[] args) {
		Method m = null;
		try {
			m = c.getMethod(name, args);
		} catch (Exception e) {
		}
		return (m);
	}

	/**
	 * Creates a new instance of the given class and returns it, null if the
	 * class's newInstance() failed.
	 */
	public Object getInstance(Class c) {
		Object obj = null;
		try {
			// This needs a public no-argument constructor; any failure is logged and gives null.
			obj = c.newInstance();
		} catch (Exception e) {
			print("Exception: " + e);
			print(" while executing getInstance() on: " + c.getName());
		}
		return (obj);
	}

	/**
	 * Calls the given method with the given arguments on the given object. An
	 * exception is thrown if the method invocation causes an exception
	 * themselves, otherwise the object returned by the method (possibly null)
	 * is returned.
	 *
	 * @see java.lang.reflect.Method
	 */
	public Object invoke(Method m, Object target, Object[] args) throws Exception {
		// Exceptions thrown by the called method arrive wrapped in InvocationTargetException.
		return m.invoke(target, args);
	}

	/**
	 * Creates a complete pathname given a jar name that is relative to the
	 * default plugins dir or the last value set using setDirectory().
	 */
	private String makeName(String jarFile) {
		// The name is joined to the current directory at call time, so a later setDirectory() call
		// changes which path removeJarFile() builds for the same name.
		StringBuffer sb = new StringBuffer(directory.getPath());
		sb.append(File.separator);
		sb.append(jarFile);
		return new String(sb);
	}

	/**
	 * Adds the given jar file to the list of jars to be searched. The name
	 * given is relative to the last value set using setDirectory().
	 */
	public void addJarFile(String jarFile) {
		loader.addJarFile(makeName(jarFile));
	}

	/**
	 * Removes the given jar file from the list of jars to be searched. The name
	 * given is relative to the last value set using setDirectory().
	 */
	public void removeJarFile(String jarFile) {
		loader.removeJarFile(makeName(jarFile));
	}

	/**
	 * Determines whether a specified class exists and has the specified method.
	 *
	 * @param name
	 *            The fully qualified classname.
	 * @param method
	 *            The name of the method.
	 * @param params
	 *            An array of Class objects corresponding to the parameters used
	 *            by the method.
	 */
	public boolean isValid(String name, String method, Class[] params) {
		boolean valid = false;
		Class c = getClass(name);
		if (c != null) {
			Method m = getMethod(c, method, params);
			if (m != null) {
				valid = true;
			}
		}
		return (valid);
	}

	/**
	 * Determines whether a specified class exists and has the specified method
	 * taking no parameters.
	 *
	 * @param name
	 *            The fully qualified classname.
	 * @param method
	 *            The name of the method.
	 */
	public boolean isValid(String name, String method) {
		return (isValid(name, method, new Class[0]));
	}

	/**
	 * Invokes a method when given a class name, method name, and arguments. If
	 * such a method doesnt exist in the given list of jar files, then null is
	 * returned. Objects are abstract and require casting to be used properly.
	 * This method requires that the parameters match those of the specified
	 * method.
	 * <p>
	 * The following limitations prevent execution of this method:
	 * <ul>
	 * <li>a call to getClass() fails (returning null)
	 * <li>a call to getMethod() fails (returning null)
	 * <li>a call to getInstance() fails (returning null)
	 * <li>a call to invoke() fails (throwing an exception)
	 * </ul>
	 * Possible solutions for all of the above cases, except the invoke()
	 * exception: - ensure method exists/properly spelled correctly - check the
	 * function's signature and ensure correspondence with params
	 *
	 * @param className
	 *            The fully qualified classname.
	 * @param method
	 *            The name of the method.
	 * @param params
	 *            An array of Class objects corresponding to the parameters used
	 *            by the method.
	 * @param args
	 *            An array of Objects that will be used as the arguments to
	 *            invoke().
	 */
	public Object invokeMethod(String className, String method, Class[] params, Object[] args) throws Exception {
		Class c = getClass(className);
		if (c != null) {
			Method m = getMethod(c, method, params);
			if (m != null) {
				Object obj = getInstance(c);
				// The instance is always created, even for a static method; if creating it fails,
				// null is returned and the method is never called.
				if (obj != null) {
					return (invoke(m, obj, args));
				}
			}
		}
		return (null);
	}

	/**
	 * Invokes a method when given a class name and method name. If
	 * such a method doesnt exist in the given list of jar files, then null is
	 * returned. Objects are abstract and require casting to be used properly.
	 * The method must take no parameters.
	 * <p>
	 * The following limitations prevent execution of this method:
	 * <ul>
	 * <li>a call to getClass() fails (returning null)
	 * <li>a call to getMethod() fails (returning null)
	 * <li>a call to getInstance() fails (returning null)
	 * <li>a call to invoke() fails (throwing an exception)
	 * </ul>
	 * Possible solutions for all of the above cases, except the invoke()
	 * exception: - ensure method exists/properly spelled correctly - check the
	 * function's signature
	 *
	 * @param className
	 *            The fully qualified classname.
	 * @param method
	 *            The name of the method.
	 */
	public Object invokeMethod(String className, String method) throws Exception {
		return invokeMethod(className, method, new Class[0], new Object[0]);
	}

	/**
	 * Specifies the 'base' directory to be used when searching for, adding, and
	 * removing plugins.
	 */
	public void setDirectory(File dir) {
		// A null directory is ignored, so the current directory is kept.
		if (dir != null) {
			directory = dir;
		}
	}

	public File getDirectory() {
		return directory;
	}

	/**
	 * Returns list of jars available in the plugin directory.
	 */
	public String[] getJarList() {
		// This returns null when the directory does not exist or cannot be read.
		return directory.list(new JarFilter());
	}

	private static void print(String message) {
		Log.log(null, "PluginFinder: " + message);
	}
}
