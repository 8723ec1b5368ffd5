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

/**
 * This manages a group of field/value pairs and creates sql that will retrieve 
 * all LogEntry objects that match the field/value pairs.
 */
public class LogEntrySQLObj extends WhereSQLAbs implements ListSQLObj {
	
	public static final int SORT_TIME = 1;
	
	/**
	 * SORT_TIME is the only sort key defined here; toString always orders by time, then ID.
	 */
	protected int sortKeyDefault = SORT_TIME;
	protected int sortKey = sortKeyDefault;

	protected LogEntry lastItem = null;
	protected String lastId = null;
	protected Date lastTime = null;
	
	protected int sev = 0;						//severity -- bit set
	protected int anyKeyw = 0;					//keywords -- bit set
	protected int allKeyw = 0;					//all keywords (all)
	protected String thread = null; 			//thread name p/ial word match
	protected String className = null;			//invoking class name
	protected String msgSubstr = null;			//message substring match
	protected Date startInterval = null;		//dates can be null
	protected Date endInterval = null;
	protected String recId = null;				//get an id in particular
	protected String tag = null;				//message tag
	protected String serverId = null;			//server name
	protected String clusterId = null;			//cluster server is part of
	protected ArrayList servers = null;			//multiple servers and 
												// clusters
	
	public LogEntrySQLObj () {
	}
	
	/**
	 * A shallow copy: the servers list and Date objects are shared with the source.
	 */
	public LogEntrySQLObj (LogEntrySQLObj o) {
		super (o);
		this.sortKey = o.sortKey;
		this.lastItem = o.lastItem;
		this.lastId = o.lastId;
		this.lastTime = o.lastTime;
		this.sev = o.sev;
		this.anyKeyw = o.anyKeyw;
		this.allKeyw = o.allKeyw;
		this.thread = o.thread;
		this.className = o.className;
		this.msgSubstr = o.msgSubstr;
		this.startInterval = o.startInterval;
		this.endInterval = o.endInterval;
		this.recId = o.recId;
		this.tag = o.tag;
		this.serverId = o.serverId;
		this.clusterId = o.clusterId;
		this.servers = o.servers;
	}
	
	/**
	 * This is also set by setLastItem.
	 */
	public void setLastId (String last) {
		lastId = last;
	}

	/**
	 * This is also set by setLastItem.
	 */
	public void setLastTime (Date time) {
		lastTime = time;
	}

	public void setSeverity (int severity) { sev = severity; }

	public void setAnyKeyword (int keyword) { anyKeyw = keyword; }

	public void setAllKeywords (int allKeywords) { allKeyw = allKeywords; }

	public void setThread (String thread) { this.thread = thread; }

	public void setClassName (String className) {this.className = className; }

	public void setMsgSubstr (String s) { msgSubstr = s; }

	public void setStartInterval (Date start) { startInterval = start; }

	public void setEndInterval (Date end) { endInterval = end; }

	public void setRecId (String id) { recId = id; }

	public void setTag (String tag) { this.tag = tag; }
	
	public void setServerId (String name) { this.serverId = name; }

	public void setClusterId (String name) { this.clusterId = name; }
	
	public boolean setServers (ArrayList servers) { 
		this.servers = servers; 
		
		return true;
	}

	public boolean isPreparedStatement () {
		// Must match the placeholders toString emits. With a recId, toString clears the dates as
		// it builds the SQL, so this can return true until toString has run.
		return (startInterval != null) || (endInterval != null) || 
			((lastId != null && 
			! lastId.equals ("")) && (lastTime != null));
	}

