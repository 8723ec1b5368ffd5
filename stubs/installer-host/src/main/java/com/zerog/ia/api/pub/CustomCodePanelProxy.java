// Stand-in for the installer host's custom-code API (com.zerog.ia.api.pub), which no registry serves:
// what a panel sees: the variables and the host services.
package com.zerog.ia.api.pub;

import java.util.Map;

import net.syralia.iahost.Variables;

public class CustomCodePanelProxy {
    private final Variables variables;
    private final Map<Class<?>, Object> services;

    public CustomCodePanelProxy(Variables variables, Map<Class<?>, Object> services) {
        this.variables = variables;
        this.services = services;
        CustomCodePanel.customCodePanelProxy = this;
    }

    public String substitute(String text) {
        return variables.substitute(text);
    }

    public void setVariable(String name, Object value) {
        variables.set(name, value);
    }

    public Object getService(Class service) {
        return services.get(service);
    }
}
