package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * Removes the product's entry from the Windows Registry on uninstall.
 */

public class RemoveDASRegistryEntryCustomAction extends CustomCodeAction
{
    /**
     * Root registry key of the product; it is deleted with everything under it on uninstall.
     */
    private static final String DIGI_ROOT_KEY = 
         "HKEY_LOCAL_MACHINE\\SOFTWARE\\Digi\\Connectware Manager\\CWM";
    
    
    /**
     * The installer creates this action reflectively, so a public no-argument constructor is
     * needed.
     */
    public RemoveDASRegistryEntryCustomAction() 
    { 
        // need default default constructor
    }
    
    /**
     * Do nothing
     */
    public void install(InstallerProxy nothingHere) throws InstallException
    {
        // we don't care about install
    }
    
    /**
     * Remove the product's key from the registry.
     */
    public void uninstall(UninstallerProxy up) throws InstallException
    {
        // we need to do all clean up work during uninstall
        
        SimpleRegistryManagerPlus regManager = 
            new SimpleRegistryManagerPlus(up);
        
        //remove the vendor registry entries
        if (regManager.exists(DIGI_ROOT_KEY)){
            //key exists so remove
            System.out.println("Vendor Key exists so removing........");
            // The existence check comes first, so uninstalling a machine that never had the key
            // goes ahead without trying a delete.
            regManager.deleteRegistryKey(DIGI_ROOT_KEY);
        }
        System.out.println("=====================================");
        System.out.println("in in the uninstall action for registry");
        System.out.println("=====================================");
    }
    
    // need to implement some abstract methods
    
    /*
    * Status that is shown on the line underneath 
    * the progress bar during the progress bar.
    */
    public String getInstallStatusMessage()
    {
        return "Changing file entries...." ;
    }


    /*
    * Status that is shown on the line underneath 
    * the progress bar during the progress bar.
    */
    public String getUninstallStatusMessage()
    {
        return "removing file entries.....";
    }
}
