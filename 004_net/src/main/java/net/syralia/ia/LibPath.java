package net.syralia.ia;

import java.io.File;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * A basic IA Custom Code Action which appends the value of the
 * $AppendToLibPath$ variable to the java.library.path system property.
 * The action runs only once per instance.
 */
public class LibPath extends CustomCodeAction
{
    private static final String INSTALL_MESSAGE = "";
    private static final String UNINSTALL_MESSAGE = "";
    private static final String ERR_MSG = "";

    private static final String JLP = "java.library.path";

    private static final String APPEND_TO_LIB_PATH = "$AppendToLibPath$";

    /**
     * Per instance only, so a second instance of the action appends the same value again.
     */
    private boolean isLoaded = false;

    public LibPath()
    {
    }

    /**
     * Appends to the java.library.path system property
     * 
     * @param ip
     */
    public void install(InstallerProxy ip) throws InstallException
    {
        // Repeated calls on the same instance are ignored, so the path is never extended twice by
        // it.
        if (isLoaded == true)
        {
            return;
        }
        else
        {
            // The flag is set before the work, so a failed attempt is not retried either.
            isLoaded = true;
        }

        try
        {
            // The separator is File.pathSeparator; with a base of "a" and a value of "b" the
            // result is "a;b" on Windows and "a:b" on Unix-like systems.
            String append = ip.substitute(APPEND_TO_LIB_PATH);
            //Getting the setting
            String libpath = System.getProperty(JLP);
            //Setting it back with the appended value
            System.setProperty(JLP, libpath + File.pathSeparator + append);
            System.err.println(JLP + ":" + System.getProperty(JLP));
        }
        catch (Exception e)
        {
            // Any failure is wrapped as non-fatal, so the install continues.
            throw new NonfatalInstallException("LibPath Exception:" + e.getMessage());
        }

    }

    /**
     * Nothing to do on uninstall
     * 
     * @param up
     */
    public void uninstall(UninstallerProxy up) throws InstallException
    {
        //Nothing to do
    }

    /**
     * Return the install message to be written out to the status bar
     * 
     * @return An install status string
     */
    public String getInstallStatusMessage()
    {
        return INSTALL_MESSAGE;
    }

    /**
     * Return the uninstall message to be written to the status bar
     * 
     * @return An uninstall status string
     */
    public String getUninstallStatusMessage()
    {
        return UNINSTALL_MESSAGE;
    }
}
