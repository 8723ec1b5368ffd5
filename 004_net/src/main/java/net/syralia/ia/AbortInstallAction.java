/*
 * Stops the running installation as soon as the installer executes this action, and passes -1 to
 * the installer proxy as the abort code. Uninstall does nothing, and both status messages are
 * empty strings.
 */
package net.syralia.ia;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * Aborts the running installation.
 */
public class AbortInstallAction extends CustomCodeAction {
    public AbortInstallAction() {
    }

    /**
     * Kill the install and return an error of -1.
     */
    public void install (InstallerProxy ip) throws InstallException {
        ip.abortInstallation (-1);
    }

    public void uninstall (UninstallerProxy up) throws InstallException {
    }

    public String getInstallStatusMessage() {
	return "";
    }

    public String getUninstallStatusMessage() {
	return "";
    }
}
