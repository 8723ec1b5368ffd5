// Stand-in for the host server platform's web admin (net.syralia.dp.webadmin), which is not part
// of this project: only the members the plug-ins call.
package net.syralia.dp.webadmin;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.syralia.dp.db.ConfigDB;
import net.syralia.dp.db.DeviceInformationManager;
import net.syralia.rm.db.ManagedDeviceOffering;
import net.syralia.rm.db.ManagedDeviceOfferingDB;
import net.syralia.util.db.Table2;

/**
 * The web admin's activity page of one device ("Dev" request): its connection sessions, read from
 * the host's DeviceSession table, newest first, and a summary of all of them. A session's type
 * (modem, ethernet, wireless, other) comes from the connection type the device reported.
 */
public class DevDetailActivity {
	private static final String SESSION_COLUMNS = "eventId, clusterId, serverId, connectTime, disconnectTime, method, source, "
		+ "connName, connVers, connRx, connTx, connWait, protName, protVers, netAddress, via, speed, upload, download";

	private String request;
	private String id;
	private int pageSize = 0;
	private String eventId;
	private String clusterId;
	private String serverId;

	private HashMap errors;
	private Map serversList;
	private List connectionsList;
	private Date currentTime;
	private String deviceType = "";
	private boolean connected;
	private Date lastUsed;
	private Date firstUsed;
	private int modem, ethernet, wireless, other;
	private long upload, download, totalTime;
	private long[] rateEthernet, rateDialup, speed;

	/** The request the page is for; not read. */
	public DevDetailActivity(Object httpRequest) {
	}

	public void setRequest(String request) { this.request = request; }
	public void setId(String id) { this.id = id; }
	/** Sessions listed at most; 0 lists none (summary only). */
	public void setPageSize(int pageSize) { this.pageSize = pageSize; }
	/** The session to list: its event id (device id first), cluster and server. */
	public void setEventId(String eventId) { this.eventId = eventId; }
	public void setClusterId(String clusterId) { this.clusterId = clusterId; }
	public void setServerId(String serverId) { this.serverId = serverId; }

	public void process() {
		errors = null;
		serversList = new TreeMap();
		connectionsList = new ArrayList();
		currentTime = new Date();
		modem = ethernet = wireless = other = 0;
		upload = download = totalTime = 0;
		rateEthernet = new long[] { -1, -1 };
		rateDialup = new long[] { -1, -1 };
		speed = new long[] { -1, -1 };
		firstUsed = null;
		if (!"Dev".equals(request) || id == null) {
			error("request", "No device given");
			return;
		}
		ManagedDeviceOffering mdo = (ManagedDeviceOffering)new Table2(new ConfigDB(), new ManagedDeviceOfferingDB()).get(id);
		if (mdo == null) {
			error("id", "Unknown device " + id);
			return;
		}
		deviceType = mdo.getDeviceType();
		lastUsed = mdo.getLastUsed();
		connected = DeviceInformationManager.getInstance().isConnected(id);
		ConfigDB db = new ConfigDB();
		try {
			ResultSet rs = db.executeQuery("SELECT " + SESSION_COLUMNS + " FROM DeviceSession WHERE deviceID = ? ORDER BY eventId DESC",
				new Object[] { mdo.getDeviceID() });
			while (rs.next()) {
				ConnectionEntry e = new ConnectionEntry(rs, mdo.getDeviceID());
				summarize(e);
				if (connectionsList.size() < pageSize && e.matches(eventId, clusterId, serverId))
					connectionsList.add(e);
			}
		} catch (SQLException e) {
			error("sessions", e.toString());
		} finally {
			db.close();
		}
	}

	private void error(String key, String text) {
		if (errors == null)
			errors = new HashMap();
		errors.put(key, text);
	}

	private static void minMax(long[] range, long value) {
		if (value < 0)
			return;
		if (range[0] < 0 || value < range[0]) range[0] = value;
		if (range[1] < 0 || value > range[1]) range[1] = value;
	}

	private void summarize(ConnectionEntry e) {
		serversList.put(e.clusterId + "/" + e.serverId, e.clusterId + "/" + e.serverId);
		upload += e.upload;
		download += e.download;
		totalTime += e.seconds;
		if (firstUsed == null || e.start.before(firstUsed))
			firstUsed = e.start;
		String type = e.type();
		if ("modem".equals(type)) {
			modem++;
			minMax(rateDialup, e.rate());
			minMax(speed, e.speedBps());
		} else if ("ethernet".equals(type)) {
			ethernet++;
			minMax(rateEthernet, e.rate());
		} else if ("wireless".equals(type))
			wireless++;
		else
			other++;
	}

