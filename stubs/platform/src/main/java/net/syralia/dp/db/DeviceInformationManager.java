// Stand-in for the host server platform (net.syralia.dp.db), which is not part of this project:
// only the members the plug-ins call.
package net.syralia.dp.db;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.syralia.dp.apicomp.HostEvents;
import net.syralia.protocol.common.DeviceID;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.protocol.server.ConnectionReport;
import net.syralia.protocol.server.DeviceConnection;
import net.syralia.protocol.server.DeviceConnectionListener;
import net.syralia.protocol.server.DeviceConnectionManager;
import net.syralia.protocol.server.TrafficReport;
import net.syralia.rm.db.ManagedDeviceOffering;
import net.syralia.util.PropertiesManager;
import net.syralia.util.log.Log;
import net.syralia.util.log.TaggedLogMessage;

/**
 * The host's view of the device connections, over the device protocol's DeviceConnectionManager.
 * It records every connection as a row of the DeviceSession table, and the time and address of a
 * managed device's last connection in its registry row, on the host's event thread; a session's
 * connection and loss go to its log, tagged with the session id.
 */
public class DeviceInformationManager implements DeviceConnectionListener {
	private static DeviceInformationManager instance = null;

	/** Open sessions by device id: {DeviceConnection, Integer eventId, Date connectTime}. */
	private Map open = new HashMap();

	public static synchronized DeviceInformationManager getInstance() {
		if (instance == null) {
			instance = new DeviceInformationManager();
			DeviceConnectionManager.getInstance().addConnectionListener(instance);
		}
		return instance;
	}

	private DeviceConnection getConnection(String deviceId) {
		return DeviceConnectionManager.getInstance().getDeviceConnection(new DeviceID(deviceId));
	}

	public boolean isConnected(String deviceId) {
		return getConnection(deviceId) != null;
	}

	public void disconnect(String deviceId) {
		DeviceConnection conn = getConnection(deviceId);
		if (conn != null)
			conn.disconnect();
	}

	/**
	 * Tells a connected device to connect to the target (a URL such as en://host:port) instead.
	 * @return false when the device is not connected
	 */
	public boolean redirect(String deviceId, String targetHost) throws MalformedURLException {
		DeviceConnection conn = getConnection(deviceId);
		if (conn != null) {
			List destinations = new ArrayList();
			destinations.add(new URL(targetHost));
			conn.redirect(destinations);
		}
		return conn != null;
	}

	/** Marks each ManagedDeviceOffering of the list connected or not. */
	public void setConnectionStatus(List offerings) {
		for (Iterator it = offerings.iterator(); it.hasNext();) {
			ManagedDeviceOffering mdo = (ManagedDeviceOffering)it.next();
			mdo.setConnected(isConnected(mdo.getDeviceID()));
		}
	}

	public ConnectionInfo getConnectionInfo(String deviceId) {
		DeviceConnection conn = getConnection(deviceId);
		Object[] session;
		synchronized (open) {
			session = (Object[])open.get(new DeviceID(deviceId).toString());
		}
		if (conn == null || session == null)
			return new ConnectionInfo(conn, null, null);
		return new ConnectionInfo(conn, getSessionId(deviceId), (Date)session[2]);
	}

	/** The id of the device's open session: the device id followed by the session's event id. */
	public String getSessionId(String deviceId) {
		String id = new DeviceID(deviceId).toString();
		synchronized (open) {
			Object[] session = (Object[])open.get(id);
			return (session != null) ? id + session[1] : id;
		}
	}

	public void newConnection(final DeviceIdentifier devID) {
		final DeviceConnection conn = DeviceConnectionManager.getInstance().getDeviceConnection(devID);
		if (conn == null)
			return;
		HostEvents.run(new Runnable() {
			public void run() {
				recordConnection(devID, conn);
			}
		});
	}

