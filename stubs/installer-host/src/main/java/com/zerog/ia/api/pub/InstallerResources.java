// Stand-in for the installer host's custom-code API (com.zerog.ia.api.pub), which no registry serves.
package com.zerog.ia.api.pub;

public interface InstallerResources {
    long getAvailableDiskSpace();

    void installBundledJRE(boolean install) throws CannotInstallJREException;
}
