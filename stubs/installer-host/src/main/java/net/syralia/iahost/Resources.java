// Part of the installer-host stand-in: the free disk space at the install folder, and the bundled-JRE
// choice (this host installs no JRE of its own: the installed product runs on the Java that runs the
// installer, whose home is recorded in the variable JAVA_HOME).
package net.syralia.iahost;

import java.io.File;

import com.zerog.ia.api.pub.CannotInstallJREException;
import com.zerog.ia.api.pub.InstallerResources;

public class Resources implements InstallerResources {
    private final Variables variables;

    public Resources(Variables variables) {
        this.variables = variables;
    }

    public long getAvailableDiskSpace() {
        File dir = new File(variables.substitute("$USER_INSTALL_DIR$")).getAbsoluteFile();
        while (dir != null && !dir.exists()) dir = dir.getParentFile();
        return dir == null ? 0 : dir.getUsableSpace();
    }

    public void installBundledJRE(boolean install) throws CannotInstallJREException {
        variables.set("JAVA_HOME", install ? System.getProperty("java.home") : "");
    }
}
