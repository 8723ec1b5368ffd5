// Stand-in for the host server platform (net.syralia.dp.db), which is not part of this project:
// only the members the plug-ins call.
package net.syralia.dp.db;

import net.syralia.dp.apisrvint.AdministratorDB;
import net.syralia.util.db.DB;
import net.syralia.util.db.Table2;

/** The host's configuration database, with its table of administrators. */
public class ConfigDB extends DB {
	public Table2 administrator = new Table2(this, new AdministratorDB());
}
