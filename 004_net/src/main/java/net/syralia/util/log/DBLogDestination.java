package net.syralia.util.log;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import net.syralia.util.db.DB;
import net.syralia.util.db.Table2;
import net.syralia.util.log.db.LogClassDB;
import net.syralia.util.log.db.LogClassSQLObj;
import net.syralia.util.log.db.LogEntryDB;
import net.syralia.util.log.db.LogEntrySQLObj;

/**
 * DBLogDestination writes each log entry into the LogEntry table of the database, and the
 * caller class into the LogClass table, and gives them back as the log archive.
 *
 * @see LogArchive
 */
public class DBLogDestination implements LogDestination, LogArchive {

	// LogEntry.message is a varchar(7000); a longer message goes on in the next entries
	private static final int MAX_MESSAGE = 7000;

	// Set while this thread writes an entry: Table2 logs its own SQL errors, and those entries
	// must not come back here.
	private static final ThreadLocal writing = new ThreadLocal();

	public boolean write(LogEntry logEntry) {
		// A nested call on this thread, from an error that Table2 logs during the insert, is
		// dropped and reported as not written.
		if (writing.get() != null) {
			return false;
		}
		writing.set(Boolean.TRUE);
		try {
			DB db = new DB();
			Table2 entries = new Table2(db, new LogEntryDB());
			boolean ret = true;
			// a copy, since getOverflow shortens the entry that the other destinations also get
			LogEntry le = new LogEntry(logEntry);
			// Each pass stores at most MAX_MESSAGE characters. For example, a 15000 character
			// message gives rows of 7000, 7000 and 1000.
			while (le != null) {
				LogEntry next = le.getOverflow(MAX_MESSAGE);
				// add is evaluated before the &&, so one failure never skips the later parts; ret
				// stays false once any add fails.
				ret = entries.add(le, false) && ret;
				le = next;
			}
			Table2 classes = new Table2(db, new LogClassDB());
			// A caller class is recorded only the first time it logs. The result of this add does
			// not change the return value.
			if (classes.get(logEntry.getCallerName()) == null) {
				classes.add(new LogClass(logEntry.getCallerName()), false);
			}
			return ret;
		} finally {
			// Cleared in finally, so an exception does not leave this thread cut off from database
			// logging.
			writing.set(null);
		}
	}

	// Implementation of LogArchive

	public ArrayList getEntries(LogArchiveFilter filter) {
		LogEntrySQLObj sqlObj = new LogEntrySQLObj();
		sqlObj.setAscending(!filter.getDescending());
		sqlObj.setLastId(filter.getLastShown());
		sqlObj.setLastTime(filter.getLastShownTime());
		sqlObj.setSeverity(filter.getSeverity());
		sqlObj.setAnyKeyword(filter.getKeywords());
		sqlObj.setAllKeywords(filter.getMustKeywords());
		sqlObj.setThread(filter.getThread());
		sqlObj.setClassName(filter.getClassName());
		sqlObj.setMsgSubstr(filter.getMsg());
		sqlObj.setStartInterval(filter.getTimeStart());
		sqlObj.setEndInterval(filter.getTimeEnd());
		sqlObj.setRecId(filter.getId());
		sqlObj.setTag(filter.getTag());
		sqlObj.setServers(filter.getServers());
		return new Table2(new DB(), new LogEntryDB()).getList(sqlObj, filter.getMaxNb());
	}

	public ArrayList getClassNames() {
		ArrayList ret = new ArrayList();
		ArrayList classes = new Table2(new DB(), new LogClassDB()).getList(new LogClassSQLObj());
		// getList gives null when the table cannot be read; the result is then an empty list, not
		// null.
		if (classes != null) {
			for (int i = 0; i < classes.size(); i++) {
				ret.add(((LogClass)classes.get(i)).getName());
			}
		}
		return ret;
	}

	public boolean clear() {
		DB db = new DB();
		// Entries are deleted before classes. When the first delete fails, the second is not
		// tried.
		return new Table2(db, new LogEntryDB()).delete() && new Table2(db, new LogClassDB()).delete();
	}

	public int trim(int cnt) throws SQLException {
		// A zero or negative count deletes nothing.
		if (cnt <= 0) {
			return 0;
		}
		// the oldest first
		LogEntrySQLObj sqlObj = new LogEntrySQLObj();
		sqlObj.setAscending(true);
		Table2 entries = new Table2(new DB(), new LogEntryDB());
		// At most cnt rows, oldest first; fewer when the table holds fewer.
		ArrayList oldest = entries.getList(sqlObj, cnt);
		if (oldest == null) {
			throw new SQLException("Unable to read the " + LogEntryDB.DB_TABLE + " table");
		}
		return entries.delete(oldest.iterator());
	}

	public int trim(Date toDate) throws SQLException {
		DB db = new DB();
		try {
			// Only entries strictly older than toDate are deleted; an entry at exactly toDate
			// stays.
			return db.executeUpdate("DELETE FROM " + LogEntryDB.DB_TABLE + " WHERE time < ?",
					new Timestamp(toDate.getTime()));
		} finally {
			// The connection is closed even when the statement throws.
			db.close();
		}
	}
}
