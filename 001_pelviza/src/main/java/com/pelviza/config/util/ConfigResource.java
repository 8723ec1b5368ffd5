package com.pelviza.config.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up the text of messages in the message resource bundle. When no bundle has been loaded,
 * the default one of the system log is used.
 */
public class ConfigResource
{
    /** The bundle used when none has been loaded. */
    static final String DEFAULT_MSG_RB = "com.pelviza.config.resources.ConfigResourceBundle";

    private static ResourceBundle msgRb = null;

    /**
     * Returns the message text for the key, or the key itself when the bundle has no such entry.
     */
    public static String getMsgRbString(String key)
    {
        try {
            return getMsgRbStringForce(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Returns the message text for the key.
     *
     * @throws MissingResourceException when the bundle, or the key in it, is missing
     */
    public static String getMsgRbStringForce(String key) throws MissingResourceException
    {
        return getMsgRb().getString(key);
    }

    private static synchronized ResourceBundle getMsgRb() throws MissingResourceException
    {
        if (msgRb == null) {
            msgRb = ResourceBundle.getBundle(DEFAULT_MSG_RB);
        }
        return msgRb;
    }
}
