package com.pelviza.config.util;

import java.util.Hashtable;
import java.util.Properties;

/**
 * The DefaultConfigSettings class is an implementation of the DefaultValueFinder
 * interface for ConfigSettings. It stores the defaults for ConfigSetting items in a hashtable.
 *
 * @see DefaultValueFinder
 */
public final class DefaultConfigSettings implements DefaultValueFinder
{

    /**
     * Name of property for the GUI resource bundle name.
     */
    public final static String RESOURCE_BUNDLE_NAME = "ResourceBundleName";

    /* A table containing all of the default values. */
    private Hashtable MasterTable;

    /**
     * Creates the DefaultConfigSettings object, initializing the default values
     */
    public DefaultConfigSettings()
    {

        // Developer mode is on whenever the ConfigDeveloper system property is set at all,
        // whatever its value; it turns on debug logging and general debug below.
        boolean developerMode = (System.getProperty("ConfigDeveloper") != null);
        try
        {
            // Each category name maps to its own Properties object. Every value is stored as a
            // string, and callers parse it themselves.
            MasterTable = new Hashtable();
            Properties props = null;

            props = new Properties();
            props.setProperty("AutoRefreshState", "false");
            props.setProperty("AutoRefreshTimeout", "600");
            MasterTable.put("GeneralSettings", props);

            props = new Properties();
            // Width and height as "w,h", here 750 by 600.
            props.setProperty("Size", "750,600");
            props.setProperty("GroupPaneWidth", "150");
            props.setProperty("FilterPaneHeight", "150");
            // Colours are "R,G,B" strings with each part from 0 to 255; "0,0,128" is the shared
            // heading background.
            props.setProperty("GroupTitleForeground", "255,255,255");
            props.setProperty("GroupTitleBackground", "0,0,128");
            props.setProperty("FilterTitleForeground", "255,255,255");
            props.setProperty("FilterTitleBackground", "0,0,128");
            props.setProperty("DeviceTitleForeground", "255,255,255");
            props.setProperty("DeviceTitleBackground", "0,0,128");
            MasterTable.put("DeviceManagementWindow", props);

            props = new Properties();
            props.setProperty("MenuBar", "true");
            props.setProperty("ToolBar", "true");
            props.setProperty("NavHeadingForeground", "255,255,255");
            props.setProperty("NavHeadingBackground", "0,0,128");
            props.setProperty("NavigationWidth", "150");
            props.setProperty("NavigationForeground", "0,0,0");
            props.setProperty("NavigationBackground", "255,255,255");
            props.setProperty("HeadingForeground", "255,255,255");
            props.setProperty("HeadingBackground", "0,0,128");
            props.setProperty("DevicePanelForeground", "0,0,0");
            props.setProperty("DevicePanelBackground", "255,255,255");
            MasterTable.put("CommonWindow", props);

            props = new Properties();
            props.setProperty("ViewPanelForeground", "0,0,0");
            props.setProperty("ViewPanelBackground", "204,204,204");
            props.setProperty("ViewHeadingForeground", "0,0,0");
            props.setProperty("ViewHeadingBackground", "192,192,255");
            MasterTable.put("CommonView", props);

            props = new Properties();
            props.setProperty("HeadingForeground", "255,255,255");
            props.setProperty("HeadingBackground", "0,0,128");
            props.setProperty("SubHeadingForeground", "255,255,255");
            props.setProperty("SubHeadingBackground", "0,0,128");
            MasterTable.put("CommonDialog", props);

            props = new Properties();
            props.setProperty("DevicePanelForeground", "0,0,0");
            props.setProperty("DevicePanelBackground", "255,255,255");
            MasterTable.put("ActionDialog", props);

            props = new Properties();
            // Font as "family,size,style".
            props.setProperty("MessageHeadingFont", "Dialog,16,1");
            props.setProperty("MessageHeadingForeground", "255,255,255");
            props.setProperty("MessageHeadingBackground", "0,0,128");
            props.setProperty("DetailHeadingFont", "Dialog,16,1");
            props.setProperty("DetailHeadingForeground", "255,255,255");
            props.setProperty("DetailHeadingBackground", "0,0,128");
            props.setProperty("WindowLayout", "TOP_AND_BOTTOM");
            props.setProperty("MinimumSeverity", "MSG_LEVEL_INFORMATION");
            MasterTable.put("MessageWindow", props);

            // This category holds the live system properties object itself, so a default lookup in
            // "System" sees any system property set later.
            MasterTable.put("System", System.getProperties());

            props = new Properties();
            props.setProperty("ServicePort", "4449");
            MasterTable.put("ServiceServerOptions", props);

            // This category exists but is empty, so getDefaultCategory returns an empty object
            // rather than null, while getDefaultValue returns null for every key.
            props = new Properties();
            MasterTable.put("ThemeSettings", props);

            props = new Properties();
            props.setProperty("NormalText", "0,0,0");
            props.setProperty("Background", "255,255,255");
            props.setProperty("FontFamily", "Monospaced");
            props.setProperty("FontSize", "12");
            MasterTable.put("Colors", props);

            props = new Properties();
            props.setProperty("LogToFile", "true");
            props.setProperty("ConfigLogFileName", "configlog.txt");
            props.setProperty("LogDebugMsg", developerMode ? "true" : "false");
            MasterTable.put("LogSettings", props);

            props = new Properties();
            props.setProperty("UseMenus", "false");
            MasterTable.put("PropertiesSettings", props);

            props = new Properties();
            props.setProperty("GeneralDebug", developerMode ? "true" : "false");
            MasterTable.put("DebugSettings", props);

        }
        catch (Throwable e)
        {
            // If any step throws, the categories added before it stay in the table and the rest
            // are missing.
            System.out.println("Failed loading the default ConfigSetting values. Throwable: " + e);

        }
    }

    /**
     * Returns the specified default ConfigSettings value or null if not found.
     *
     * @param category the category to search for.
     * @param key the key to search for.
     *
     * @return the specified default value or null if not found.
     *
     * @throws IllegalArgumentException if category or key is null.
     */

    public String getDefaultValue(String category, String key)
    {

        if (category == null || key == null)
        {
            throw new IllegalArgumentException("Category and Key are MANDATORY parameters");

        }

        String value = null;
        // An unknown category gives null, the same result as a known category without the key.
        Properties props = (Properties) MasterTable.get(category);
        if (props != null)
        {
            value = props.getProperty(key);

        }

        return value;
    }

    /**
     * Returns a Properties object containing the all of the values for a category or null if not found.
     *
     * @param category the category to search for.
     *
     * @return the Properties object.
     *
     * @throws IllegalArgumentException if category is null.
     */

    public Properties getDefaultCategory(String category)
    {

        if (category == null)
        {
            throw new IllegalArgumentException("Category is a MANDATORY parameter");

        }

        // The returned object is the one held in the table, so changes made to it affect later
        // lookups.
        return (Properties) MasterTable.get(category);

    }

}
