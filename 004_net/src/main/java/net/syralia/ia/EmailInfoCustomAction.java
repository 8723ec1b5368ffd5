/*
 * Writes the email notification settings gathered by the installer into the server's XML
 * configuration file during install. install reads installer variables through the proxy and picks
 * the config file under the install folder. It then rewrites the sender name, sender address, SMTP
 * host and subject entries. When the create-group flag is set, it also writes the first group's
 * severity and addresses and sets the group count entry to 1. Any exception stops the remaining
 * writes, sets an error flag variable and logs a custom error obtained from the installer's
 * service lookup; uninstall does nothing.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

import net.syralia.util.io.FileUtil;

public class EmailInfoCustomAction extends CustomCodeAction
{
    /**
     * When true, install prints the chosen config path to standard output.
     */
    public static final boolean DEBUG = true;
    public static final String PROP_FILE_NAME = "server.properties";
    public static final String SERVER_CONFIG_FILE = "server-config.xml";
    public static final String PROP_SENDER_NAME = "log.email.senderName";
    public static final String PROP_SENDER_ADDR = "log.email.senderAddr";
    public static final String PROP_SMTP_HOST = "log.email.smtphost";
    public static final String PROP_SUBJECT = "log.email.subject";
    public static final String PROP_EMAIL_GROUPS = "log.email.groups";

    /**
     * Keys for the single group written by install; the 0 index pairs with the group count of 1
     * that install also writes.
     */
    public static final String PROP_GROUP_SEVERITY = "log.email0.severity";
    public static final String PROP_GROUP_ADDRS = "log.email0.addrs";

    /**
     * Assigned at the start of install and used for every later variable read, variable write and
     * service lookup.
     */
    private InstallerProxy _proxy = null;

    public void install(InstallerProxy ip)
    throws InstallException
    {
        // Usual boiler-pate to get proxy to Installer.
        //
        _proxy = ip;

        // Here we get the values from the IA_VARs
        //
        String installDir = _proxy.substitute("$USER_MAGIC_FOLDER_1$");
        String senderNameText = _proxy.substitute("$E_EMAIL_SENDER_NAME$");
        String senderAddrText = _proxy.substitute("$E_EMAIL_SENDER_ADDR$");
        String smtpHostText = _proxy.substitute("$E_EMAIL_SMTP_HOST$");
        String subjectText = _proxy.substitute("$E_EMAIL_SUBJECT$");
        String severityText = _proxy.substitute("$E_EMAIL_SEVERITY$");
        String addrsText = _proxy.substitute("$E_EMAIL_ADDRS$");
        // The variable must hold a Boolean; a null or non-Boolean value throws here, before the
        // try, so it is not caught and logged below.
        boolean createGroup = ( (Boolean) _proxy.getVariable("$E_EMAIL_CREATE_GROUP$")).booleanValue();

        try
        {
            // Used only when substitute returns null for the install folder; otherwise it is
            // replaced by installDir/prop/server-config.xml.
            String srcFilePath = "c:\\Program File\\Acme\\Relay Suite\\RS\\prop\\server.properties"; 
            if (installDir != null)
            {
                srcFilePath = installDir + (File.separatorChar) + "prop" + File.separatorChar + SERVER_CONFIG_FILE;
                if (DEBUG)
                    System.out.println("====> file path using the install " + srcFilePath);
            }

            // Each call updates one key in the same file, so a failure partway leaves the earlier
            // keys already written.
            FileUtil.changeXMLPropertyEntry(srcFilePath, PROP_SENDER_NAME, senderNameText);
            FileUtil.changeXMLPropertyEntry(srcFilePath, PROP_SENDER_ADDR, senderAddrText);
            FileUtil.changeXMLPropertyEntry(srcFilePath, PROP_SMTP_HOST, smtpHostText);
            FileUtil.changeXMLPropertyEntry(srcFilePath, PROP_SUBJECT, subjectText);

            if (createGroup)
            {
                FileUtil.changeXMLPropertyEntry(srcFilePath, PROP_GROUP_SEVERITY, severityText);
                FileUtil.changeXMLPropertyEntry(srcFilePath, PROP_GROUP_ADDRS, addrsText);
                // Sets the group count entry to 1, matching the single index-0 group keys written
                // just before.
                FileUtil.changeXMLPropertyEntry(srcFilePath, PROP_EMAIL_GROUPS, "1");

            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            // Records the failure in an installer variable before the error is logged.
            _proxy.setVariable("E_EMAIL_INFO_ERROR", "true");
            // The CustomError class is loaded once and cached in customErrorClass, then passed to
            // getService to obtain the error logger.
            com.zerog.ia.api.pub.CustomError errorLog =
                (com.zerog.ia.api.pub.CustomError) _proxy.getService(
                    customErrorClass == null
                    ? customErrorClass = loadClass("com.zerog.ia.api.pub.CustomError")
                    : customErrorClass
                );
            errorLog.appendError(ex.toString(), 97);
            errorLog.setLogDescription("EmailInfoCustomAction Error: ");
            errorLog.setRemedialText("failed to setup Email Notification Info");
            errorLog.log();
        }
    }

    public void uninstall(UninstallerProxy up)
    throws InstallException
    {
    }

    public String getInstallStatusMessage()
    {
        return "Setting Email Notification Info....";
    }

    public String getUninstallStatusMessage()
    {
        return "UnSetting Email Notification Info.....";
    }

    private static Class customErrorClass;
    /**
     * Converts a missing class into NoClassDefFoundError, an Error, so callers need no
     * checked-exception handling.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
