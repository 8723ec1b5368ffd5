package net.syralia.util.log.db;

import net.syralia.util.db.WhereSQLAbs;

public class LogClassSQLObj extends WhereSQLAbs {

	/**
	 * Builds only an ORDER BY clause; there is never a WHERE part here.
	 */
	public String toString() {
		String where = "";
		String orderS = "";

		// sort by name, descending unless order is set
		if (!order)
			orderS = " ORDER BY name DESC ";
		else 
			orderS = " ORDER BY name ASC ";
		if (!skipOrder) where += orderS;
		return where;
	}
}
