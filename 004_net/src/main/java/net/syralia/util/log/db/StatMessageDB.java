/*
 * Maps StatMessage objects to the StatMessage table. It has 29 columns, with names and SQL types
 * paired index by index in DB_ELEMENTS and DB_TYPES, is keyed on ID, and its arrays go to ObjectDB
 * with the sequence name. buildObject reads a result row strictly by column position into the
 * StatMessage constructor, and getElementObjects writes values back in that same order. Adding or
 * moving a column therefore means changing both arrays and both methods at the same index.
 * getKeyObjects gives the ID as the key value.
 */
package net.syralia.util.log.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.syralia.util.db.DB;
import net.syralia.util.db.IdbObj;
import net.syralia.util.db.ObjectDB;
import net.syralia.util.log.StatMessage;

public class StatMessageDB extends ObjectDB {
	public static final String DB_TABLE = "StatMessage";
	public static final String[] DB_ELEMENTS = {
		"ID", 
		"time", 
		"evtId", 
		"type", 
		"subtype",
		"valueStr",
		"valueStr2",
		"valueStr3",
		"valueStr4",
		"valueStr5",
		"valueStr6",
		"valueStr7",
		"valueStr8",
		"valueStr9",
		"valueInt",
		"valueInt2",
		"valueInt3",
		"valueInt4",
		"valueInt5",
		"valueInt6",
		"valueInt7",
		"valueInt8",
		"valueInt9",
		"valueFloat",
		"valueDate",
		"valueLong",
		"classFactory",
		"clusterId",
		"serverId",
	};
	/**
	 * Each type lines up by index with its name, e.g. index 23 is valueFloat as float.
	 */
	public static final String[] DB_TYPES = {
		"int",
		"datetime",
		"varchar(255)",
		"int",
		"int",
		"varchar(255)",
		"varchar(255)",
		"varchar(255)",
		"varchar(255)",
		"varchar(255)",
		"varchar(255)",
		"varchar(255)",
		"varchar(255)",
		"varchar(255)",
		"int",
		"int",
		"int",
		"int",
		"int",
		"int",
		"int",
		"int",
		"int",
		"float",
		"datetime",
		"long",
		"varchar(255)",
		"varchar(50)",
		"varchar(50)",
	};
	public static final String[] DB_KEYS = { "ID", };

	public static final String SEQ_STRING = "StatMessageSeq";

	public StatMessageDB() {
		super(SEQ_STRING, DB_TABLE, DB_ELEMENTS, DB_TYPES, DB_KEYS);
	}
	public IdbObj buildObject(ResultSet result) throws SQLException {
		// Positions are 1-based: 6 to 14 are valueStr to valueStr9 and 15 to 23 are valueInt to
		// valueInt9. JDBC numeric getters return 0 for SQL NULL, so a missing number reads as
		// zero.
		StatMessage sm = new StatMessage(result.getInt(1),
		    						result.getTimestamp(2),
		    						result.getString(3),
		    						result.getInt(4),
		    						result.getInt(5),
		    						result.getString(6),
		    						result.getString(7),
		    						result.getString(8),
		    						result.getString(9),
		    						result.getString(10),
		    						result.getString(11),
		    						result.getString(12),
		    						result.getString(13),
		    						result.getString(14),
		    						result.getInt(15),
		    						result.getInt(16),
		    						result.getInt(17),
		    						result.getInt(18),
		    						result.getInt(19),
		    						result.getInt(20),
		    						result.getInt(21),
		    						result.getInt(22),
		    						result.getInt(23),
		    						result.getFloat(24),
		    						result.getTimestamp(25),
		    						result.getLong(26),
		    						result.getString(27),
		    						DB.getString(result, 28),
		    						result.getString(29));
		return (IdbObj)sm;
	}
	public Object[] getElementObjects(IdbObj obj) {
		StatMessage sm = (StatMessage)obj;
		Object sa[] = new Object[DB_ELEMENTS.length];
		// i advances once per assignment, so each line's position decides its column; the 29
		// values fill the array exactly.
		int i = 0;

		sa[i++] = sm.getName();
		sa[i++] = sm.getTime();
		sa[i++] = sm.getEvtId();
		// Primitive numbers are boxed because the row is an Object array.
		sa[i++] = new Integer(sm.getType());
		sa[i++] = new Integer(sm.getSubType());
		sa[i++] = sm.getValueStr();
		sa[i++] = sm.getValueStr2();
		sa[i++] = sm.getValueStr3();
		sa[i++] = sm.getValueStr4();
		sa[i++] = sm.getValueStr5();
		sa[i++] = sm.getValueStr6();
		sa[i++] = sm.getValueStr7();
		sa[i++] = sm.getValueStr8();
		sa[i++] = sm.getValueStr9();
		sa[i++] = new Integer(sm.getValueInt());
		sa[i++] = new Integer(sm.getValueInt2());
		sa[i++] = new Integer(sm.getValueInt3());
		sa[i++] = new Integer(sm.getValueInt4());
		sa[i++] = new Integer(sm.getValueInt5());
		sa[i++] = new Integer(sm.getValueInt6());
		sa[i++] = new Integer(sm.getValueInt7());
		sa[i++] = new Integer(sm.getValueInt8());
		sa[i++] = new Integer(sm.getValueInt9());
		sa[i++] = new Float(sm.getValueFloat());
		sa[i++] = sm.getValueDate();
		sa[i++] = new Long(sm.getValueLong());
		sa[i++] = sm.getClassFactory();
		sa[i++] = sm.getClusterId();
		sa[i++] = sm.getServerId();
		return sa;
	}
	public Object[] getKeyObjects(IdbObj obj) {
		// The key array holds only the ID, boxed as an Integer.
		StatMessage sm = (StatMessage)obj;
		Object[] ret = { 
			new Integer(sm.getId()), 
		};
		return ret;
	}
}