	private void recordConnection(DeviceIdentifier devID, DeviceConnection conn) {
		String id = devID.toString();
		Date now = new Date();
		ConnectionReport report = conn.getConnectionReport();
		PropertiesManager pm = PropertiesManager.getInstance();
		ConfigDB db = new ConfigDB();
		try {
			ResultSet rs = db.executeQuery("INSERT INTO DeviceSession (deviceID, clusterId, serverId, connectTime, method, "
				+ "source, connName, connVers, connRx, connTx, connWait, protName, protVers, netAddress, via, speed) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) RETURNING eventId", new Object[] {
				id, pm.getProperty("server.cluster.id", ""), pm.getProperty("server.name", ""), now,
				text(conn.getTransportName()), value(report, ConnectionReport.CONN_TYPE_T),
				value(report, ConnectionReport.COMM_LAYER_NAME), value(report, ConnectionReport.COMM_LAYER_VERSION),
				value(report, ConnectionReport.COMM_LAYER_RX), value(report, ConnectionReport.COMM_LAYER_TX),
				value(report, ConnectionReport.COMM_LAYER_WAIT), value(report, ConnectionReport.PROT_NAME),
				value(report, ConnectionReport.PROT_VERS), value(report, ConnectionReport.DEV_NET_ADDR),
				value(report, ConnectionReport.VIA_HEADER), value(report, ConnectionReport.PPP_SPEED_T) });
			rs.next();
			Integer eventId = new Integer(rs.getInt(1));
			db.relConnection();
			synchronized (open) {
				open.put(id, new Object[] { conn, eventId, now });
			}
			sessionLog(id + eventId, "Device " + id + " connected over " + conn.getTransportName() + ".");
			String lka = value(report, ConnectionReport.LKA);
			if (lka.length() == 0)
				lka = value(report, ConnectionReport.IP_ADDR);
			if (lka.length() > 0)
				db.executeUpdate("UPDATE ManagedDeviceOffering SET lastUsed = ?, LKA = ? WHERE deviceID = ?", new Object[] { now, lka, id });
			else
				db.executeUpdate("UPDATE ManagedDeviceOffering SET lastUsed = ? WHERE deviceID = ?", new Object[] { now, id });
		} catch (SQLException e) {
			Log.log(this, "Cannot record the connection of " + id + ": " + e, 4, 2576);
		} finally {
			db.close();
		}
	}

	public void lostConnection(final DeviceIdentifier devID) {
		HostEvents.run(new Runnable() {
			public void run() {
				recordLoss(devID);
			}
		});
	}

	private void recordLoss(DeviceIdentifier devID) {
		Object[] session;
		synchronized (open) {
			session = (Object[])open.remove(devID.toString());
		}
		if (session == null)
			return;
		sessionLog(devID.toString() + session[1], "Device " + devID + " disconnected.");
		TrafficReport traffic = ((DeviceConnection)session[0]).getTrafficReport();
		ConfigDB db = new ConfigDB();
		try {
			db.executeUpdate("UPDATE DeviceSession SET disconnectTime = ?, upload = ?, download = ? WHERE eventId = ?", new Object[] {
				new Date(), new Integer((traffic != null) ? traffic.getBytesIn() : 0),
				new Integer((traffic != null) ? traffic.getBytesOut() : 0), session[1] });
		} catch (SQLException e) {
			Log.log(this, "Cannot record the end of the connection of " + devID + ": " + e, 4, 2576);
		} finally {
			db.close();
		}
	}

	/** Logs a message of a session, tagged with the session id. */
	private void sessionLog(final String sessionId, final String message) {
		Log.log(this, new TaggedLogMessage() {
			public String getTag() {
				return sessionId;
			}

			public String toString() {
				return message;
			}
		}, 2, 8196);
	}

	private static String value(ConnectionReport report, String name) {
		Object value = (report != null) ? report.getPropertyValue(name) : null;
		return (value != null) ? value.toString() : "";
	}

	private static String text(String s) {
		return (s != null) ? s : "";
	}
}
