package net.syralia.util.db;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Hashtable;

import net.syralia.util.log.Log;

public class CacheManager implements Notifiable {

    public final static String NOTIFIABLE_ID = "net.syralia.util.db.CacheManager";
    
    /**
     * Per-cache state, guarded by the descriptor's own monitor. invalid starts true so the first
     * useCache loads the cache.
     */
    class CacheDescriptor {

        public ManagedCache cache;
        public boolean invalid;
        public int useCount;

        public CacheDescriptor(ManagedCache c) {
            this.cache = c;
            this.invalid = true;
            this.useCount = 0;
        }

    }

    /**
     * Set once by initialize; getInstance reads it without locking.
     */
    private static CacheManager cacheManager = null;

    private Notifier notifier = null;
    private Hashtable caches = null;
    private String invalidLocalCache = null;

    /**
     * Constructor initializes internal storage
     */
    private CacheManager(Notifier n) {
        this.caches = new Hashtable();
        this.notifier = n;
    }

    /**
     * This method creates a singleton instance of the CacheManager and
     * registers it with the Notifier passed in. The Notifier passed
     * in may be null, in which case local cache notification of invalid
     * cached data will be supported, but notification of changes to
     * caches in other VMs will not be propogated to this VM.
     *
     * @param n A Notifier object in which to register this object.
     */
    public synchronized static void initialize(Notifier n) {
        // Later calls are ignored, including a different Notifier.
        if ( cacheManager != null )
            return;
        
        cacheManager = new CacheManager(n);
        if ( n != null )
            n.register(cacheManager);
    }
    
    /**
     * Get an instance of the CacheManager, if initialized.
     *
     * @returns An initialized instance of the CacheManager to use for managing caches.
     */
    public static CacheManager getInstance() {
        if ( cacheManager == null ) {
            throw new IllegalStateException("CacheManager has not been initialized.");
        }
        else {
            return cacheManager;
        }
    }
    
    /**
     * Returns the ID for the CacheManager.
     * 
     * @return The notification ID of the CacheManager.
     */
    public String getId() {
        return NOTIFIABLE_ID;
    }

    /**
     * Called when a given cache is invalidated. The data passed should
     * be a String which specifies the ID of the cache to invalidate,
     * as set in the ManagedCache.
     * @see ManagedCache
     *
     * @param id The object containing the ID of the cache to invalidate.
     */
    public void notify(Serializable id){
        // Invalidate the local cache which sent the message
        setInvalidLocalCache((String)id);
    }

    /** Invalidates a local cache of the given ID. */
    public void setInvalidLocalCache(String id) {
        // Unknown ids are ignored, so notices for caches not registered here are harmless.
        CacheDescriptor c = 
            (CacheDescriptor) caches.get(id);

        if (c != null)
            c.invalid = true;
    }

    /**
     * Register a cache with the CacheManager, and make it ready to use.
     * 
     * @throws IllegalStateException If a cache of the same ID has already
     *                               been registered.
     * @param cache The ManagedCache to use.
     */
    public void register(ManagedCache cache) {
        if (caches.containsKey(cache.getId()))
            throw new IllegalStateException("Cache " + cache.getId() 
                                          + " has already been registered");

        // Hashtable rejects null keys, so a cache whose id is null causes NullPointerException.
        caches.put(cache.getId(), new CacheDescriptor(cache));
    }

    /**
     * Get a handle to a managed cache, which can then be queried in place
     * of the database for speed reasons. All cache manipulation should be 
     * performed with the useCache() and doneCache().
     *
     * @see ManagedCache
     *
     * @returns A managed cache object with the given id.
     * @throws IllegalStateException If no cache of the given id has been registered.
     */
    public ManagedCache getCache(String id) {
        CacheDescriptor cd = null;

        cd = (CacheDescriptor) caches.get(id);
        if ( cd == null ){
            throw new IllegalStateException("Cache " + id + " is not registered");
        }

        // Returned without useCache, so the caller gets no reload or use counting.
        return cd.cache;
    }