	public String toString () {
		String whereClause = "";

		/*
		 * In this case, the other potential WhereSQLObj values will not 
		 * be included, since the others are only used if recid is null.
		 */
		if (recId != null && !recId.equals("")) {
			// idLiteral throws NumberFormatException on a non-numeric id, so only digits reach the
			// SQL.
			whereClause += "WHERE ID = " + idLiteral (recId);

			//this query has no placeholders, so clear the prepared values.
			startInterval = null;
			endInterval = null;
			lastTime = null;
		
			return whereClause;
		}
		
		String sql = "";
		String orderBy = "";
		
		// Descending order pages backwards: rows older than the last item, with ties on time
		// broken by a smaller ID.
		if (order == false) {
			orderBy = " ORDER BY time DESC, ID DESC ";
			if (lastId != null && !lastId.equals("")) {
				
				//without a time, just use the ID itself for positioning.
				if (lastTime == null) {
					sql = " ID < " + idLiteral (lastId);
				}
				
				/*
				 * The time is used, and then the ID is used when time is 
				 * the same.
				 */
				else {
					// Both placeholders take the same lastTime, so rows with an equal time are not
					// skipped or repeated between pages.
					sql =" (time < ? OR (time = ? AND " + 
						"ID < " + idLiteral (lastId) + ")) ";
				}
			}
		}
		else {
			orderBy = " ORDER BY time ASC, ID ASC";
			if (lastId != null && !lastId.equals("")) {
				if (lastTime == null) {
					sql = " ID > " + idLiteral (lastId);
				}
				else {
					sql = " (time > ? OR (time = ? AND " + 
						"ID > " + idLiteral (lastId) + ")) ";
				}
			}
		}

		if (!sql.equals("")) {
			whereClause = appendWhere (whereClause, sql);
		}
		
		if (clusterId != null) {
			// On database type 3 an empty cluster id is matched with IS NULL, as it is in the
			// servers loop below.
			if (clusterId.equals("") && 
				DB.dbMgrType == DB.ORACLE) {
				
				whereClause = appendWhere (whereClause, "clusterId is NULL");
			}
			else {
				whereClause = appendWhere(whereClause, 
					" clusterId = " + DB.quotes (clusterId) + " ");
			}
			
		}

		if (serverId != null && !serverId.equals ("")) {
			whereClause = appendWhere(whereClause, 
				" serverId = " + DB.quotes (serverId) + " ");
		}
		
		/*
		 * if severity is 15, all severities are included so no need to 
		 * apply a filter.
		 */
		if (sev > 0 && sev != 15) {
			
			//these database types don't get '&', so list the severities
			if (DB.getDbMgrType () == DB.ORACLE || 
				DB.getDbMgrType () == 4) {
				
				// The OR list holds only the four known severities; other bits set in sev add no
				// term.
				String or = "";
				if ((sev & Log.SEV_DEBUG) != 0) {
					if (! or.equals ("")) { or += " OR "; }
					or += " severity = 1";
				}
				if ((sev & Log.SEV_INFO) != 0) {
					if (! or.equals ("")) { or += " OR "; }
					or += " severity = 2";
				}
				if ((sev & Log.SEV_MINOR) != 0) {
					if (! or.equals ("")) { or += " OR "; }
					or += " severity = 4";
				}
				if ((sev & Log.SEV_MAJOR) != 0) {
					if (! or.equals ("")) { or += " OR "; }
					or += " severity = 8";
				}
				
				or = " ( " + or + " ) ";
				whereClause = appendWhere(whereClause, or);
			}
			else {
				whereClause = appendWhere(whereClause, 
					" (severity & CAST(" + sev + " as smallint)) <> 0 ");
			}
		}
		
		/*
		 * Build up an "or" collection of all the keywords
		 * and use parentheses
		 */
		if (anyKeyw > 0 && allKeyw == 0) {
			String or = "";
			if (DB.getDbMgrType () == DB.ORACLE) {
				or = oracleKeywords (anyKeyw, " OR ");
			}
			//all other dbms's use '&'
			else {
				// anyKeyw is ignored whenever allKeyw is set, because the match below is
				// stricter.
				or = " (keywords & " + anyKeyw + ") <> 0 ";
			}
			whereClause = appendWhere(whereClause, or);
		}
		
		if (allKeyw > 0) {
			// Every bit of the mask must be set; the row may have other keyword bits too.
			String and = "";
			if (DB.getDbMgrType () == DB.ORACLE) {
				and = oracleKeywords (allKeyw, " AND ");
			}
			else {
				and = " (keywords & " + allKeyw + ") = " + allKeyw + " ";
			}
			whereClause = appendWhere(whereClause, and);
		}
		
		if (thread != null && !thread.equals("")) {
			// Only a leading % is added, so this matches thread names that end with the given
			// text.
			whereClause = appendWhere(whereClause, " UPPER(thread) LIKE " + 
				DB.quotes ("%" + thread.toUpperCase()) + " ");
		}
		
		if (className != null && !className.equals("")) {
			whereClause = appendWhere(whereClause, " callerName = " + 
				DB.quotes (className) + " ");
		}
		
		if (msgSubstr != null && !msgSubstr.equals("")) {
			whereClause = appendWhere(whereClause, " UPPER(message) LIKE " + 
				DB.quotes ("%" + msgSubstr.toUpperCase() + "%") + " ");
		}
		
		if (startInterval != null) {
			// Placeholders must stay in this order (last-time pair, start, end) to line up with
			// setPsValues.
			whereClause = appendWhere(whereClause, " time >= ?");
		}
		
		if (endInterval != null) {
			whereClause = appendWhere(whereClause, " time <= ?");
		}
		
		if (tag != null && !tag.equals (""))  {
			whereClause = appendWhere(whereClause, " UPPER(tag) = " + 
				DB.quotes (tag.toUpperCase()) + " ");
		}
		
		/*
		 * Test for servers settings.
		 */
		if (servers != null && servers.size () > 0) {
			String sql2 = "";
			for (int i = 0; i < servers.size (); i++) {
				ServerIdentification si = (ServerIdentification)servers.get (i);
				String idSQL = null;
				
				if (si.getClusterId ().equals ("") && 
					DB.dbMgrType == DB.ORACLE) {
					
					idSQL = "clusterId is NULL";
				}
				else {
					idSQL = "clusterId = " + DB.quotes (si.getClusterId ());
				}
				
				if (! sql2.equals ("")) { sql2 += " OR "; }
				
				sql2 += "(" + idSQL + " AND " +
					" serverId = " + DB.quotes (si.getServerId ()) + ")";
			}
			
			whereClause = appendWhere(whereClause, "(" + sql2 + ")");
		}
		
		if (skipOrder == false) {
			whereClause += orderBy;
		}
		return whereClause;
	}
	
