// Stand-in for the installer host's custom-code API (com.zerog.ia.api.pub), which no registry serves.
package com.zerog.ia.api.pub;

public class FatalInstallException extends InstallException {
    public FatalInstallException() {
    }

    public FatalInstallException(String message) {
        super(message);
    }
}
