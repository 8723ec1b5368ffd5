// Stand-in for the host server platform's connector API (net.syralia.dp.edpapi), which is not part
// of this project: opens a connector of a connected device for an application.
package net.syralia.dp.edpapi;

import java.io.IOException;

import net.syralia.edp.server.EDPDeviceConnection;
import net.syralia.edp.server.RCIFacility;
import net.syralia.protocol.common.DeviceID;
import net.syralia.protocol.server.DeviceConnection;
import net.syralia.protocol.server.DeviceConnectionManager;

/**
 * A connector ("connector_rci") of one device for one application. Each openConnection finds the
 * device's current connection in the DeviceConnectionManager.
 */
public class EDP {
	private String application;
	private String deviceId;
	private String connector;

	public EDP(String application, String deviceId, String connector) {
		this.application = application;
		this.deviceId = deviceId;
		this.connector = connector;
	}

	public Object openConnection() throws IOException {
		DeviceConnection conn = DeviceConnectionManager.getInstance().getDeviceConnection(new DeviceID(deviceId));
		if (!(conn instanceof EDPDeviceConnection))
			throw new IOException("Device " + deviceId + " is not connected");
		if ("connector_rci".equals(connector))
			return new EdpRCIConnection((RCIFacility)((EDPDeviceConnection)conn).getFacility(EDPDeviceConnection.FAC_RCI));
		throw new IOException("Unknown connector " + connector + " for " + application);
	}
}
