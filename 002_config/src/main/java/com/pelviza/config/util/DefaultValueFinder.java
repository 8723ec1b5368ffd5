package com.pelviza.config.util;

import java.util.Properties;

/**
 * Finds the default values of the ConfigSettings items.
 */
public interface DefaultValueFinder
{
    /**
     * Returns the default value of the key in the category, or null.
     */
    public String getDefaultValue(String category, String key);

    /**
     * Returns all default values of the category, or null.
     */
    public Properties getDefaultCategory(String category);
}
