package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * Removes DMS & Digi registry hive information on uninstall.
 */
public class RemoveDMSRegistryEntryCustomAction extends CustomCodeAction
{

    /**
     Perform any install-time actions.

     @param ip An InstallerProxy object.
     */
    public void install(InstallerProxy ip) throws InstallException
    {
        //Dummy to fullfill abstract class requirements
    }


    /**
     Perform any uninstall-time actions.

     @param up An UninstallerProxy object.
     */
    public void uninstall(UninstallerProxy up) throws InstallException
    {
        // Each key is checked before deletion, so the uninstall does not try to remove a key that
        // was never created or was already removed by hand.
        SimpleRegistryManagerPlus regManager = new SimpleRegistryManagerPlus(up);

        //Removing Service details....
        if (regManager.exists("HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\DMS"))
        {
            System.out.println("Service Key exists so removing........");

            // Deleting this key removes the whole service entry and every subkey under it, not
            // just named values.
            regManager.deleteRegistryKey("HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\DMS");
        }

        // Only the CWM subkey is removed; the parent Digi and Connectware Manager keys are left in
        // place, even when they end up empty.
        if (regManager.exists("HKEY_LOCAL_MACHINE\\SOFTWARE\\Digi\\Connectware Manager\\CWM"))
        {
            System.out.println("Digi Key exists so removing........");

            regManager.deleteRegistryKey("HKEY_LOCAL_MACHINE\\SOFTWARE\\Digi\\Connectware Manager\\CWM");
        }

        // These banner lines go to the console on every uninstall, whether or not either key
        // existed.
        System.out.println("=====================================");
        System.out.println("in in the uninstall action for registry");
        System.out.println("=====================================");
    }


    /**
     Return a string to display in the status bar
     at install-time.

     @return String
     */
    public String getInstallStatusMessage()
    {
        return "Changing file entries....";
    }


    /**
     Return a string to display in the status bar
     at uninstall-time.

     @return String
     */
    public String getUninstallStatusMessage()
    {
        return "removing file entries.....";
    }

}
