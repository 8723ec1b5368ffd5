package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import net.syralia.util.io.FileUtil;

/**
 * Merges the class path of the backed up .lax file into the new .lax file.
 */
public class MergeLaxPropertyCustomAction extends CustomCodeAction
{
    private static final String INSTALL_MESSAGE = "Updating lax property file";

    private static final String UNINSTALL_MESSAGE = " ";

    /**
     * The variables name the new .lax file and the product version used to locate its backup.
     */
    private static final String SOURCE_VAR_NAME = "$LaxFile_Source$";

    private static final String VERSION_VAR_NAME = "$LaxFile_Version$";

    private static final String CLASS_PATH_PROP = "lax.class.path";

    public static final String E_LAX_UPDATE_SUCCESS = "$E_LAX_UPDATE_SUCCESS$";

    private InstallerProxy _proxy = null;
    
    private boolean success=true;

    /**
     * Constructor for the MergeLaxPropertyCustomAction object
     */
    public MergeLaxPropertyCustomAction()
    {
    }

    /**
     * installation of MergeLaxPropertyCustomAction
     * 
     * @param ip
     *            the installer proxy
     */
    public void install(InstallerProxy ip) throws InstallException
    {
        _proxy = ip;
        String source = ip.substitute(SOURCE_VAR_NAME);
        String productVersion = ip.substitute(VERSION_VAR_NAME);
        // Success is assumed up front; only mergeProperty can later set it to "false".
        _proxy.setVariable(E_LAX_UPDATE_SUCCESS, "true");
        // Missing input stops this action but, being non-fatal, not the install.
        if (source == null || source.equals("") || productVersion == null || productVersion.equals(""))
        {
            System.err.println("*** MergeLaxPropertyCustomAction: Missing input variable.");
            logError("Missing input variable.");
            throw new NonfatalInstallException("Missing input variable");
        }
        else
        {
            // The backup name comes from the source path plus the version.
            String oldSource = BackupFile.getBackupFileName(source, productVersion);
            // Only .lax files are merged; the extension check ignores case.
            if (source.toLowerCase().endsWith(".lax"))
            {
                mergeProperty(oldSource, source);
            }
            else
            {
                System.err.println("*** MergeLaxPropertyCustomAction: Unkown source file extention.");
                logError("Unkown source file extention.");
                throw new NonfatalInstallException("Unkown source file extention");
            }
        }
    }

    /**
     * uninstallation of MergeLaxPropertyCustomAction
     * 
     * @param up
     *            the uninstaller proxy
     */
    public void uninstall(UninstallerProxy up) throws InstallException
    {
        //Nothing to do
    }

    /**
     * Return the status message for installing this action.
     * 
     * @return The InstallStatusMessage value
     */
    public String getInstallStatusMessage()
    {
        return INSTALL_MESSAGE;
    }

    /**
     * Return the status message for uninstalling this action.
     * 
     * @return The UninstallStatusMessage value
     */
    public String getUninstallStatusMessage()
    {
        return UNINSTALL_MESSAGE;
    }

    /**
     * Merge the old set of properties into the new one.
     * 
     * @param oldFilePath
     *            path of the backed up .lax file
     * @param newFilePath
     *            path of the new .lax file
     * @exception InstallException
     *                if the new file cannot be read or updated
     */
    private void mergeProperty(String oldFilePath, String newFilePath)
        throws InstallException
    {
        Properties oldProp = new Properties();
        Properties newProp = new Properties();
        System.out.println("*** MergeLaxPropertyCustomAction: merging from " + oldFilePath + " into " + newFilePath);
        try
        {
            oldProp.load(new FileInputStream(oldFilePath));
            newProp.load(new FileInputStream(newFilePath));
            String oldClassPath = oldProp.getProperty(CLASS_PATH_PROP);
            String newClassPath = newProp.getProperty(CLASS_PATH_PROP);
            // Entries already in the new class path are collected so that old ones are not
            // duplicated.
            StringTokenizer st = new StringTokenizer(newClassPath, File.pathSeparator);
            ArrayList<String> list = new ArrayList<String>();
            while (st.hasMoreTokens())
            {
                list.add(st.nextToken());
            }
            st = new StringTokenizer(oldClassPath, File.pathSeparator);
            StringBuffer sb = new StringBuffer();
            while (st.hasMoreTokens())
            {
                String token = st.nextToken();
                // Old entries absent from the new path are kept in their old order. For old "a:b"
                // and new "b:c" the result is "a:b:c".
                if (!list.contains(token))
                {
                    sb.append(token).append(File.pathSeparator);
                }
            }
            // With no extra old entries the file is left unchanged.
            if (sb.length() > 0)
            {
                newClassPath = sb.toString() + newClassPath;
                // Every backslash is doubled because a properties file treats a backslash as an
                // escape character; "C:\x" is written as "C:\\x".
                if (newClassPath.indexOf('\\') != -1)
                {
                    // Double every backslash
                    sb = new StringBuffer();
                    for (int i = 0; i < newClassPath.length(); i++)
                    {
                        if (newClassPath.charAt(i) == '\\')
                        {
                            sb.append('\\');
                        }
                        sb.append(newClassPath.charAt(i));
                    }
                    newClassPath = sb.toString();
                }
                if (!FileUtil.changePropertyValue(
                    newFilePath,
                    CLASS_PATH_PROP,
                    newClassPath))
                {
                	// Setting the flag before throwing lets the finally block publish the failure.
                	success=false;
                    String msg =
                        "*** MergeLaxPropertyCustomAction: failed to update property '" + CLASS_PATH_PROP + "' in " + newFilePath;
                    System.err.println(msg);
                    throw new FatalInstallException(msg);
                }
            }
        }
        catch (IOException e)
        {
        	success=false;
            System.err.println("*** MergeLaxPropertyCustomAction: exception - " + e.getMessage());
            throw new FatalInstallException(e.getMessage());
        }
        finally
        {
        	// Runs on both success and failure, but only overwrites the variable when something
        	// failed.
        	if(!success){
        		_proxy.setVariable(E_LAX_UPDATE_SUCCESS, "false");
        	}
        }
    }

    /**
     * Log Error
     * 
     * @param msg
     */
    private void logError(String msg)
    {
        // Logged at level 97, which the inline comment marks as critical.
        CustomError errorLog = (CustomError) _proxy.getService(CustomError.class);
        // Add the error with level of critical.
        errorLog.appendError(msg, 97);
        errorLog.setLogDescription("MergeLaxPropertyCustomAction Error");
        errorLog.setRemedialText(msg);
        errorLog.log();
    }

}
