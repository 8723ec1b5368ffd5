package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

import net.syralia.util.io.FileUtil;

/**
 Prepends a value to a property value, keeping the old value.
 Just say what file you want to change, what pattern
 you want to look at, and what you want the new pattern string to be
 and I can go ahead and change it for you!

 @docentation this handles adding a value to a property value, in the file $FILE_NAME$. The property is
           determined by the pattern string passed to us. We take it for what its worth, Check out
           your install script again to make sure all entries are correct.
 @exception  This assumes you have access to modify the file.
*/

public class FileEntryPrependCustomAction  extends CustomCodeAction
{
    public static final boolean DEBUG = true;


    public void install(InstallerProxy ip) throws InstallException
    {
        String fileName =
        ip.substitute("$FILE_NAME$");
        String pattern =
        ip.substitute("$PATTERN$");
        String changeValue =
        ip.substitute("$PREPEND_VALUE$");
        String useDoubleSlash =
        ip.substitute("$USE_DOUBLE_SLASH$");

        // strip the surrounding quotes
        if (changeValue.startsWith("\""))
        {
        // This assumes a closing quote too, and cuts the last character whatever it is. A lone
        // quote '"' has length 1 and gives an empty string.
        changeValue = changeValue.substring(1,changeValue.length()-1);
        }
        // we need to double any escaping for file separator things
        if (useDoubleSlash.equalsIgnoreCase("true"))
        {
        // Each separator is doubled, for example C:\a becomes C:\\a on Windows, so a properties
        // reader that treats backslash as an escape gets the path back unchanged. On Unix '/' is
        // doubled instead.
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
        System.out.println(" ===> value String " + changeValue);
        // Failures are only printed; the install continues and the property may be left unchanged.
        try
        {
            FileUtil.prependToPropertyValue(fileName, pattern, changeValue);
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
