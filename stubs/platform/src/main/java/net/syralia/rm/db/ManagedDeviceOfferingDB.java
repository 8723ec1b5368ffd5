// Stand-in for the host server platform's device registry (net.syralia.rm), which is not part of
// this project: only the members the plug-ins call.
package net.syralia.rm.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.util.db.DB;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.ObjectDB;

/** Maps ManagedDeviceOffering objects to the ManagedDeviceOffering table, keyed by device id. */
public class ManagedDeviceOfferingDB extends ObjectDB {
	public static final String DB_TABLE = "ManagedDeviceOffering";
	public static final String[] DB_ELEMENTS = { "deviceID", "deviceType", "hostName", "restricted", "LKA", "lastUsed", "offering" };
	public static final String[] DB_TYPES = { "varchar(64)", "varchar(100)", "varchar(255)", "int", "varchar(255)", "datetime", "varchar(100)" };
	public static final String[] DB_KEYS = { "deviceID" };

	public ManagedDeviceOfferingDB() {
		super(DB_TABLE, DB_ELEMENTS, DB_TYPES, DB_KEYS);
	}

	public IdbObj buildObject(ResultSet result) throws SQLException {
		return new ManagedDeviceOffering(DB.getString(result, 1), DB.getString(result, 2), DB.getString(result, 3),
			result.getInt(4) != 0, DB.getString(result, 5), result.getTimestamp(6), DB.getString(result, 7));
	}

	public Object[] getElementObjects(IdbObj obj) {
		ManagedDeviceOffering mdo = (ManagedDeviceOffering)obj;
		return new Object[] { mdo.getDeviceID(), mdo.getDeviceType(), mdo.getHostName(),
			new Integer(mdo.getRestricted() ? 1 : 0), mdo.getLKA(), mdo.getLastUsed(), mdo.getOffering() };
	}

	public Object[] getKeyObjects(IdbObj obj) {
		return new Object[] { ((ManagedDeviceOffering)obj).getDeviceID() };
	}
}
