/*
 * A named byte payload that a transport can send.
 */
package net.syralia.dc.server;

import java.io.IOException;

public interface Command {
    void execute(DirectConnectTransport transport) throws IOException;

    byte[] getCmd();

    String getName();

}
