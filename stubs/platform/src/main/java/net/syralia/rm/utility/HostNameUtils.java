// Stand-in for the host server platform's device registry (net.syralia.rm), which is not part of
// this project: only the members the plug-ins call.
package net.syralia.rm.utility;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.dp.db.ConfigDB;
import net.syralia.util.log.Log;

/** The host names in use, each held by one device (table HostName). */
public class HostNameUtils {

	public static boolean isDuplicate(String hostName) {
		ConfigDB db = new ConfigDB();
		try {
			ResultSet rs = db.executeQuery("SELECT COUNT(*) FROM HostName WHERE hostName = ?", new Object[] { hostName });
			return rs.next() && rs.getInt(1) > 0;
		} catch (SQLException e) {
			Log.log(HostNameUtils.class, e.toString(), 4, 2576);
			return false;
		} finally {
			db.close();
		}
	}

	public static void addDeviceHostName(String deviceId, String hostName) {
		update("INSERT INTO HostName (hostName, deviceID) VALUES (?, ?)", new Object[] { hostName, deviceId });
	}

	/** Frees the host name if this device holds it. */
	public static void removeDeviceHostName(String deviceId, String hostName) {
		update("DELETE FROM HostName WHERE hostName = ? AND deviceID = ?", new Object[] { hostName, deviceId });
	}

	/** Frees the host name, whoever holds it. */
	public static void removeDeviceHostName(String hostName) {
		update("DELETE FROM HostName WHERE hostName = ?", new Object[] { hostName });
	}

	private static void update(String sql, Object[] values) {
		ConfigDB db = new ConfigDB();
		try {
			db.executeUpdate(sql, values);
		} catch (SQLException e) {
			Log.log(HostNameUtils.class, e.toString(), 4, 2576);
		} finally {
			db.close();
		}
	}
}
