// Part of the installer-host stand-in: ends an installation (custom code's abortInstallation, Cancel
// in the wizard, end of console input) with an exit code.
package net.syralia.iahost;

public class Abort extends Error {
    final int code;

    public Abort(int code, String message) {
        super(message);
        this.code = code;
    }
}
