// Stand-in for the host server platform (net.syralia.dp.db), which is not part of this project:
// only the members the plug-ins call.
package net.syralia.dp.db;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.syralia.edp.common.MT;
import net.syralia.edp.server.DeviceProtocol;
import net.syralia.edp.server.MDHConnection;
import net.syralia.protocol.common.ProtocolTransport;
import net.syralia.protocol.server.ConnectionReport;
import net.syralia.protocol.server.DeviceConnection;
import net.syralia.protocol.server.TrafficReport;
import net.syralia.util.PropertiesManager;

/**
 * What the host knows of a device's current connection: its connection report, its traffic and
 * its transport. All values are text; a device that is not connected answers "no" and blanks.
 */
public class ConnectionInfo {
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private DeviceConnection conn;
	private String sessionId;
	private Date connectionTime;

	public ConnectionInfo(DeviceConnection conn, String sessionId, Date connectionTime) {
		this.conn = conn;
		this.sessionId = (sessionId != null) ? sessionId : "";
		this.connectionTime = connectionTime;
	}

	private String report(String name) {
		ConnectionReport report = (conn != null) ? conn.getConnectionReport() : null;
		Object value = (report != null) ? report.getPropertyValue(name) : null;
		return (value != null) ? value.toString() : "";
	}

	private ProtocolTransport transport() {
		return (conn instanceof DeviceProtocol) ? ((DeviceProtocol)conn).getTransportLayer() : null;
	}

	private static String format(Date date) {
		if (date == null)
			return "";
		synchronized (FORMAT) {
			return FORMAT.format(date);
		}
	}

	public String getConnected() { return (conn != null) ? "yes" : "no"; }
	public String getSource() { return report(ConnectionReport.CONN_TYPE_T); }
	public String getProtocolName() { return report(ConnectionReport.PROT_NAME); }
	public String getProtocolVersion() { return report(ConnectionReport.PROT_VERS); }
	public String getNetAddress() { return report(ConnectionReport.DEV_NET_ADDR); }
	public String getNetType() { return ""; }
	public String getSessionId() { return sessionId; }
	public String getConnectionTime() { return format(connectionTime); }
	public String getConnectionMethod() { return (conn != null) ? conn.getTransportName() : ""; }
	public String getPersistentMDH() {
		ProtocolTransport t = transport();
		return (t instanceof MDHConnection) ? (((MDHConnection)t).isPersistentConnection() ? "yes" : "no") : "";
	}
	public String getConnectionLayerName() { return report(ConnectionReport.COMM_LAYER_NAME); }
	public String getConnectionLayerVersion() { return report(ConnectionReport.COMM_LAYER_VERSION); }
	public String getConnectionLayerRx() { return report(ConnectionReport.COMM_LAYER_RX); }
	public String getConnectionLayerTx() { return report(ConnectionReport.COMM_LAYER_TX); }
	public String getConnectionLayerWait() { return report(ConnectionReport.COMM_LAYER_WAIT); }
	public String getLastRxTime() {
		ProtocolTransport t = transport();
		return format((t instanceof MT) ? ((MT)t).getLastRxTime() : (t instanceof MDHConnection) ? ((MDHConnection)t).getLastRxTime() : null);
	}
	public String getLastRxType() {
		ProtocolTransport t = transport();
		boolean ka = (t instanceof MT) ? ((MT)t).isLastRxKa() : (t instanceof MDHConnection) && ((MDHConnection)t).isLastRxKa();
		return ka ? "ka" : "";
	}
	public String getLastTxTime() {
		ProtocolTransport t = transport();
		return format((t instanceof MT) ? ((MT)t).getLastTxTime() : (t instanceof MDHConnection) ? ((MDHConnection)t).getLastTxTime() : null);
	}
	public String getLastTxType() {
		ProtocolTransport t = transport();
		boolean ka = (t instanceof MT) ? ((MT)t).isLastTxKa() : (t instanceof MDHConnection) && ((MDHConnection)t).isLastTxKa();
		return ka ? "ka" : "";
	}
	public String getUploadBytes() {
		TrafficReport traffic = (conn != null) ? conn.getTrafficReport() : null;
		return (traffic != null) ? Integer.toString(traffic.getBytesIn()) : "";
	}
	public String getDownloadBytes() {
		TrafficReport traffic = (conn != null) ? conn.getTrafficReport() : null;
		return (traffic != null) ? Integer.toString(traffic.getBytesOut()) : "";
	}
	public String getSpeed() { return report(ConnectionReport.PPP_SPEED_T); }
	public String getApplication() { return ""; }
	public String getServer() { return PropertiesManager.getInstance().getProperty("server.name", ""); }
	public String getViaHeaders() { return report(ConnectionReport.VIA_HEADER); }
}
