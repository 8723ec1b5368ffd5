/*
 * Cuts down the file named by $FILE_NAME$ through FileUtil.retainMarkedText, passing the begin and
 * end markers read from installer variables. Any exception from that call is printed and dropped,
 * so install returns normally and the installation continues; uninstall leaves the file as
 * changed.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import net.syralia.util.io.FileUtil;

/**
 Keeps the text between the begin and end markers in the file named by $FILE_NAME$.
 @exception  This assumes you have access to modify the file.
*/

public class ISPOptionCustomAction  extends CustomCodeAction
{
    public static final boolean DEBUG = true;


    public void install(InstallerProxy ip) throws InstallException
    {
        String fileName =
        ip.substitute("$FILE_NAME$");
        String beginMarker =
        ip.substitute("$E_BEGIN_MARKER$");
        String endMarker =
        ip.substitute("$E_END_MARKER$");
        System.out.println ("**** filename"  + fileName +
                            " begin "+ beginMarker +
                            " end "+endMarker);

        try
        {
            // The marker values are passed exactly as substituted, with no quote stripping or
            // separator escaping.
            FileUtil.retainMarkedText(fileName, beginMarker, endMarker);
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
