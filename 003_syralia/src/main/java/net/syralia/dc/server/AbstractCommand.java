/*
 * Base for commands that carry a byte payload. execute hands the command to the transport, which
 * writes the bytes from getCmd. A null payload writes nothing.
 */
package net.syralia.dc.server;

import java.io.IOException;

public abstract class AbstractCommand implements Command {
    protected String name;
    protected byte[] cmd;

    public AbstractCommand(String name) {
        this.name = name;
    }

    public void execute(DirectConnectTransport transport) throws IOException {
        transport.send(this);
    }

    public byte[] getCmd() {
        return cmd;
    }

    protected void setCmd(byte[] cmd) {
        this.cmd = cmd;
    }

    public String getName() {
        return name;
    }
}
