// Stand-in for the host server platform's device registry (net.syralia.rm), which is not part of
// this project: only the members the plug-ins call.
package net.syralia.rm.db;

import net.syralia.util.db.IdbObj;
import net.syralia.util.db.ListSQLObj;
import net.syralia.util.db.WhereSQLAbs;

/** Lists the managed devices by device id, a page at a time after the last item shown. */
public class ManagedDeviceOfferingSQLObj extends WhereSQLAbs implements ListSQLObj {
	private IdbObj lastItem = null;

	public void setLastItem(IdbObj item) {
		lastItem = item;
		values = (item != null) ? new Object[] { item.getName() } : null;
	}

	public IdbObj getLastItem() {
		return lastItem;
	}

	/** Only the device id orders the list. */
	public void setSortKey(int keyid) {
	}

	public int getSortKey() {
		return 0;
	}

	public void setSortKeyDefault() {
	}

	public String toString() {
		String sql = "";
		if (lastItem != null)
			sql = "WHERE deviceID " + (isAscending() ? ">" : "<") + " ?";
		if (!skipOrder)
			sql = sql + " ORDER BY deviceID " + (isAscending() ? "ASC" : "DESC");
		return sql;
	}
}
