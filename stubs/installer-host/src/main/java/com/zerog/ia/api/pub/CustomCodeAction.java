// Stand-in for the installer host's custom-code API (com.zerog.ia.api.pub), which no registry serves:
// an action the host runs at install time and undoes at uninstall time.
package com.zerog.ia.api.pub;

public abstract class CustomCodeAction {
    public abstract void install(InstallerProxy ip) throws InstallException;

    public abstract void uninstall(UninstallerProxy up) throws InstallException;

    public abstract String getInstallStatusMessage();

    public abstract String getUninstallStatusMessage();
}
