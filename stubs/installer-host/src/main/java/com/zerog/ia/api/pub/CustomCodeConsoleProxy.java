// Stand-in for the installer host's custom-code API (com.zerog.ia.api.pub), which no registry serves:
// what a console step sees: the variables and the host services.
package com.zerog.ia.api.pub;

import java.util.Map;

import net.syralia.iahost.Variables;

public class CustomCodeConsoleProxy {
    private final Variables variables;
    private final Map<Class<?>, Object> services;

    public CustomCodeConsoleProxy(Variables variables, Map<Class<?>, Object> services) {
        this.variables = variables;
        this.services = services;
        CustomCodeConsoleAction.consoleProxy = this;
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
