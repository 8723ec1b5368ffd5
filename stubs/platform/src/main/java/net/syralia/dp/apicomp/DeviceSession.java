// Stand-in for the host server platform (net.syralia.dp.apicomp), which is not part of this
// project: a session over one connection of the device protocol.
package net.syralia.dp.apicomp;

import java.util.HashMap;
import java.util.Map;

import net.syralia.dp.api.Session;
import net.syralia.dp.apicomp.log.LogType;
import net.syralia.dp.db.DeviceInformationManager;
import net.syralia.dp.ddi.DDI;
import net.syralia.edp.server.DDIFacility;
import net.syralia.edp.server.EDPDeviceConnection;
import net.syralia.protocol.server.DeviceConnection;
import net.syralia.util.log.Log;
import net.syralia.util.log.TaggedLogMessage;

/**
 * A connected device's session. Its log messages carry the session id as their tag, so the
 * session's log can be read back from the log archive.
 */
class DeviceSession implements Session {
	private DeviceConnection connection;
	private Map properties = new HashMap();

	DeviceSession(DeviceConnection connection) {
		this.connection = connection;
	}

	public synchronized Object getProperty(String name) {
		return properties.get(name);
	}

	public synchronized void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public void log(final String message, LogType type) {
		final String tag = DeviceInformationManager.getInstance().getSessionId(connection.getDeviceID().toString());
		Log.log(type.getCaller() != null ? type.getCaller() : this, new TaggedLogMessage() {
			public String getTag() {
				return tag;
			}

			public String toString() {
				return message;
			}
		}, type.getSeverity(), 64);
	}

	public String getDeviceType() {
		return connection.getDeviceType();
	}

	/** "connector_ddi" is the connection's DDI facility. */
	public Object getConnector(String name) {
		if ("connector_ddi".equals(name) && connection instanceof EDPDeviceConnection)
			return new DDI((DDIFacility)((EDPDeviceConnection)connection).getFacility(EDPDeviceConnection.FAC_DDI));
		return null;
	}
}
