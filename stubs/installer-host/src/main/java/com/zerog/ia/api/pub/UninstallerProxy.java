// Stand-in for the installer host's custom-code API (com.zerog.ia.api.pub), which no registry serves:
// what an action sees at uninstall time: the data it wrote to its log at install time, and the host services.
package com.zerog.ia.api.pub;

import java.io.DataInput;
import java.util.Map;

public class UninstallerProxy {
    private final DataInput log;
    private final Map<Class<?>, Object> services;

    public UninstallerProxy(DataInput log, Map<Class<?>, Object> services) {
        this.log = log;
        this.services = services;
    }

    public Object getService(Class service) {
        return services.get(service);
    }

    public DataInput getLogInput() {
        return log;
    }
}
