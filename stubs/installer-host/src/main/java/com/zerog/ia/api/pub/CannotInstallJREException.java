// Stand-in for the installer host's custom-code API (com.zerog.ia.api.pub), which no registry serves.
package com.zerog.ia.api.pub;

public class CannotInstallJREException extends Exception {
    public CannotInstallJREException() {
    }

    public CannotInstallJREException(String message) {
        super(message);
    }
}
