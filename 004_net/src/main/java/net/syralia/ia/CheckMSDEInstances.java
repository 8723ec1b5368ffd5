package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;


/**
 *  Run this class to determine what (if any) instances
 * of MSDE are present on the current machine.
 */

public class CheckMSDEInstances extends CustomCodeAction {
    
    public static final boolean DEBUG = false;
    public static final String KEY_PATH = "HKEY_LOCAL_MACHINE\\Software\\Microsoft\\Microsoft SQL Server";
    public static final String KEY_VALUE = "InstalledInstances";

    /*  ------------------------------------------------------------  */
    private SimpleRegistryManagerPlus srmp = null;
    /*  ------------------------------------------------------------  */

    /**
     * Constructor:
     */
    public CheckMSDEInstances () {
    }

    public void install(InstallerProxy ip) throws InstallException {
        
        String instances = "";
        /*  Use the nativeDB API to check for MSDE instances   ------- */
        // The native library exists only on Windows; elsewhere there is no MSDE.
        if (System.getProperty("os.name").indexOf("Windows") == 0) {
        NativeDBSetup ndb = new NativeDBSetup();
       
        // The result is printed between "=" and ":" so an empty or null list shows up plainly in
        // the console.
        instances = ndb.getInstalledMSDEInstances();
        }
        
        System.out.println("=======> Installed MSDE instances on this machine:"
                           +instances +":");
        // Callers always get a value in MSDE_INSTANCES: "none" when nothing is found, never an
        // empty string.
        if (instances == null || instances.equals("") ) {
            ip.setVariable("MSDE_INSTANCES", "none");
            
        }else{
            ip.setVariable("MSDE_INSTANCES", instances);
            
        }
        
       
        
        
    }

    public void uninstall(UninstallerProxy up) throws InstallException {
        // nothing
    }


    public String getInstallStatusMessage() {
        return "Checking existing MSDE installation....";
    }

    public String getUninstallStatusMessage() {
        return "";
    }
    
    public static void main(String[] args) {
    }

}
