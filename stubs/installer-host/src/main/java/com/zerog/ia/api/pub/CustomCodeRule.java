// Stand-in for the installer host's custom-code API (com.zerog.ia.api.pub), which no registry serves:
// a rule the host evaluates to decide whether the step it guards runs.
package com.zerog.ia.api.pub;

public abstract class CustomCodeRule {
    /** Set by the host when it makes the proxy for the rules. */
    protected static CustomCodeRuleProxy ruleProxy;

    public abstract boolean evaluateRule();
}
