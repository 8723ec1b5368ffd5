/*
 * Maps LogClass objects to the LogClass table, which has one varchar(100) column, name, that is
 * also its key. buildObject makes a LogClass from the first result column. getElementObjects and
 * getKeyObjects each return a one-element array holding that name, so the row values and the key
 * are the same.
 */
package net.syralia.util.log.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.util.db.DB;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.ObjectDB;
import net.syralia.util.log.LogClass;

public class LogClassDB extends ObjectDB {
	public static final String DB_TABLE = "LogClass";
	public static final String[] DB_ELEMENTS = {
		"name", 
	};
	public static final String[] DB_TYPES = {
		"varchar(100)",
	};
	public static final String[] DB_KEYS = { "name", };

	public LogClassDB() {
		super(DB_TABLE, DB_ELEMENTS, DB_TYPES, DB_KEYS);
	}
	public IdbObj buildObject(ResultSet result) throws SQLException {
		LogClass lc = new LogClass(DB.getString(result, 1));
		return (IdbObj)lc;
	}
	public Object[] getElementObjects(IdbObj obj) {
		LogClass lc = (LogClass)obj;
		Object sa[] = new Object[DB_ELEMENTS.length];

		sa[0] = lc.getName();
		return sa;
	}
	public Object[] getKeyObjects(IdbObj obj) {
		LogClass lc = (LogClass)obj;
		Object[] ret = { 
			lc.getName(), 
		};
		return ret;
	}
}
