// Stand-in for the installer host's custom-code API (com.zerog.ia.api.pub), which no registry serves.
package com.zerog.ia.api.pub;

public class NonfatalInstallException extends InstallException {
    public NonfatalInstallException() {
    }

    public NonfatalInstallException(String message) {
        super(message);
    }
}
