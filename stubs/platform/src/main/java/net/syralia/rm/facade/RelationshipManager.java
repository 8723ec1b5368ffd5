// Stand-in for the host server platform's device registry (net.syralia.rm), which is not part of
// this project: only the members the plug-ins call.
package net.syralia.rm.facade;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.dp.api.srvint.DeviceLicenseException;
import net.syralia.dp.apisrvint.DeviceManagerImpl;
import net.syralia.dp.db.ConfigDB;
import net.syralia.util.License;

/**
 * Writes the host's device registry (table ManagedDeviceOffering). A new device is refused past
 * the number of devices the licence grants; the DeviceManager's listeners are told of every
 * device added and removed.
 */
public class RelationshipManager {

	public DeviceIdentifier getDID(String deviceId) {
		return new DeviceIdentifier(deviceId);
	}

	/** The device's host name, "" when it has none. */
	public String getHostName(DeviceIdentifier did) throws UnknownDeviceException, PersistenceException {
		ConfigDB db = new ConfigDB();
		try {
			ResultSet rs = db.executeQuery("SELECT hostName FROM ManagedDeviceOffering WHERE deviceID = ?", new Object[] { did.toString() });
			if (!rs.next())
				throw new UnknownDeviceException(did.toString());
			String hostName = rs.getString(1);
			return (hostName != null) ? hostName : "";
		} catch (SQLException e) {
			throw new PersistenceException(e.toString());
		} finally {
			db.close();
		}
	}

	public void addNewDevice(DeviceTypeInfo type, DeviceIdentifier did, String offering) throws AddDeviceHookException,
			UnknownOfferingException, DuplicateDeviceException, PersistenceException, DeviceLicenseException {
		ConfigDB db = new ConfigDB();
		try {
			ResultSet rs = db.executeQuery("SELECT COUNT(*) FROM Offering WHERE name = ?", new Object[] { offering });
			rs.next();
			if (rs.getInt(1) == 0)
				throw new UnknownOfferingException(offering);
			db.relConnection();
			rs = db.executeQuery("SELECT COUNT(*) FROM ManagedDeviceOffering WHERE deviceID = ?", new Object[] { did.toString() });
			rs.next();
			if (rs.getInt(1) > 0)
				throw new DuplicateDeviceException(did.toString());
			db.relConnection();
			rs = db.executeQuery("SELECT COUNT(*) FROM ManagedDeviceOffering", new Object[0]);
			rs.next();
			if (rs.getInt(1) >= new License().getNumOfSubscribers())
				throw new DeviceLicenseException(did.toString());
			db.relConnection();
			db.executeUpdate("INSERT INTO ManagedDeviceOffering (deviceID, deviceType, hostName, restricted, LKA, offering) "
				+ "VALUES (?, ?, ?, ?, ?, ?)", new Object[] { did.toString(), type.getType(), "", new Integer(0), "", offering });
		} catch (SQLException e) {
			throw new PersistenceException(e.toString());
		} finally {
			db.close();
		}
		try {
			DeviceManagerImpl.getInstance().fireDeviceAdded(did.toString());
		} catch (RuntimeException e) {
			throw new AddDeviceHookException(e.toString());
		}
	}

	public void setDeviceTypeByRange(DeviceIdentifier did, int count, String type) throws UnknownDeviceException, PersistenceException {
		updateRange("UPDATE ManagedDeviceOffering SET deviceType = ? WHERE deviceID = ?", type, did, count);
	}

	public void restrictDevicesByRange(DeviceIdentifier did, int count) throws UnknownDeviceException, PersistenceException {
		updateRange("UPDATE ManagedDeviceOffering SET restricted = ? WHERE deviceID = ?", new Integer(1), did, count);
	}

	public void unrestrictDevicesByRange(DeviceIdentifier did, int count) throws UnknownDeviceException, PersistenceException {
		updateRange("UPDATE ManagedDeviceOffering SET restricted = ? WHERE deviceID = ?", new Integer(0), did, count);
	}

	public void setLastKnownAddress(DeviceIdentifier did, String address) throws UnknownDeviceException, PersistenceException {
		updateRange("UPDATE ManagedDeviceOffering SET LKA = ? WHERE deviceID = ?", address, did, 1);
	}

	public void setHostName(DeviceIdentifier did, String hostName) throws UnknownDeviceException, PersistenceException {
		updateRange("UPDATE ManagedDeviceOffering SET hostName = ? WHERE deviceID = ?", hostName, did, 1);
	}

	/** Removes count devices from did on; each is then told to the DeviceManager's listeners. */
	public void deleteDevicesByRange(DeviceIdentifier did, int count) throws UnknownDeviceException, PersistenceException {
		for (int i = 0; i < count; i++, did = did.next()) {
			ConfigDB db = new ConfigDB();
			try {
				if (db.executeUpdate("DELETE FROM ManagedDeviceOffering WHERE deviceID = ?", new Object[] { did.toString() }) == 0)
					throw new UnknownDeviceException(did.toString());
			} catch (SQLException e) {
				throw new PersistenceException(e.toString());
			} finally {
				db.close();
			}
			DeviceManagerImpl.getInstance().fireDeviceDeleted(did.toString());
		}
	}

	private void updateRange(String sql, Object value, DeviceIdentifier did, int count)
			throws UnknownDeviceException, PersistenceException {
		ConfigDB db = new ConfigDB();
		try {
			for (int i = 0; i < count; i++, did = did.next()) {
				if (db.executeUpdate(sql, new Object[] { value, did.toString() }) == 0)
					throw new UnknownDeviceException(did.toString());
			}
		} catch (SQLException e) {
			throw new PersistenceException(e.toString());
		} finally {
			db.close();
		}
	}
}
