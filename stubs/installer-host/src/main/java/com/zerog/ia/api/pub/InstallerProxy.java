// Stand-in for the installer host's custom-code API (com.zerog.ia.api.pub), which no registry serves:
// what an action sees at install time: the variables, the host services and its uninstall log.
package com.zerog.ia.api.pub;

import java.io.DataOutput;
import java.util.Map;

import net.syralia.iahost.Variables;

public class InstallerProxy {
    private final Variables variables;
    private final Map<Class<?>, Object> services;
    private final DataOutput log;

    public InstallerProxy(Variables variables, Map<Class<?>, Object> services, DataOutput log) {
        this.variables = variables;
        this.services = services;
        this.log = log;
    }

    public String substitute(String text) {
        return variables.substitute(text);
    }

    public void setVariable(String name, Object value) {
        variables.set(name, value);
    }

    public Object getVariable(String name) {
        return variables.get(name);
    }

    public Object getService(Class service) {
        return services.get(service);
    }

    /** Data written here is handed back by UninstallerProxy.getLogInput when this action is uninstalled. */
    public DataOutput getLogOutput() {
        return log;
    }

    /** Ends the installation with the given exit code. */
    public void abortInstallation(int code) {
        throw new net.syralia.iahost.Abort(code, "installation aborted by custom code");
    }
}
