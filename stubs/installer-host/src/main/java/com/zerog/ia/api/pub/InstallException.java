// Stand-in for the installer host's custom-code API (com.zerog.ia.api.pub), which no registry serves.
package com.zerog.ia.api.pub;

public class InstallException extends Exception {
    public InstallException() {
    }

    public InstallException(String message) {
        super(message);
    }
}
