package com.pelviza.config.util;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Looks up the text of messages in the message resource bundle. When no bundle has been loaded,
 * the default one of the system log is used.
 *
 * The client loads more bundles by name: message texts, UI texts, images (the value is the
 * class path of the image file) and help pages. Each kind is searched in the order its bundles
 * were loaded; one bundle may be loaded for more than one kind.
 */
public class ConfigResource
{
    /** The bundle used when none has been loaded. */
    static final String DEFAULT_MSG_RB = "com.pelviza.config.resources.ConfigResourceBundle";

    /**
     * Loaded on the first message lookup that no loaded bundle answers; read and set only under
     * the class lock in getMsgRb.
     */
    private static ResourceBundle msgRb = null;

    /**
     * Each list keeps its bundles in load order and the first bundle holding a key wins; load and
     * find use the class lock.
     */
    private static final List msgRbs = new ArrayList();
    private static final List uiTextRbs = new ArrayList();
    private static final List uiImageRbs = new ArrayList();
    private static final List helpTextRbs = new ArrayList();

    public static void loadMsgTextRb(String bundle) { load(msgRbs, bundle); }

    public static void loadUiTextRb(String bundle) { load(uiTextRbs, bundle); }

    public static void loadUiImageRb(String bundle) { load(uiImageRbs, bundle); }

    public static void loadHelpTextRb(String bundle) { load(helpTextRbs, bundle); }

    /**
     * Returns the message text for the key, or the key itself when the bundle has no such entry.
     */
    public static String getMsgRbString(String key)
    {
        try {
            // getBundle also throws MissingResourceException when the default bundle is missing,
            // so that case falls back to the key as well.
            return getMsgRbStringForce(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Returns the message text for the key formatted with the arguments.
     */
    public static String getMsgRbString(String key, Object[] args)
    {
        // When no text is found the key itself becomes the pattern, so braces or single quotes in
        // a key are parsed by MessageFormat.
        return MessageFormat.format(getMsgRbString(key), args);
    }

    /**
     * Returns the message text for the key.
     *
     * @throws MissingResourceException when the bundle, or the key in it, is missing
     */
    public static String getMsgRbStringForce(String key) throws MissingResourceException
    {
        // Loaded message bundles are searched before the default one, so their entries override
        // it.
        String value = find(msgRbs, key);
        if (value != null)
            return value;
        return getMsgRb().getString(key);
    }

    /**
     * Returns the UI text for the key, or the key itself when no UI bundle has it.
     */
    public static String getUiRbString(String key)
    {
        String value = find(uiTextRbs, key);
        return (value != null) ? value : key;
    }

    /**
     * Returns the UI text for the key formatted with the arguments.
     */
    public static String getUiRbString(String key, Object[] args)
    {
        return MessageFormat.format(getUiRbString(key), args);
    }

    /**
     * Returns the image for the key, or null when no image bundle has it or the image is missing.
     */
    public static ImageIcon getImageRbIcon(String key)
    {
        String path = find(uiImageRbs, key);
        if (path == null)
            return null;
        // The path is looked up on this class's class loader; a path it cannot find gives null,
        // not an error.
        URL url = ConfigResource.class.getClassLoader().getResource(path);
        return (url != null) ? new ImageIcon(url) : null;
    }

    /**
     * Returns the help page for the key, or null when no help bundle has it.
     */
    public static String getHelpRbString(String key)
    {
        return find(helpTextRbs, key);
    }

    private static synchronized ResourceBundle getMsgRb() throws MissingResourceException
    {
        if (msgRb == null) {
            // A failing getBundle leaves msgRb null, so the next lookup tries again.
            msgRb = ResourceBundle.getBundle(DEFAULT_MSG_RB);
        }
        return msgRb;
    }

    private static synchronized void load(List bundles, String bundle)
    {
        try {
            // A bundle that fails to load is reported and skipped; lookups then fall through to
            // the other bundles of that kind.
            bundles.add(ResourceBundle.getBundle(bundle));
        } catch (MissingResourceException e) {
            System.out.println("Unable to load resource bundle " + bundle);
        }
    }

    private static synchronized String find(List bundles, String key)
    {
        for (int i = 0; i < bundles.size(); i++) {
            ResourceBundle rb = (ResourceBundle) bundles.get(i);
            // containsKey also sees keys of the bundle's parent bundles, so a match may come from
            // a fallback locale.
            if (rb.containsKey(key))
                return rb.getString(key);
        }
        return null;
    }
}
