package net.syralia.edp.common;

import java.net.URL;

import net.syralia.protocol.common.DeviceID;

/** 
 * Security Listener Interface
 * The listener receives different messages during a security nogotiation
 * in order to allow the necessary calls to set up a connection.
 *
 */
public interface SecurityListener {

    /**
     * Security completed Successfully, the remote DeviceID has been
     * authenticated and negotiated schemes can be applied
     **/
    void securityDone(DeviceID id);
    /**
     * Security level must be dropped, continue insecurely
     **/
    void securityFailure();
    /**
     * Call back after DeviceID received as part of negotiation
     **/
    void deviceIDArrived(DeviceID id);
    /**
     * Call back after URL received as part of negotiation
     **/
    void destinationURLArrived(URL url);
}
