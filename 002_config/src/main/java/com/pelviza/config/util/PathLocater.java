package com.pelviza.config.util;

import java.io.File;
import java.net.URL;

/**
 * Locates the application's files: the local directory its files are saved in
 * (.pelviza-config in the user's home), and the document base in applet mode.
 */
public class PathLocater
{
    /**
     * Set only in applet mode. While it is null, help pages are taken as absolute URLs.
     */
    private static URL documentBase;

    public static void setDocumentBase(URL url)
    {
        documentBase = url;
    }

    public static URL getDocumentBase()
    {
        return documentBase;
    }

    /**
     * Returns the full name of the file in the local application directory.
     */
    public static String getDefaultSaveFileName(String file)
    {
        // Only builds the name. The directory is created by ConfigSettings.save.
        File dir = new File(System.getProperty("user.home"), ".pelviza-config");
        return new File(dir, file).getPath();
    }
}
