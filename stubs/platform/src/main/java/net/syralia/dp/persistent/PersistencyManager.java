// Stand-in for the host server platform's persistency API (net.syralia.dp.persistent), which is
// not part of this project: only the members the plug-ins call, handed on to the project's own
// persistency layer (net.syralia.util.db.PersistencyManagerInt).
package net.syralia.dp.persistent;

import java.sql.SQLException;

import net.syralia.dp.db.ConfigDB;
import net.syralia.util.db.PersistencyManagerFactory;
import net.syralia.util.db.PersistencyManagerInt;

/**
 * Stores objects of the persistent classes in the configuration database. The persistency layer
 * is set up on the first use, for this single server (no cache notifier).
 */
public class PersistencyManager {
	private static boolean initialized = false;

	private PersistencyManagerInt pm;

	public PersistencyManager() throws SQLException {
		synchronized (PersistencyManager.class) {
			if (!initialized) {
				PersistencyManagerFactory.initialize(new ConfigDB(), null);
				initialized = true;
			}
		}
		pm = PersistencyManagerFactory.getInstance().getPM(new ConfigDB());
	}

	/** The stored instance with this identifier, or null. */
	public Object getInstance(Class pcClass, Object id) throws SQLException {
		return pm.getInstance(pcClass, true, id);
	}

	public void addInstance(Object pc) throws SQLException {
		pm.addInstance(pc);
	}

	public void updateInstance(Object pc) throws SQLException {
		pm.updateInstance(pc);
	}

	public void deleteInstance(Object pc) throws SQLException {
		pm.deleteInstance(pc);
	}

	public boolean isDefined(Class pcClass) throws SQLException {
		return pm.isDefined(pcClass);
	}

	public void addPersistentClass(PersistentClassDescriptor pcd) throws SQLException {
		pm.addPersistentClass(pcd.getPersistentClass());
	}

	public void removePersistentClass(Class pcClass) throws SQLException {
		pm.removePersistentClass(pcClass);
	}
}
