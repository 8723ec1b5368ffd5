/*
 * Builds the WHERE and ORDER BY text for reading log entries, with separate SQL for Oracle where
 * bitwise AND is not used. Callers set filters through the setters or setLastItem, call toString
 * for the SQL, then, when isPreparedStatement is true, bind the ? placeholders with setPsValues.
 * showValues lists the same values in the same order. toString must run before setPsValues,
 * because a record ID makes toString clear the date fields, removing their placeholders and their
 * bindings together.
 */
package net.syralia.util.log.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import net.syralia.util.db.DB;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.ListSQLObj;
import net.syralia.util.db.ServerIdentification;
import net.syralia.util.db.WhereSQLAbs;
import net.syralia.util.log.Log;
import net.syralia.util.log.LogEntry;

public class LogEntrySQLObj extends WhereSQLAbs implements ListSQLObj {

	public static final int SORT_TIME = 1;

	protected int sortKeyDefault = 1;
	protected int sortKey = sortKeyDefault;
	protected LogEntry lastItem = null;
	protected String lastId = null;
	protected Date lastTime = null;
	protected int sev = 0;
	protected int anyKeyw = 0;
	protected int allKeyw = 0;
	protected String thread = null;
	protected String className = null;
	protected String msgSubstr = null;
	protected Date startInterval = null;
	protected Date endInterval = null;
	protected String recId = null;
	protected String tag = null;
	protected String serverId = null;
	protected String clusterId = null;
	protected ArrayList servers = null;

