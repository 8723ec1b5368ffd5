/*
 * Tells the installer whether to lay down its bundled JRE, based on the $E_PRODUCT_TYPE$ variable:
 * null, empty or "none" turns it off, and anything else turns it on. A CannotInstallJREException
 * is rethrown as a FatalInstallException; uninstall does nothing.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CannotInstallJREException;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.InstallerResources;
import com.zerog.ia.api.pub.UninstallerProxy;

public class JREInstallCustomAction extends CustomCodeAction  {
  public static final boolean DEBUG = true;
  private InstallerProxy _proxy = null;
  /**
   *  Sets whether the bundled JRE is installed, depending on
   *  whether a product type was selected.
   **/
  public void install(InstallerProxy ip) throws InstallException {
    _proxy = ip;
    // Resolves the InstallerResources class once and caches it in installerResourcesClass for
    // later calls.
    InstallerResources ir = ( InstallerResources ) _proxy.getService(installerResourcesClass == null ? ( installerResourcesClass = classForName( "com.zerog.ia.api.pub.InstallerResources" ) ) : installerResourcesClass);
    String productType = _proxy.substitute("$E_PRODUCT_TYPE$");
    try {
        if ((productType == null) || (productType.equals("")) ||(productType.equals("none"))) {
            // no product type selected; dont need bundled jre
            ir.installBundledJRE(false);
        }
        else {
            // a product type was selected; install bundled jre
            ir.installBundledJRE(true);
        } 
    } 
    catch(CannotInstallJREException ex) {
      // Only the exception's toString text is carried over into the new exception, not the
      // exception object itself.
      throw new FatalInstallException(ex.toString());
    }
  }   

  public void uninstall(UninstallerProxy up) throws InstallException {
  }

  public String getInstallStatusMessage() {
    return "Setting Bundled JRE Installation flag TRUE....";
  }

  public String getUninstallStatusMessage() {
    return "Uninstall Bundled JRE.....";
  }

  public static void main(String[] args) {

  }

static Class installerResourcesClass;

  /**
   * Converts ClassNotFoundException into a NoClassDefFoundError with the same message.
   */
  static Class classForName(String s) {
    try {
      return Class.forName(s);
    } catch(ClassNotFoundException classnotfoundexception) {
      throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    }
  }
}
