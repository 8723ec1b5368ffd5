/*
 * Opens an outgoing device connection. It resolves the named transport, connects it with the given
 * properties, builds an initiator DeviceProtocol on it, and gives the security layer the device ID
 * and the URL. It then runs the protocol on its own thread. connect returns once that thread
 * starts, so only errors raised up to that point reach the caller as exceptions.
 */
package net.syralia.edp.server;

import net.syralia.edp.common.security.Security;
import net.syralia.protocol.common.ConnectionInitiator;
import net.syralia.protocol.common.ConnectionProperties;
import net.syralia.protocol.common.ConnectionStateListener;
import net.syralia.protocol.common.DeviceID;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.protocol.common.ProtocolTransport;
import net.syralia.util.log.ThreadLogInfo;

public class EDPConnectionInitiator implements ConnectionInitiator {
    /**
     * Property key whose value is cast to ConnectionStateListener and registered on the new
     * protocol.
     */
    public static final String LISTENER_PROP = "connectionstatelistener";

    public void connect(ConnectionProperties props) throws Exception {
        DeviceIdentifier di = props.getDeviceIdentifier();
        String url = props.getURL();

        ProtocolTransport pt = DeviceProtocolFactory.getTransport(props.getTransportName());
        pt.connect(props);
        final DeviceProtocol dp = DeviceProtocolFactory.create(pt, true);
        Security securityLayer = dp.getSecurityLayer();
        securityLayer.setDeviceID(new DeviceID(di.toString()));
        securityLayer.setDestinationURL(url);
        dp.addConnectionStateListener((ConnectionStateListener)props.getProperty(LISTENER_PROP));
        final  DeviceIdentifier ident = di;
        // The thread runs the protocol loop and calls transportClosed after run returns; it is
        // named "AIC-" followed by the device identifier.
        Thread t = new Thread(new Runnable() {
                                  public void run() {
                                      ThreadLogInfo.setThreadLogInfo();
                                      dp.run();
                                      dp.transportClosed();
                                  }
                        });
        t.setName("AIC-" + ident.toString());
        t.start();
    }
}