    /**
     * Unregister a cache in the CacheManager.
     * 
     * @throws IllegalStateException Throws an IllegalStateException if no cache of the
     *                               given ID has been registered.
     * @param id The cache ID to unregister.
     */
    public void unregister(String id) {
        if (!caches.containsKey(id))
            throw new IllegalStateException("Cache " + id 
                                          + " is not registered");
        // Removes the cache even while it is in use; threads waiting on it are not woken.
        caches.remove(id);
    }

    /**
     * Returns true if the cache ID has been used to register a Cache.
     *
     * @param id The ID of the Cache to check.
     * 
     * @return A boolean set to true if the ID has been used to register a cache,
     *         false if it has not.
     */
    public boolean isRegistered(String id) {
        return caches.containsKey(id);
    }

    /**
     * Protected Cache access for a given ID.  If the cache is invalid, it will
     * be reloaded.  If it is being used by another thread, then that thread's
     * use of the cache must be completed before reloading the cache.  Always
     * call useCache before accessing a cache, and doneCache() when finished
     * using it.
     *
     * @see CacheManager.doneCache()
     *
     * @throws IllegalStateException If the cache has not been registered.
     * @param id The cache ID to use.
     */
    public void useCache(String id) {
        CacheDescriptor c = null;

        c = (CacheDescriptor) caches.get(id);
        
        if (c == null) {
            throw new IllegalStateException("Cache " + id 
                                          + " is not registered");
        }
        else {
            // Locks only this descriptor, so different caches load in parallel.
            synchronized (c) {
                if (!c.invalid)
                    c.useCount++;
                else {
                    // Waits until current users call doneCache before reloading; an interrupt is
                    // swallowed and the wait resumes.
                    while(c.invalid && c.useCount > 0)
                        try { c.wait(); } catch (InterruptedException ie) {}

                    //
                    // While checking invalid, another thread reloaded the cache
                    //
                    if (!c.invalid) {
                        c.useCount++;
                        return;
                    }

                    try {
                        // The reload runs while holding the monitor, so other users of this cache
                        // block until it ends.
                        c.cache.load();
                    }
                    catch (SQLException se) {
                        Log.log(this, se.toString(), Log.SEV_MAJOR, Log.KYW_DATABASE);
                        // Wakes a waiter so it can try the reload itself.
                        c.notify();
                        // The cache stays invalid, so the next useCache tries again.
                        throw new RuntimeException("Unable to reload cache " + c.cache.getId());
                    }
                    c.invalid = false;
                    
                    //
                    // Cache was invalid and has just been reloaded, so
                    // set the useCount to 1
                    //
                    c.useCount = 1;
                    // Wakes only one waiter; it sees invalid false and increments useCount.
                    c.notify();
                }
            }
        }
    }

    /**
     * Invoked when the cache has been used and the thread will no longer
     * access it.  Decrements the cache's "use count".
     *
     * @see CacheManager.useCache()
     *
     * @throws IllegalStateException Thrown when cache not registered, or not
     *                               in use.
     * @param id The cache ID to declare done.
     */
    public void doneCache(String id) {
        CacheDescriptor c = null;

        c = (CacheDescriptor) caches.get(id);
        
        if (c == null) {
            throw new IllegalStateException("Cache " + id 
                                          + " is not registered");
        }
        else {
            synchronized (c) {
                // More doneCache than useCache calls are refused, so the count never goes
                // negative.
                if (c.useCount == 0) {
                    throw new IllegalStateException("Cache " + id 
                        + " is not in use");
                }
                c.useCount--;
                // Wakes a thread waiting to reload once the count drops.
                c.notify();
            }
        }
    }

    /**
     * Invalidates a cache in all VMs which have notifiers. With a notifier
     * the invalidation is sent through it; without one only the local cache
     * is invalidated. The cache is reloaded on its next use.
     *
     * @param id The ID of the cache to invalidate.
     */
    public void invalidate(String id) {
        if (!caches.containsKey(id))
            throw new IllegalStateException("Cache " + id 
                                          + " is not registered");

        // With a notifier the local cache is invalidated only if the notifier also delivers the
        // message back to this VM.
        if ( notifier != null )
            notifier.notifyAll(NOTIFIABLE_ID, id);
        else
            setInvalidLocalCache(id);
    }
}
