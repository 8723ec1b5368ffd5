/*
 * Each call returns a new object. The transport made here has no stream set, so it stays in the
 * waiting state until one is given.
 */
package net.syralia.dc.server;

import net.syralia.protocol.common.ListeningControl;
import net.syralia.protocol.common.ProtocolTransport;
import net.syralia.protocol.common.TransportFactory;

public class DCTransportFactory implements TransportFactory {
    public ProtocolTransport getTransport() {
        return new DirectConnectTransport();
    }

    public ListeningControl getListeningControl() {
        return new DirectConnectListeningControl();
    }
}
