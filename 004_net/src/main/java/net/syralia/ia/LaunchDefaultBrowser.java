package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.IOException;

/**
This IA implementation launches the system default Web browser to open the URL
given by the <code>$launchURL$</code> variable.
*/
public class LaunchDefaultBrowser extends CustomCodeAction
{
    /**
     * Launches the a default browser with the given URL
     * 
     * @param ip
     */
    public void install(InstallerProxy ip)
    {
        // A null substitution falls back to a fixed home page.
        String theURL = ip.substitute("$launchURL$");
        if (theURL == null)
        {
            theURL = "http://www.ZeroG.com";
        }

        try
        {
            // An IOException from the launch is swallowed, so a missing browser never fails the
            // install.
            BrowserLauncher.openURL(theURL);
        }
        catch (IOException ioe)
        {
            // Failure to launch the browser is ignored
        }
    }

    /**
     * Nothing to do on uninstall
     * 
     * @param up
     */
    public void uninstall(UninstallerProxy up)
    {

    }

    /**
     * Return the install message to be written out to the status bar
     * 
     * @return An install status string
     */
    public String getInstallStatusMessage()
    {
        // Shown in the installer status bar while the browser opens.
        return "Launching default browser ...";
    }

    /**
     * Return the uninstall message to be written to the status bar
     * 
     * @return An uninstall status string
     */
    public String getUninstallStatusMessage()
    {
        return "";
    }
}
