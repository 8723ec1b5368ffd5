/*
 * Loads property files into the JVM system properties and reads values back from there, trimmed. A
 * file is found as <value of a path property>/prop/<filename>, with embrace.application.home as
 * the default path property; when that property is unset, the filename is used as given. Loading
 * copies only keys the target lacks, so values already set win over file values. The private
 * singleton exists only so the static accessors can forward to instance methods; it also serves as
 * the logging source.
 */
package net.syralia.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import net.syralia.util.log.Log;

/**
 * Utility methods to load properties.
 *
 *
 */
public class KaveriProperties
{
    /**
     * Created eagerly; it is also the object passed to Log.log when numeric parsing fails.
     */
    private static KaveriProperties instance = new KaveriProperties();

    private KaveriProperties() {
    }

    public static void
    loadProperties(String file) throws Exception {
        // Merging into System.getProperties() is what makes the loaded values visible to
        // getProperty and the other accessors.
        loadPropertiesFrom(file, System.getProperties());
    }

    public static void
    loadProperties(String propPath, String file) throws Exception {
        loadPropertiesFrom(propPath, file, System.getProperties());
    }

    public static KaveriProperties
    getInstance() {
        return instance;
    }

    /**
     * Determines if a given property is defined.
     * @param property
     * @return
     */
    public static boolean
    isDefined(String property) {
        return getInstance().isDefinedFor(property);
    }

   /**
    * Determines if the specified property is set to "true"
    * @param property
    * @return
    */
    public static boolean
    isTrue(String property) {
        return getInstance().isTrueFor(property);
    }

    public static String
    getProperty(String property) {
        return getInstance().getPropertyFor(property);
    }

    public static String
    getProperty(String property, String def) {
        return getInstance().getPropertyFor(property,def);
    }

    private
    String
    getPropertyFor(String property) {
        String prop = System.getProperty(property);
        // Surrounding whitespace is removed, so " 8080 " becomes "8080"; an unset property stays
        // null.
        return (prop!=null) ? prop.trim() : prop;
    }


    private
    String
    getPropertyFor(String property,String def) {
        // The trim happens after the default is applied, so a default with spaces is trimmed as
        // well.
        String prop = System.getProperty(property,def);
        return (prop!=null) ? prop.trim() : prop;
    }

    private boolean
    isDefinedFor(String property) {
        if ( property != null ) {
            // Goes through the trimmed lookup, so a property set to an empty string still counts
            // as defined.
            return getProperty(property) != null;
        }
        return false;
    }

    private boolean
    isTrueFor(String property) {
        if ( property != null ) {
            // The comparison is exact and case-sensitive after trimming: " true " counts as true,
            // but "TRUE" does not.
            return "true".equals(getProperty(property));
        }
        return false;
    }

    public static int
    getNumericProperty(String p, int d)
    throws NumberFormatException
    {
        String s = KaveriProperties.getProperty(p);
        // The default applies only when the property is missing; a value such as "abc" is logged
        // and throws instead of falling back to d.
        if ( s == null ) {
            return d;
        }
        try {
            return Integer.parseInt(s);
        }
        catch ( NumberFormatException e ) {

            String msg =
                "Couldn't parse "+p+" property as an integer.";
            Log.log(instance, msg, 4, 2568);
            throw new NumberFormatException(msg);
        }
    }

    public static int
    getNumericProperty(String p)
    throws NumberFormatException
    {
        String s = KaveriProperties.getProperty(p);
        try {
            // A missing property reaches parseInt as null, which throws NumberFormatException, so
            // it is logged and rethrown like a malformed value.
            return Integer.parseInt(s);
        }
        catch ( NumberFormatException e ) {

            String msg =
                "Couldn't parse "+p+" property as an integer.";
            Log.log(instance, msg, 4, 2568);
            throw new NumberFormatException(msg);
        }
    }

    public static void
    loadPropertiesFrom(String filename, Properties target) throws Exception {
        loadPropertiesFrom(getPropertiesFrom(filename), target);
    }

    public static Properties
    getPropertiesFrom(String filename) throws Exception {
        return getPropertiesFrom("embrace.application.home", filename);
    }

    public static void
    loadPropertiesFrom(String propPath, String filename, Properties target)
        throws Exception
    {
        loadPropertiesFrom(getPropertiesFrom(propPath,filename), target);
    }

    public static void
    loadPropertiesFrom(Properties source, Properties target) {
        Enumeration enames = source.propertyNames();
        while ( enames.hasMoreElements() ) {
            String key = (String)enames.nextElement();
            String value = source.getProperty(key);

            // Existing entries in the target are kept: if the target has port=1 and the file has
            // port=2, port stays 1. Only entries held directly in the target are checked, not its
            // defaults.
            if ( target.get(key) == null ) {
                target.put(key, value);
            }
        }
    }

    private static String
    fileNotFoundMessage(String file) {
        String msg =
            "The file '"+file+ "' could not" + " be found.";
        return msg;
    }

    public static Properties
    getPropertiesFrom(String pathProp, String filename)
        throws Exception
    {
        Properties fileProps = new Properties();
        String sep =  System.getProperty("file.separator");
        // pathProp names a system property rather than a path; with home "/opt/app" and filename
        // "server.properties", the file read is "/opt/app/prop/server.properties".
        String home = System.getProperty(pathProp);
        String filePath ;
        if ( home != null ) {
    	    filePath = home+sep+"prop"+sep+filename;
        }else {
            filePath = filename;
        }

        try {
            FileInputStream is = new FileInputStream(filePath);
            fileProps.load(is);
            is.close();
        }
        catch ( FileNotFoundException e ) {
            // Only a missing file is rethrown, with a message naming the resolved path; other I/O
            // errors propagate unchanged.
            throw new FileNotFoundException(fileNotFoundMessage(filePath));
        }

        // Reached only after a successful load.
        Log.log(null, "Loading properties from "+filePath+".");
        return fileProps;
    }

    public static void
    storePropertiesTo(Properties prop, String filename, String header) throws IOException {
        String filePath;
        // Resolves the path like getPropertiesFrom, but always uses embrace.application.home; the
        // FileOutputStream replaces any existing file content.
        if (System.getProperty("embrace.application.home") != null) {
            filePath =  System.getProperty("embrace.application.home") +
            System.getProperty("file.separator") + "prop" +
            System.getProperty("file.separator") + filename;
        }
        else {
            filePath = filename;
        }

        FileOutputStream out = new FileOutputStream(filePath);
        prop.store(out,header);
        out.close();
    }
}
