package com.pelviza.ddnsclient;

import net.syralia.util.PropertiesManager;
import net.syralia.util.PropertyConstants;

/**
 * Hands out the dynamic DNS client used for a device's host name, set up from the ddns.*
 * settings.
 */
public class DDNSManager {

	/**
	 * Returns a client for the device; never null. Without a DDNS server setting the client is
	 * disabled.
	 */
	public static DDNSClient getDDNSClient(String deviceId) {
		PropertiesManager pm = PropertiesManager.getInstance();
		// Built afresh from the current settings on every call, so a changed setting applies to
		// the next client. TCP is used only when the transport setting equals DDNS_TRANSPORT_TCP.
		return new DDNSClient(
				pm.getProperty(PropertyConstants.DDNS_HOST_IPADDR, PropertyConstants.DDNS_HOST_IPADDR_DEF),
				pm.getNumericProperty(PropertyConstants.DDNS_HOST_PORT, PropertyConstants.DDNS_HOST_PORT_DEF),
				pm.getNumericProperty(PropertyConstants.DDNS_TRANSPORT, PropertyConstants.DDNS_TRANSPORT_DEF)
					== PropertyConstants.DDNS_TRANSPORT_TCP,
				pm.getProperty(PropertyConstants.DDNS_SUFFIX, PropertyConstants.DDNS_SUFFIX_DEF),
				pm.getBooleanProperty(PropertyConstants.DDNS_REMOVE_ON_DISCONNECT,
					PropertyConstants.DDNS_REMOVE_ON_DISCONNECT_DEF),
				pm.getNumericProperty(PropertyConstants.DDNS_TIME_TO_LIVE, PropertyConstants.DDNS_TIME_TO_LIVE_DEF),
				pm.getNumericProperty(PropertyConstants.DDNS_OPERATION_TIMEOUT,
					PropertyConstants.DDNS_OPERATION_TIMEOUT_DEF));
	}
}
