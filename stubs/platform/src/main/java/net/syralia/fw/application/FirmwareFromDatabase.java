// Stand-in for the host's firmware plug-in (net.syralia.fw), which is not part of this project:
// only the members the plug-ins call.
package net.syralia.fw.application;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.dp.db.ConfigDB;

/** Firmware images stored by device type, target and version (table FirmwareImage). */
public class FirmwareFromDatabase {
	public byte[] getImageFor(FirmwareTarget target) throws ImageUnavailableException {
		ConfigDB db = new ConfigDB();
		try {
			ResultSet rs = db.executeQuery("SELECT image FROM FirmwareImage WHERE deviceType = ? AND target = ? AND version = ?",
				new Object[] { target.getDeviceType(), new Integer(target.getTarget()), new Integer(target.getVersion()) });
			if (!rs.next())
				throw new ImageUnavailableException(VersionHelper.formatVersion(target.getVersion()));
			return rs.getBytes(1);
		} catch (SQLException e) {
			throw new ImageUnavailableException(e.toString());
		} finally {
			db.close();
		}
	}
}
