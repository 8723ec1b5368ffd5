// Stand-in for the installer host's custom-code API (com.zerog.ia.api.pub), which no registry serves:
// a panel the host shows in its wizard frame; Next calls okToContinue.
package com.zerog.ia.api.pub;

import java.awt.Panel;

public abstract class CustomCodePanel extends Panel {
    /** Set by the host when it makes the proxy for the panels. */
    protected static CustomCodePanelProxy customCodePanelProxy;

    public abstract boolean setupUI(CustomCodePanelProxy proxy);

    public boolean okToContinue() {
        return true;
    }

    public void panelIsDisplayed() {
    }

    public String getTitle() {
        return "";
    }
}
