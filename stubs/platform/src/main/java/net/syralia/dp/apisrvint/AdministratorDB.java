// Stand-in for the host server platform (net.syralia.dp.apisrvint), which is not part of this
// project: only the members the plug-ins call.
package net.syralia.dp.apisrvint;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.util.db.DB;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.ObjectDB;

/** Maps Administrator objects to the Administrator table. */
public class AdministratorDB extends ObjectDB {
	public static final String DB_TABLE = "Administrator";
	public static final String[] DB_ELEMENTS = { "userID", "password", "adminSpace" };
	public static final String[] DB_TYPES = { "varchar(100)", "varchar(64)", "varchar(255)" };
	public static final String[] DB_KEYS = { "userID" };

	public AdministratorDB() {
		super(DB_TABLE, DB_ELEMENTS, DB_TYPES, DB_KEYS);
	}

	public IdbObj buildObject(ResultSet result) throws SQLException {
		return new Administrator(DB.getString(result, 1), DB.getString(result, 2), DB.getString(result, 3));
	}

	public Object[] getElementObjects(IdbObj obj) {
		Administrator a = (Administrator)obj;
		return new Object[] { a.getUserID(), a.getPasswordHash(), a.getAdminSpace() };
	}

	public Object[] getKeyObjects(IdbObj obj) {
		return new Object[] { ((Administrator)obj).getUserID() };
	}
}
