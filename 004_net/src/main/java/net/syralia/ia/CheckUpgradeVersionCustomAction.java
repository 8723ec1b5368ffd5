/*
 * Stops an upgrade to an older release. It compares the version being installed with the
 * previously installed one and writes the result to E_UPGRADE_MSG. The variable defaults to OK and
 * is replaced by an error text only when the new major is lower, or when the majors are equal and
 * the new minor is lower. If either version is empty, the check is skipped and OK is stored. Parse
 * failures store an error text and raise a nonfatal exception.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.StringTokenizer;

public class CheckUpgradeVersionCustomAction extends CustomCodeAction {
    private InstallerProxy _proxy = null;

    public CheckUpgradeVersionCustomAction() {
    }

    public void install (InstallerProxy ip) throws InstallException {
        _proxy = ip;
        String errStr = "OK";

        String productVersion = _proxy.substitute("$E_PRODUCT_VERSION$");
        String prevProductVersion =_proxy.substitute("$E_PREV_PROD_VERSION$");


        try  {
            if ((productVersion != null) && (productVersion.length() > 0) &&
                (prevProductVersion != null) && (prevProductVersion.length() > 0)) {

                // Unlike the patch check, the parts are compared as integers, so 5.02 and 5.2
                // count as equal.
                StringTokenizer st = new StringTokenizer(productVersion, ".");
                String productMajor = st.nextToken();
                String productMinor = st.nextToken();
                String productBuild = st.nextToken();
                st = new StringTokenizer(prevProductVersion, ".");
                String prevMajor = st.nextToken();
                String prevMinor = st.nextToken();
                String prevBuild = st.nextToken();
                // Example: previous 5.1.3 with new 5.0.9 is rejected on the minor. New 5.1.0 over
                // 5.1.3 passes because only major and minor are compared, and 6.0.0 over 5.9.9
                // passes on the major.
                if ((Integer.parseInt(productMajor) < Integer.parseInt(prevMajor)) || 
                    ((Integer.parseInt(productMajor) == Integer.parseInt(prevMajor)) &&
                     (Integer.parseInt(productMinor) < Integer.parseInt(prevMinor)))) { 
                    errStr = "Cannot upgrade release " + prevProductVersion + " to a lower release version " + productVersion;
                }
            }
            _proxy.setVariable("E_UPGRADE_MSG", errStr);
            System.out.println("*** CheckUpgradeVersionCustomAction : E_UPGRADE_MSG variable is set to " + errStr);
        } catch (Exception e) {
            // Missing tokens and non-numeric parts both end up here. The message is stored in the
            // variable before the exception is thrown.
            errStr = "Unexpected error during upgrade version check: " + e.getMessage();
            _proxy.setVariable("E_UPGRADE_MSG", errStr);
            throw new NonfatalInstallException(e.getMessage());
        }

    }

    public void uninstall (UninstallerProxy up) throws InstallException {
    }

    public String getInstallStatusMessage() {
	return "Checking upgrade version....";
    }

    public String getUninstallStatusMessage() {
	return " " ;
    }

    /**
     * Looks up the installer's error service through class$ and records msg both as the error and
     * as the remedial text.
     */
    private void logError(String msg) {
        CustomError errorLog = (CustomError) _proxy.getService(class$("com.zerog.ia.api.pub.CustomError"));
        errorLog.appendError(msg, 97);
        errorLog.setLogDescription("CheckUpgradeVersionCustomAction Error: ");
        errorLog.setRemedialText(msg);
        errorLog.log();
    }

    static Class class$(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
