// Stand-in for the installer host's custom-code API (com.zerog.ia.api.pub), which no registry serves:
// the wizard frame as the panels see it.
package com.zerog.ia.api.pub;

import java.awt.Frame;

public interface GUIAccess {
    Frame getFrame();

    void setNextButtonEnabled(boolean enabled);
}