	private static String format(Date d) {
		return (d != null) ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d) : "";
	}

	private static String range(long value) {
		return (value >= 0) ? Long.toString(value) : "N/A";
	}

	public HashMap getErrors() { return errors; }
	/** The servers the device's sessions ran on, by cluster and server id. */
	public Map getServersList() { return serversList; }
	public List getConnectionsList() { return connectionsList; }
	public String getCurrentTime() { return format(currentTime); }
	public String getDeviceType() { return deviceType; }
	public String getStatusDisp() { return connected ? "Connected" : "Not connected"; }
	public String getModem() { return Integer.toString(modem); }
	public String getEthernet() { return Integer.toString(ethernet); }
	public String getWireless() { return Integer.toString(wireless); }
	public String getOther() { return Integer.toString(other); }
	public String getTotal() { return Integer.toString(modem + ethernet + wireless + other); }
	/** Seconds in all sessions. */
	public String getTotalTime() { return Long.toString(totalTime); }
	public String getLastUsed() { return format(lastUsed); }
	public String getFirstUsed() { return format(firstUsed); }
	public String getUpload() { return Long.toString(upload); }
	public String getDownload() { return Long.toString(download); }
	public String getMinRateEthernet() { return range(rateEthernet[0]); }
	public String getMaxRateEthernet() { return range(rateEthernet[1]); }
	public String getMinRateDialup() { return range(rateDialup[0]); }
	public String getMaxRateDialup() { return range(rateDialup[1]); }
	public String getMinSpeed() { return range(speed[0]); }
	public String getMaxSpeed() { return range(speed[1]); }

	/** One session of the device. */
	public static class ConnectionEntry {
		private String evtId;
		private String clusterId;
		private String serverId;
		private Date start;
		private Date end;
		private long seconds;
		private String method, source, clName, clVers, clRx, clTx, clWait, protName, protVers, remAddr, via, speed;
		private long upload, download;

		ConnectionEntry(ResultSet rs, String deviceId) throws SQLException {
			evtId = Integer.toString(rs.getInt(1));
			clusterId = text(rs.getString(2));
			serverId = text(rs.getString(3));
			start = rs.getTimestamp(4);
			Timestamp e = rs.getTimestamp(5);
			end = e;
			seconds = ((end != null ? end.getTime() : System.currentTimeMillis()) - start.getTime()) / 1000;
			method = text(rs.getString(6));
			source = text(rs.getString(7));
			clName = text(rs.getString(8));
			clVers = text(rs.getString(9));
			clRx = text(rs.getString(10));
			clTx = text(rs.getString(11));
			clWait = text(rs.getString(12));
			protName = text(rs.getString(13));
			protVers = text(rs.getString(14));
			remAddr = text(rs.getString(15));
			via = text(rs.getString(16));
			speed = text(rs.getString(17));
			upload = rs.getLong(18);
			download = rs.getLong(19);
			this.deviceId = deviceId;
		}

		private String deviceId;

		private static String text(String s) {
			return (s != null) ? s : "";
		}

		boolean matches(String eventId, String clusterId, String serverId) {
			return eventId == null || ((deviceId + evtId).equals(eventId) && this.clusterId.equals(clusterId)
				&& this.serverId.equals(serverId));
		}

		String type() {
			String s = source.toLowerCase();
			if (s.indexOf("modem") >= 0 || s.indexOf("pbx") >= 0 || s.indexOf("dial") >= 0)
				return "modem";
			if (s.indexOf("ethernet") >= 0 || s.indexOf("lan") >= 0)
				return "ethernet";
			if (s.indexOf("wireless") >= 0 || s.indexOf("mobile") >= 0 || s.indexOf("gprs") >= 0 || s.indexOf("cdma") >= 0)
				return "wireless";
			return "other";
		}

		/** Bits per second over the session, -1 for an empty one. */
		long rate() {
			return (seconds > 0) ? (upload + download) * 8 / seconds : -1;
		}

		long speedBps() {
			try {
				return Long.parseLong(speed);
			} catch (NumberFormatException ex) {
				return -1;
			}
		}

		/** The event id without the device id. */
		public String getEvtIdSubs() { return evtId; }
		public String getClusterId() { return clusterId; }
		public String getServerId() { return serverId; }
		/** "y" for odd event ids, to stripe the list. */
		public String getOdd() { return (Integer.parseInt(evtId) % 2 == 1) ? "y" : "n"; }
		public String getTime() { return format(start); }
		public String getEndTime() { return format(end); }
		/** Seconds. */
		public String getDuration() { return Long.toString(seconds); }
		public String getMethod() { return method; }
		public String getSource() { return source; }
		public String getSpeed() { return speed; }
		public String getUpload() { return Long.toString(upload); }
		public String getDownload() { return Long.toString(download); }
		public String getRate() { return range(rate()); }
		public String getClName() { return clName; }
		public String getClVers() { return clVers; }
		public String getClRx() { return clRx; }
		public String getClTx() { return clTx; }
		public String getClWait() { return clWait; }
		public String getProtName() { return protName; }
		public String getProtVers() { return protVers; }
		public String getRemAddr() { return remAddr; }
		public String getNetwork() { return type(); }
		public String getVia() { return via; }
		/** Errors the session logged (severity minor or worse), from the log archive table. */
		public String getErrCount() {
			ConfigDB db = new ConfigDB();
			try {
				ResultSet rs = db.executeQuery("SELECT COUNT(*) FROM LogEntry WHERE tag = ? AND severity >= 4",
					new Object[] { deviceId + evtId });
				return rs.next() ? Integer.toString(rs.getInt(1)) : "0";
			} catch (SQLException e) {
				return "";
			} finally {
				db.close();
			}
		}
	}
}
