package com.pelviza.config.util;

import java.applet.Applet;
import java.awt.Desktop;
import java.net.URL;

/**
 * Shows the help page named by a help resource key: in the browser of the
 * applet, or with the desktop's browser in application mode.
 */
public class HelpDisplay
{
    private static Applet applet;

    public static void setApplet(Applet app)
    {
        applet = app;
    }

    /**
     * Shows the help page of the key; the help bundle gives the page, relative to
     * the document base when there is one.
     */
    public static void showHelp(String helpKey)
    {
        try {
            String page = ConfigResource.getHelpRbString(helpKey);
            if (page == null) {
                SystemLog.log("NoHelpAvailable", new String[] { helpKey });
                return;
            }
            // With a document base (applet mode), the page is resolved relative to it. Otherwise
            // it must be an absolute URL, or the resulting exception is logged below.
            URL url = (PathLocater.getDocumentBase() != null) ? new URL(PathLocater.getDocumentBase(), page)
                                                               : new URL(page);
            if (applet != null)
                applet.getAppletContext().showDocument(url, "help");
            else
                Desktop.getDesktop().browse(url.toURI());
        }
        catch (Exception e) {
            // Any failure, including a desktop without browse support, is logged under the same
            // key as a missing page.
            SystemLog.log("NoHelpAvailable", new String[] { helpKey }, e);
        }
    }
}