	public LogEntrySQLObj() {
	}
	/**
	 * Copies every filter field; the dates, lastItem and servers list are shared with the source
	 * rather than duplicated.
	 */
	public LogEntrySQLObj(LogEntrySQLObj leObj) {
		super(leObj);
		sortKey = leObj.sortKey;
		lastItem = leObj.lastItem;
		lastId = leObj.lastId;
		lastTime = leObj.lastTime;
		sev = leObj.sev;
		anyKeyw = leObj.anyKeyw;
		allKeyw = leObj.allKeyw;
		thread = leObj.thread;
		className = leObj.className;
		msgSubstr = leObj.msgSubstr;
		startInterval = leObj.startInterval;
		endInterval = leObj.endInterval;
		recId = leObj.recId;
		tag = leObj.tag;
		serverId = leObj.serverId;
		clusterId = leObj.clusterId;
		servers = leObj.servers;
	}
	public void setLastId(String lastId) {
		this.lastId = lastId;
	}
	public void setLastTime(Date lastTime) {
		this.lastTime = lastTime;
	}
	public void setSeverity(int sev) {
		this.sev = sev;
	}
	public void setAnyKeyword(int anyKeyw) {
		this.anyKeyw = anyKeyw;
	}
	public void setAllKeywords(int allKeyw) {
		this.allKeyw = allKeyw;
	}
	public void setThread(String thread) {
		this.thread = thread;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public void setMsgSubstr(String msgSubstr) {
		this.msgSubstr = msgSubstr;
	}
	public void setStartInterval(Date startInterval) {
		this.startInterval = startInterval;
	}
	public void setEndInterval(Date endInterval) {
		this.endInterval = endInterval;
	}
	public void setRecId(String recId) {
		this.recId = recId;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
	public void setClusterId(String clusterId) {
		this.clusterId = clusterId;
	}
	public boolean setServers(ArrayList servers) { // list of serverIdentification
		this.servers = servers;
		return true;
	}
	/**
	 * True exactly when toString can write a ? placeholder, under the same conditions setPsValues
	 * checks before binding.
	 */
	public boolean isPreparedStatement() {
		return (
			startInterval != null ||
			endInterval != null ||
			(lastId != null && !lastId.equals("") && lastTime != null)
		);
	}
	public String toString() {
		String where = "";
		String str = "";

		// An ID lookup ignores every other filter; idValue makes it a plain number, so a
		// non-numeric ID throws NumberFormatException.
		if (recId != null && !recId.equals("")) {
			// if record id is provided then we just return that one 
			where = "WHERE ID = " + idValue(recId);
			// also we need to clear other date params
			startInterval = null;
			endInterval = null;
			lastTime = null;
			// No ORDER BY is added here, and with the dates now cleared isPreparedStatement and
			// setPsValues find nothing to bind, matching this text.
			return where;
		} else {
			// default sort by time descending
			String lastIdS = "";
			String orderS = "";
			if (!order) {
				orderS = " ORDER BY time DESC, ID DESC ";
				if (lastId != null && !lastId.equals("")) {
					// Ties on time are broken by ID, as in the ORDER BY: after a last row at time
					// T with ID 500, the next page holds rows before T plus rows at T with ID
					// below 500. Without lastTime only the ID is compared.
					if (lastTime == null) lastIdS = " ID < "+idValue(lastId);
					else lastIdS = " (time < ? OR (time = ? AND ID < " +
					idValue(lastId) + ")) ";
				}
			} else {
				orderS = " ORDER BY time ASC, ID ASC";
				if (lastId != null && !lastId.equals("")) {
					if (lastTime == null) lastIdS = " ID > "+idValue(lastId);
					else lastIdS = " (time > ? OR (time = ? AND ID > " +
					idValue(lastId) + ")) ";
				}
			}
			// if we have a lastId - we restrict the selection just to previous 
			// recids
			if (!lastIdS.equals("")) where = appendWhere(where, lastIdS);
			if (clusterId != null) {
				// Oracle stores an empty string as NULL, so an empty cluster ID there is matched
				// with IS NULL. A null clusterId adds no clause.
				if (clusterId.equals("") && DB.dbMgrType == DB.ORACLE) {
					where = appendWhere(where, "clusterId is NULL");
				} else {
					where = appendWhere(where, " clusterId = "+DB.quotes(clusterId)+" ");
				}
			}
			if (serverId != null && !serverId.equals("")) where = 
				appendWhere(where, " serverId = "+DB.quotes(serverId)+" ");
			// A mask of 0 or 15 adds no severity clause; elsewhere sev 6 gives (severity & CAST(6
			// as smallint)) <> 0.
			if (sev > 0 && sev != 15) {
				// Manager types 3 and 4 get one equality per bit instead of a bitwise AND.
				if (DB.getDbMgrType() == DB.ORACLE || DB.getDbMgrType() == 4) {
					str = "";
					if ((sev & Log.SEV_DEBUG) != 0) {
						if (!str.equals("")) str += " OR ";
						str += " severity = 1";
					}
					if ((sev & Log.SEV_INFO) != 0) {
						if (!str.equals("")) str += " OR ";
						str += " severity = 2";
					}
					if ((sev & Log.SEV_MINOR) != 0) {
						if (!str.equals("")) str += " OR ";
						str += " severity = 4";
					}
					if ((sev & Log.SEV_MAJOR) != 0) {
						if (!str.equals("")) str += " OR ";
						str += " severity = 8";
					}
					str = " ( " + str + " ) ";
				} else {
					str = " (severity & CAST("+sev+" as smallint)) <> 0 ";
				}
				where = appendWhere(where, str);
			}
			// The any-keyword mask is ignored when an all-keywords mask is set.
			if (anyKeyw > 0 && allKeyw == 0) {
				// With mask 5, an entry with keywords 4 matches, since any shared bit is enough.
				if (DB.getDbMgrType() == DB.ORACLE) str = oracleKeywords(anyKeyw, " OR ");
				else str = " (keywords & "+anyKeyw+") <> 0 ";
				where = appendWhere(where, str);
			}
			// Requires every bit of the mask, whatever other keyword bits the entry has.
			if (allKeyw > 0) {
				// With mask 5, keywords 7 matches because 7 & 5 = 5, but keywords 4 does not.
				if (DB.getDbMgrType() == DB.ORACLE) str = oracleKeywords(allKeyw, " AND ");
				else str = " (keywords & "+allKeyw+") = "+allKeyw+" ";
				where = appendWhere(where, str);
			}
			if (thread != null && !thread.equals("")) {
				// Only a leading wildcard is added, so this matches thread names ending with the
				// text, ignoring case.
				str = " UPPER(thread) LIKE " + 
					DB.quotes("%"+thread.toUpperCase()) + " ";
				where = appendWhere(where, str);
			}
			if (className != null && !className.equals("")) {
				str = " callerName = " + DB.quotes(className) + " ";
				where = appendWhere(where, str);
			}
			if (msgSubstr != null && !msgSubstr.equals("")) {
				// Wildcards on both sides make this a case-insensitive substring search.
				str = " UPPER(message) LIKE " + 
				DB.quotes("%"+msgSubstr.toUpperCase()+"%") + " ";
				where = appendWhere(where, str);
			}
			if (startInterval != null) {
				// Both interval bounds are inclusive; setPsValues binds them after the cursor
				// times.
				str = " time >= ?";
				where = appendWhere(where, str);
			}
			if (endInterval != null) {
				str = " time <= ?";
				where = appendWhere(where, str);
			}
			if (tag != null && !tag.equals("")) {
				str = " UPPER(tag) = " + 
				DB.quotes(tag.toUpperCase()) + " ";
				where = appendWhere(where, str);
			}
			// Each server becomes (cluster AND server), the pairs are joined by OR, and the whole
			// is parenthesised so the OR stays inside the AND chain.
			if (servers != null && servers.size() > 0) {
				str = "";
				for (int i = 0; i < servers.size(); i++) {
					ServerIdentification si = 
						(ServerIdentification)servers.get(i);
					String clusterClause = null;
					if (si.getClusterId().equals("") && 
						DB.dbMgrType == DB.ORACLE) {
						clusterClause = "clusterId is NULL";
					} else {
						clusterClause = "clusterId = "+DB.quotes(si.getClusterId());
					}
					if (!str.equals("")) str += " OR ";
					str += "(" + clusterClause + " AND " + " serverId = " +
									DB.quotes(si.getServerId()) + ")";
				}
				where = appendWhere(where, "(" + str + ")");
			}
			// ORDER BY comes after all WHERE clauses unless the inherited skipOrder flag is set.
			if (!skipOrder) where += orderS;
		}
		return where;
	}
	public void setPsValues(PreparedStatement ps)
		throws SQLException {
		// ord advances with each bind, so values follow toString's placeholder order: cursor time
		// twice, then start, then end.
		int ord = 1;
		Timestamp ts1, ts;

		if (lastId != null && !lastId.equals("") && lastTime != null) {
			if (lastTime instanceof Timestamp)
				ts1 = (Timestamp)lastTime;
			else
				ts1 = new Timestamp(lastTime.getTime());
			ps.setTimestamp(ord++, ts1);
			ps.setTimestamp(ord++, ts1);
		}
		if (startInterval != null) {
			if (startInterval instanceof Timestamp)
				ts = (Timestamp)startInterval;
			else
				ts = new Timestamp(startInterval.getTime());
			// Resets nanos from the millisecond part, e.g. getTime() ending in 567 gives
			// 567000000, dropping finer precision; a Timestamp argument is changed in place.
			ts.setNanos((int)(startInterval.getTime() % 1000) * 1000000);
			ps.setTimestamp(ord++, ts);
		}
		if (endInterval != null) {
			if (endInterval instanceof Timestamp)
				ts = (Timestamp)endInterval;
			else
				ts = new Timestamp(endInterval.getTime());
			ts.setNanos((int)(endInterval.getTime() % 1000) * 1000000);
			ps.setTimestamp(ord++, ts);
		}
	}
	public String showValues() {
		String str = "";

		if (lastId != null && !lastId.equals("") && lastTime != null) {
			str += lastTime.toString() + ", " + lastTime.toString();
		}
		if (startInterval != null) {
			if (!str.equals("")) str += ", ";
			str += startInterval.toString();
		}
		if (endInterval != null) {
			if (!str.equals("")) str += ", ";
			str += endInterval.toString();
		}
		return str;
	}
	/**
	 * Takes the cursor ID from getName and the time from getTime of the previous page's last
	 * entry; null clears both so toString starts at the first page.
	 */
	public void setLastItem(IdbObj lastItem) { // previous element, used for paging
		this.lastItem = (LogEntry)lastItem;
		if (lastItem != null) {
			lastId = this.lastItem.getName();
			lastTime = this.lastItem.getTime();
		} else {
			lastId = null;
			lastTime = null;
		}
	}
	public IdbObj getLastItem() {
		return lastItem;
	}
	public void setSortKey(int sortKey) {
		this.sortKey = sortKey;
	}
	public int getSortKey() {
		return sortKey;
	}
	public void setSortKeyDefault() {
		sortKey = sortKeyDefault;
	}
	/**
	 * Trims and parses as a long so only a number reaches the SQL, e.g. " 0042 " becomes 42.
	 */
	private String idValue(String id) {
		return Long.toString(Long.parseLong(id.trim()));
	}
	/**
	 * Oracle has no bitwise AND, so each keyword bit of mask is tested on its own, the tests
	 * joined by op (" OR " for any of them, " AND " for all).
	 */
	private static String oracleKeywords(int mask, String op) {
		// code starts at Log.KYW_CORE and doubles once per Log.KEYWORDS entry, so mask bits
		// outside that range are never tested. For a power of two, MOD(TRUNC(keywords / code), 2)
		// = 1 reads one bit: keywords 6 with code 2 gives 3 mod 2 = 1.
		String str = "";
		int code = Log.KYW_CORE;
		for (int i = 0; i < Log.KEYWORDS.length; i++) {
			if ((mask & code) != 0) {
				if (!str.equals("")) str += op;
				str += "MOD(TRUNC(keywords / "+code+"), 2) = 1";
			}
			code = code * 2;
		}
		return " ( " + str + " ) ";
	}
	private String appendWhere(String where, String str) {
		String ret = "";
	
		// The first clause opens with WHERE and later ones join with AND, so each filter narrows
		// the result.
		if (where.equals("")) ret = " WHERE ";
		else ret = where + " AND ";
		ret += str;
		return ret;
	}
}
