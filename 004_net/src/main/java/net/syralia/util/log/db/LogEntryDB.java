/*
 * Maps LogEntry objects to the LogEntry table and back. Column names, SQL types and the key are
 * listed index by index in the three arrays, which go to ObjectDB with the sequence name.
 * buildObject reads each result column by position, so columns must arrive in DB_ELEMENTS order.
 * getElementObjects trims the caller string and message so the row fits DB.MAX_RECORD_SIZE and
 * each column width, and getKeyObjects gives the numeric ID.
 */
package net.syralia.util.log.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.util.db.DB;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.ObjectDB;
import net.syralia.util.log.LogEntry;

public class LogEntryDB extends ObjectDB {
	public static final String DB_TABLE = "LogEntry";
	public static final String[] DB_ELEMENTS = {
		"ID",
		"thread", 
		"callerName", 
		"callerInstance", 
		"callerString", 
		"message", 
		"severity",
		"keywords", 
		"time", 
		"tag",
		"clusterId",
		"serverId",
	};
	public static final String[] DB_TYPES = {
		"int",
		"varchar(100)",
		"varchar(100)",
		"varchar(100)",
		"varchar(722)",
		"varchar(7000)",
		"smallint",
		"int",
		"datetime",
		"varchar(100)",
		"varchar(50)",
		"varchar(50)",
	};
	public static final String[] DB_KEYS = { "ID", };

	public static final String SEQ_STRING = "LogEntrySeq";

	public LogEntryDB() {
		super(SEQ_STRING, DB_TABLE, DB_ELEMENTS, DB_TYPES, DB_KEYS);
	}
	public IdbObj buildObject(ResultSet result) throws SQLException {
		LogEntry le = new LogEntry(result.getInt(1),
		    			DB.getString(result, 2),
		    			DB.getString(result, 3),
		    			DB.getString(result, 4),
		    			DB.getString(result, 5),
		    			DB.getString(result, 6),
		    			result.getInt(7),
		    			result.getInt(8),
		    			result.getTimestamp(9),
		    			DB.getString(result, 10),
		    			DB.getString(result, 11),
		    			DB.getString(result, 12));
		return (IdbObj)le;
	}
	public Object[] getElementObjects(IdbObj obj) {
		LogEntry le = (LogEntry)obj;
		// Starts from a fixed 38 and adds the short text lengths. callerName, thread, tag and
		// callerString are read with no null check, so they must be non-null, while a null
		// callerInstance simply adds nothing.
		int size = 38;

		size += le.getCallerName().length();
		if (le.getCallerInstance() != null) size += le.getCallerInstance().length();
		size += le.getThread().length();
		size += le.getTag().length();
		int csSz = le.getCallerString().length();
		int msgSz = le.getMsg().toString().length();
		int csSzN = 0;
		int msgSzN = 0;
		// shrink caller string and message proportionally to fit the row size limit
		if (size + csSz + msgSz > DB.MAX_RECORD_SIZE) {
			float avail = DB.MAX_RECORD_SIZE - size;
			float needed = csSz + msgSz;
			// Both texts shrink by one ratio: with 2000 characters free and lengths 1000 and 3000,
			// the ratio is 0.5, giving 500 and 1500.
			float ratio = avail / needed;
			csSzN = (int)(csSz * ratio);
			msgSzN = (int)(msgSz * ratio);
		}
		// also keep each value within its column limit
		if ((csSzN == 0 && csSz > 722) || csSzN > 722) csSzN = 722;
		if ((msgSzN == 0 && msgSz > 7000) || msgSzN > 7000) msgSzN = 7000;
		Object sa[] = new Object[DB_ELEMENTS.length];
		sa[0] = le.getName();
		sa[1] = le.getThread();
		sa[2] = le.getCallerName();
		if (le.getCallerInstance() != null) sa[3] = le.getCallerInstance();
		else sa[3] = "<none>";
		if (csSzN > 0) sa[4] = le.getCallerString().substring(0, csSzN);
		else sa[4] = le.getCallerString();
		if (msgSzN > 0) sa[5] = le.getMsg().toString().substring(0, msgSzN);
		else sa[5] = le.getMsg().toString();
		sa[6] = new Integer(le.getSeverity());
		sa[7] = new Integer(le.getKeywords());
		sa[8] = le.getTime();
		sa[9] = le.getTag();
		sa[10] = le.getClusterId();
		sa[11] = le.getServerId();
		return sa;
	}
	public Object[] getKeyObjects(IdbObj obj) {
		LogEntry le = (LogEntry)obj;
		Object[] ret = { 
			new Integer(le.getId()), 
		};
		return ret;
	}
}