	/**
	* Sets the prepared statement values in the order of the placeholders.
	*/
	public void setPsValues (PreparedStatement ps) throws SQLException {
		//"last time" pairs are in the query
		int index = 1;
		if (lastId != null && ! lastId.equals ("") && lastTime != null) {
			Timestamp ts = null;
			if (lastTime instanceof Timestamp) {
				ts = (Timestamp)lastTime;
			}
			else {
				ts = new Timestamp (lastTime.getTime());
			}
			
			//the same value fills both placeholders.
			ps.setTimestamp(index++, ts); 
			ps.setTimestamp(index++, ts);
		}
		
		if (startInterval != null) {
			Timestamp ts = null;
			if (startInterval instanceof Timestamp) {
				ts = (Timestamp)startInterval;
			}
			else {
				ts = new Timestamp (startInterval.getTime());
			}

			// This sets the millisecond part again from getTime(): 12345 ms gives 345 * 1000000
			// nanos. For a Timestamp it is also the same object the caller passed in, and that
			// object is changed.
			ts.setNanos ((int)(startInterval.getTime () % 1000) * 1000000);
			ps.setTimestamp (index++, ts);
		}
		if (endInterval != null) {
			Timestamp ts = null;
			if (endInterval instanceof Timestamp) {
				ts = (Timestamp)endInterval;
			}
			else {
				ts = new Timestamp (endInterval.getTime());
			}

			ts.setNanos ((int)(endInterval.getTime () % 1000) * 1000000);
			ps.setTimestamp (index++, ts);
		}
	}
	
	public String showValues () {
		String s = "";
		
		if (lastId != null && ! lastId.equals ("") && lastTime != null) {
			// The value shows twice because one lastTime fills both placeholders.
			s += lastTime.toString () + ", " + lastTime.toString (); 
		}
		if (this.startInterval != null) {
			if ( ! s.equals("")) { s += ", "; }
			s += this.startInterval.toString ();
		}
		if (this.endInterval != null) {
			if ( ! s.equals("")) { s += ", "; }
			s += this.endInterval.toString ();
		}
		return s;
	}

	public void setLastItem (IdbObj item) {
		lastItem = (LogEntry)item;
		
		//keep lastId and lastTime in step with the last item.
		if (item != null) {
			lastId = lastItem.getName ();
			lastTime = lastItem.getTime ();
		}
		else {
			lastId = null;
			lastTime = null;
		}
	}
	
	public IdbObj getLastItem () { return lastItem; }
	
	public void setSortKey (int sortKey) { this.sortKey = sortKey; }
	
	public int getSortKey () { return sortKey; }
	
	public void setSortKeyDefault () { sortKey = sortKeyDefault; }

	private String idLiteral (String id) {
		// Parsing and printing the id keeps the SQL to a plain number, for example " 42 " becomes
		// "42".
		return String.valueOf (Long.parseLong (id.trim ()));
	}

	/**
	 * Database type 3 has no bitwise AND, so each keyword bit of mask is tested arithmetically,
	 * the tests joined by op (" OR " for any, " AND " for all): for k=8 and keywords=12,
	 * TRUNC(12/8)=1 and MOD(1,2)=1, so the bit is set.
	 */
	private static String oracleKeywords (int mask, String op) {
		String s = "";
		int k = Log.KYW_CORE; //start with the lowest bit
		for (int i = 0; i < Log.KEYWORDS.length; i++) {
			if ((mask & k) != 0) {
				if (! s.equals ("")) { s += op; }
				s += "MOD(TRUNC(keywords / " + k + "), 2) = 1";
			}
			k = 2 * k; //shift to next bit
		}
		return " ( " + s + " ) ";
	}

	private String appendWhere (String whereClause, String s) {
		String unused = ""; 

		// The first condition starts the clause with WHERE; each later one is joined with AND.
		String and = whereClause.equals ("") ? " WHERE " : whereClause + " AND ";
		return and + s;
	}	
}
