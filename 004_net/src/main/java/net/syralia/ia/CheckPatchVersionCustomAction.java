/*
 * Decides whether a patch may be applied. It compares two dotted versions read from installer
 * variables and stores the verdict in E_PATCH_MSG. Both strings are split into major, minor and
 * build, and the patch is accepted only when major and minor match exactly and the patch build is
 * numerically greater. If parsing fails, the variable is still set, to an error text, before a
 * nonfatal exception is thrown.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.StringTokenizer;

/**
 * During patch install, checks if a given patch is installing a newer version of part of a product.
 * If so, E_PATCH_MSG is set to OK.
 * Otherwise, E_PATCH_MSG is set to an error message. 
 */
public class CheckPatchVersionCustomAction extends CustomCodeAction {
    private InstallerProxy _proxy = null;

    public CheckPatchVersionCustomAction() {
    }

    /**
     * Is a patch installing a newer version than the current product installation.
     */
    public void install (InstallerProxy ip) throws InstallException {
        String errStr = null;
        _proxy = ip;

        // substitute expands the $...$ references. The comparison below needs each value to have
        // at least three dot-separated parts.
        String productVersion = _proxy.substitute("$E_PRODUCT_VERSION$");
        String patchVersion = _proxy.substitute("$E_PATCH_VERSION$");

        try  {
            StringTokenizer st = new StringTokenizer(productVersion, ".");
            String productMajor = st.nextToken();
            String productMinor = st.nextToken();
            String productBuild = st.nextToken();

            st = new StringTokenizer(patchVersion, ".");
            String patchMajor = st.nextToken();
            String patchMinor = st.nextToken();
            String patchBuild = st.nextToken();

            // Example: product 4.2.10 with patch 4.2.11 gives OK. Patch 4.2.10 or 4.2.9 reports
            // that the patch is already installed, and patch 4.3.1 reports the version mismatch.
            // Major and minor are compared as text, so 4.02 and 4.2 do not match.
            if ((productMajor.equals(patchMajor)) && (productMinor.equals(patchMinor))) {
                if (Integer.parseInt(productBuild) >= Integer.parseInt(patchBuild)) {
                    errStr = "This patch (or a patch that includes these changes) has already been installed.";
                } else {
                    errStr = "OK";
                }
            } else {
                errStr = "Patch " + patchVersion + " cannot be installed " + 
                         "on current product version (" + productVersion + ").";  
            }
        
            _proxy.setVariable("E_PATCH_MSG", errStr);
            System.out.println("*** CheckPatchVersionCustomAction : E_PATCH_MSG variable is set to " + errStr);
        } catch (Exception e) {
             errStr = "Unexpected error during patch version check: " + e.getMessage();
             _proxy.setVariable("E_PATCH_MSG", errStr);
             throw new NonfatalInstallException(e.getMessage());
        }
    }


    public void uninstall (UninstallerProxy up) throws InstallException {
    }

    public String getInstallStatusMessage() {
	return "Checking patch version....";
    }

    public String getUninstallStatusMessage() {
	return " " ;
    }

}
