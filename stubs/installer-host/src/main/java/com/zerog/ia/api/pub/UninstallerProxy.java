// Stand-in for the installer host's custom-code API (com.zerog.ia.api.pub), which no registry serves:
// what an action sees at uninstall time: the data it wrote to its log at install time.
package com.zerog.ia.api.pub;

import java.io.DataInput;

public class UninstallerProxy {
    private final DataInput log;

    public UninstallerProxy(DataInput log) {
        this.log = log;
    }

    public DataInput getLogInput() {
        return log;
    }
}
