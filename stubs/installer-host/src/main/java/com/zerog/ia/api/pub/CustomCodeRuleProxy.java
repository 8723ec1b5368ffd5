// Stand-in for the installer host's custom-code API (com.zerog.ia.api.pub), which no registry serves:
// what a rule sees: the host services.
package com.zerog.ia.api.pub;

import java.util.Map;

public class CustomCodeRuleProxy {
    private final Map<Class<?>, Object> services;

    public CustomCodeRuleProxy(Map<Class<?>, Object> services) {
        this.services = services;
        CustomCodeRule.ruleProxy = this;
    }

    public Object getService(Class service) {
        return services.get(service);
    }
}
