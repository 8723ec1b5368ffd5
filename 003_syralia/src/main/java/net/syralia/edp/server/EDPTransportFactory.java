/*
 * Supplies a new MTserver transport on every request, while all calls share the single
 * MTListeningControl instance.
 */
package net.syralia.edp.server;

import net.syralia.protocol.common.ListeningControl;
import net.syralia.protocol.common.ProtocolTransport;
import net.syralia.protocol.common.TransportFactory;

public class EDPTransportFactory implements TransportFactory {
    public ProtocolTransport getTransport() {
        return new net.syralia.edp.server.MTserver();
    }

    public ListeningControl getListeningControl() {
        return MTListeningControl.getInstance();
    }
}
