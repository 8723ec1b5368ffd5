// Stand-in for the host server platform (net.syralia.dp.apisrvint), which is not part of this
// project: only the members the plug-ins call.
package net.syralia.dp.apisrvint;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.syralia.dp.api.srvint.DeviceManager;
import net.syralia.dp.api.srvint.DeviceManagerListener;
import net.syralia.dp.db.ConfigDB;
import net.syralia.protocol.common.DeviceID;
import net.syralia.rm.db.ManagedDeviceOffering;
import net.syralia.rm.db.ManagedDeviceOfferingDB;
import net.syralia.util.db.Table2;
import net.syralia.util.log.Log;

/**
 * The host's device registry: device types (table DeviceType) and managed devices (table
 * ManagedDeviceOffering), and the listeners told when a device is provisioned or removed.
 */
public class DeviceManagerImpl implements DeviceManager {
	private static DeviceManagerImpl instance = new DeviceManagerImpl();

	private List listeners = new ArrayList();

	public static DeviceManagerImpl getInstance() {
		return instance;
	}

	public synchronized void addListener(DeviceManagerListener listener) {
		listeners.add(listener);
	}

	/** Tells the listeners that a device was provisioned. */
	public void fireDeviceAdded(String deviceID) {
		for (Iterator it = getListeners().iterator(); it.hasNext();)
			((DeviceManagerListener)it.next()).addDevice(deviceID);
	}

	/** Tells the listeners that a device was removed. */
	public void fireDeviceDeleted(String deviceID) {
		for (Iterator it = getListeners().iterator(); it.hasNext();)
			((DeviceManagerListener)it.next()).deleteDevice(deviceID);
	}

	private synchronized List getListeners() {
		return new ArrayList(listeners);
	}

	public Collection getDeviceTypeList() {
		List types = new ArrayList();
		ConfigDB db = new ConfigDB();
		try {
			ResultSet rs = db.executeQuery("SELECT name FROM DeviceType ORDER BY name", new Object[0]);
			while (rs.next())
				types.add(rs.getString(1));
		} catch (SQLException e) {
			Log.log(this, e.toString(), 4, 2576);
		} finally {
			db.close();
		}
		return types;
	}

	public int getNumberOfDevicesUsingType(String type) {
		ConfigDB db = new ConfigDB();
		try {
			ResultSet rs = db.executeQuery("SELECT COUNT(*) FROM ManagedDeviceOffering WHERE deviceType = ?", new Object[] { type });
			return rs.next() ? rs.getInt(1) : 0;
		} catch (SQLException e) {
			Log.log(this, e.toString(), 4, 2576);
			return 0;
		} finally {
			db.close();
		}
	}

	public void addDeviceType(String type) {
		update("INSERT INTO DeviceType (name) VALUES (?)", new Object[] { type });
	}

	public void removeDeviceType(String type) {
		update("DELETE FROM DeviceType WHERE name = ?", new Object[] { type });
	}

	/** The type of a managed device, or null when the device is not in the registry. */
	public String getType(DeviceID id) {
		ManagedDeviceOffering mdo = getOffering(id.toString());
		return (mdo != null) ? mdo.getDeviceType() : null;
	}

	/** The host name of a managed device; the identifier's text is the device id. */
	public String getHostName(Object identifier) {
		ManagedDeviceOffering mdo = getOffering(identifier.toString());
		return (mdo != null) ? mdo.getHostName() : null;
	}

	/** The last address a managed device was seen at. */
	public String getLastKnownAddress(Object identifier) {
		ManagedDeviceOffering mdo = getOffering(identifier.toString());
		return (mdo != null) ? mdo.getLKA() : null;
	}

	/** A managed device with the firmware versions recorded for it (table DeviceFirmware). */
	public ManagedDevice getManagedDevice(String deviceID) {
		String id = new DeviceID(deviceID).toString();
		Map firmware = new HashMap();
		ConfigDB db = new ConfigDB();
		try {
			ResultSet rs = db.executeQuery("SELECT target, version FROM DeviceFirmware WHERE deviceID = ?", new Object[] { id });
			while (rs.next())
				firmware.put(rs.getString(1), new DeviceFirmware(rs.getInt(2)));
		} catch (SQLException e) {
			Log.log(this, e.toString(), 4, 2576);
		} finally {
			db.close();
		}
		return new ManagedDevice(id, firmware);
	}

	private ManagedDeviceOffering getOffering(String deviceID) {
		return (ManagedDeviceOffering)new Table2(new ConfigDB(), new ManagedDeviceOfferingDB()).get(new DeviceID(deviceID).toString());
	}

	private void update(String sql, Object[] values) {
		ConfigDB db = new ConfigDB();
		try {
			db.executeUpdate(sql, values);
		} catch (SQLException e) {
			Log.log(this, e.toString(), 4, 2576);
		} finally {
			db.close();
		}
	}
}
