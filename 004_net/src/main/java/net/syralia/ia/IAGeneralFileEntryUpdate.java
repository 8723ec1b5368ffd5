package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

import net.syralia.util.io.FileUtil;

/**
 Generic replacement class for multiple custom code panels
 Just say what file you want to change, what pattern
 you want to look at, and what you want the new pattern string to be
 and I can go ahead and change it for you!

 @custom.ui No ui, just supports action class
 @docentation Replace text filter strings by supplying a string file name, pattern to replace
           value to replace it with.
 @exception  This assumes you have access to modify the file.
*/

public class IAGeneralFileEntryUpdate extends CustomCodeAction
{
    public static final boolean DEBUG = false;


    public void install(InstallerProxy ip) throws InstallException
    {
        String fileName =
        ip.substitute("$FILE_NAME$");
        String pattern =
        ip.substitute("$PATTERN$");
        String changeValue =
        ip.substitute("$CHANGE_VALUE$");
        String useDoubleSlash =
        ip.substitute("$USE_DOUBLE_SLASH$");

        // strip the surrounding quotes
        if (changeValue.startsWith("\""))
        {
        // This cuts the first and last characters whenever the value starts with a quote, even if
        // no closing quote is there.
        changeValue = changeValue.substring(1,changeValue.length()-1);
        }
        // we need to double any escaping for file separator things
        if (useDoubleSlash.equalsIgnoreCase("true"))
        {
        // The backslash escapes are doubled the same way as in the prepend action, so the written
        // value reads back as the path given.
        StringBuffer sb = new StringBuffer();
        for (int i=0; i<changeValue.length();i++)
        {
        if (changeValue.charAt(i)==File.separatorChar)
        {
        //double this
        sb.append(File.separatorChar);
        }
        sb.append(changeValue.charAt(i));
        }
        changeValue=sb.toString();
        }
        // Errors do not stop the install; they only appear as a stack trace on the console.
        try
        {
            FileUtil.changePropertyValue(fileName, pattern, changeValue);
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
        return;
    }

    public void uninstall(UninstallerProxy up) throws InstallException
    {
       return;
    }

    public String getInstallStatusMessage()
    {
        return "Changing file entries....";
    }

    public String getUninstallStatusMessage()
    {
        return "removing file entries.....";
    }

    public static void main(String[] args)
    {
    }
}
