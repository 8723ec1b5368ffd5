package com.pelviza.config.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The application's persistent settings, in sections of key/value pairs. They
 * are read from the settings file in the local application directory (see
 * PathLocater), or from the one shipped on the class path until one is saved;
 * keys not set fall back to DefaultConfigSettings. Values are kept as strings:
 * colours "R,G,B[,A]", fonts "family,size,style", dimensions "w,h", points "x,y".
 * In the file a key is written as section/key.
 */
public class ConfigSettings
{
    /** Name of the settings file. */
    public static final String SETTINGS_FILE = "configsettings.properties";

    /**
     * Loaded on first use by getSettings. Every read and write goes through a synchronized method.
     */
    private static Properties settings;
    private static DefaultValueFinder defaults = new DefaultConfigSettings();

    public static synchronized String getProperty(String section, String key, String defaultValue)
    {
        // Lookup order: the settings file, then DefaultConfigSettings, then the caller's
        // defaultValue.
        String value = getSettings().getProperty(section + "/" + key);
        if (value == null)
            value = defaults.getDefaultValue(section, key);
        return (value != null) ? value : defaultValue;
    }

    /**
     * Returns the value of section/key, or else of the fallback section2/key2; null if neither is set.
     */
    public static synchronized String getProperty(String section, String key, String section2, String key2)
    {
        // Each lookup also consults the defaults. A default for section/key therefore wins over a
        // value set for section2/key2.
        String value = getProperty(section, key, null);
        return (value != null) ? value : getProperty(section2, key2, null);
    }

    public static synchronized void setProperty(String section, String key, String value)
    {
        getSettings().setProperty(section + "/" + key, value);
    }

    public static synchronized void removeProperty(String section, String key)
    {
        getSettings().remove(section + "/" + key);
    }

    public static boolean getBoolean(String section, String key)
    {
        // Anything other than "true" in any case, including an unset key, is false.
        return "true".equalsIgnoreCase(getProperty(section, key, null));
    }

    public static boolean getBoolean(String section, String key, String section2, String key2)
    {
        return "true".equalsIgnoreCase(getProperty(section, key, section2, key2));
    }

    public static void setBoolean(String section, String key, boolean value)
    {
        setProperty(section, key, String.valueOf(value));
    }

    /**
     * Returns the integer value, or 0 when the key is not set or not a number.
     */
    public static int getInteger(String section, String key)
    {
        try {
            // The default "0" makes an unset key parse to 0. Surrounding spaces are allowed, so "
            // 12 " gives 12.
            return Integer.parseInt(getProperty(section, key, "0").trim());
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void setInteger(String section, String key, int value)
    {
        setProperty(section, key, String.valueOf(value));
    }

    public static Color getColor(String section, String key)
    {
        return toColor(getProperty(section, key, null));
    }

    public static Color getColor(String section, String key, String section2, String key2)
    {
        return toColor(getProperty(section, key, section2, key2));
    }

    public static Font getFont(String section, String key)
    {
        return toFont(getProperty(section, key, null));
    }

    public static Font getFont(String section, String key, String section2, String key2)
    {
        return toFont(getProperty(section, key, section2, key2));
    }

    public static Dimension getDimension(String section, String key)
    {
        int[] v = toInts(getProperty(section, key, null), 2);
        // Parts beyond the second are ignored: "640,480,1" gives 640x480.
        return (v != null) ? new Dimension(v[0], v[1]) : null;
    }

    public static void setDimension(String section, String key, Dimension d)
    {
        setProperty(section, key, d.width + "," + d.height);
    }

    public static Point getPoint(String section, String key)
    {
        int[] v = toInts(getProperty(section, key, null), 2);
        return (v != null) ? new Point(v[0], v[1]) : null;
    }

    public static void setPoint(String section, String key, Point p)
    {
        setProperty(section, key, p.x + "," + p.y);
    }

    /**
     * Writes the settings to the settings file in the local application directory.
     */
    public static synchronized void save() throws Exception
    {
        File file = new File(PathLocater.getDefaultSaveFileName(SETTINGS_FILE));
        // Creates the directory on the first save. If that fails, the FileOutputStream constructor
        // throws.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            // Every key is written, including those that came from the class path file, because
            // later loads read only the local file.
            getSettings().store(out, "Settings");
        }
        finally {
            out.close();
        }
    }

    private static Properties getSettings()
    {
        if (settings == null) {
            settings = new Properties();
            try {
                File file = new File(PathLocater.getDefaultSaveFileName(SETTINGS_FILE));
                // Once a local file exists, it replaces the class path file entirely.
                InputStream in = file.exists() ? new FileInputStream(file)
                                               : ConfigSettings.class.getClassLoader().getResourceAsStream(SETTINGS_FILE);
                if (in != null) {
                    try {
                        settings.load(in);
                    }
                    finally {
                        in.close();
                    }
                }
            }
            catch (Exception e) {
                // Whatever was read stays. The load is not retried, because settings is no longer
                // null.
                SystemLog.debug("Unable to load the settings file", e);
            }
        }
        return settings;
    }

    private static Color toColor(String value)
    {
        int[] v = toInts(value, 3);
        if (v == null)
            return null;
        // A fourth part is the alpha: "200,100,50" is opaque and "200,100,50,128" is partly
        // transparent. Further parts are ignored. Color rejects values outside 0..255 with an
        // IllegalArgumentException.
        return (v.length > 3) ? new Color(v[0], v[1], v[2], v[3]) : new Color(v[0], v[1], v[2]);
    }

    private static Font toFont(String value)
    {
        if (value == null)
            return null;
        String[] parts = value.split(",");
        // Exactly three parts, so a family name containing a comma cannot be read.
        if (parts.length != 3)
            return null;
        try {
            // Stored as family,size,style, but the Font constructor takes (name, style, size),
            // hence index 2 before 1. "Dialog,12,1" gives 12 point bold Dialog.
            return new Font(parts[0].trim(), Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[1].trim()));
        }
        catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Parses comma separated integers; null when fewer than min or not numbers.
     */
    private static int[] toInts(String value, int min)
    {
        if (value == null)
            return null;
        // split drops trailing empty parts, so "1,2," counts as two parts.
        String[] parts = value.split(",");
        if (parts.length < min)
            return null;
        try {
            int[] v = new int[parts.length];
            for (int i = 0; i < parts.length; i++)
                v[i] = Integer.parseInt(parts[i].trim());
            return v;
        }
        catch (NumberFormatException e) {
            return null;
        }
    }
}
