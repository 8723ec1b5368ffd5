package net.syralia.util.db;

/**
 * Implements a factory method for creating PM objects.
 */
public class PersistencyManagerFactory {
	
	private static PersistencyManagerFactory pf = null;
	
	private PCDescriptorTable pcTable = null;
	private CacheManager cacheManager = null;
		
	/**
	 * Reuses a descriptor table already registered with the cache manager so all factories share
	 * one cache.
	 */
	private PersistencyManagerFactory(DB theDb, Notifier cacheNotifier) {
		CacheManager.initialize(cacheNotifier);
		cacheManager = CacheManager.getInstance();
		if (!cacheManager.isRegistered("net.syralia.util.db.PCDescriptorTable")) {
			pcTable = new PCDescriptorTable (theDb);
			cacheManager.register(pcTable);
		}
		else {
			pcTable = (PCDescriptorTable) cacheManager.getCache("net.syralia.util.db.PCDescriptorTable");
		}
	}

	/**
	 * initialize must be called before any class can have PM services.
	 * 
	 * @param theDb - the database we are using for PMs
	 * @param cacheNotifier - class to notify other JVMs so that every VM
	 * in a cluster has its caches updated appropriately.
	 */
	public synchronized static void initialize (DB theDb, Notifier cacheNotifier) {
		pf = new PersistencyManagerFactory(theDb, cacheNotifier);
	}
	
	public static PersistencyManagerFactory getInstance () {
		// Fails fast until initialize has run.
		if (pf == null) {
			throw new IllegalStateException ("PersistencyManagerFactory has not been initialized.");
		}
		return pf;
	}
	
	/**
	 * A new PM on every call, all sharing this factory's descriptor table and cache manager.
	 */
	public PersistencyManagerInt getPM (DB theDb) {
		return new PersistencyManagerInt (theDb, pcTable, cacheManager);
	}
}
