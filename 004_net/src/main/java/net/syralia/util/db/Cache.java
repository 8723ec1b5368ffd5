package net.syralia.util.db;

import java.util.Date;
import java.util.HashMap;

/**
 * Class defines a basic cache object.  The cache is a least recently used algorithm.
 * The cache has two constructor parameters that define how long data can remain
 * cached:
 *  remove items after 'n' seconds of non-use (maxLife)
 * ...AND...
 *  remove items leaving the cache with fewer than 'm' items in it (maxEntries)
 *
 * The following methods can be usefully used:
 *    put( Object id, Object item ), get( Object id ), drop( Object id )
 *
 * The following method is for compatibility with a serializing cache manager and
 * should be avoided:
 *    update( Object id, Object item )
 */
public class Cache {

    /** points to the least recently used cache item */
    protected CacheEntry oldest;
    /** points to the most recently used cache item */
    protected CacheEntry newest;
    /** the current time */
    protected Date now;
    /** a collection of items managed by the cache */
    protected HashMap cache;
    /** check interval; not set by this class */
    protected int checkInterval;
    /** the maximum time an item may remain in cache after last use */
    protected int maxLife;
    /** make sure the cache never contains more than this number of entries */
    protected int maxEntries;

    /**
     * create a cache object
     * one of the arguments must be > 0
     * @param maxLife how long items can exist in the cache after last use (in seconds)
     * @param maxEntries don't allow the cache to ever get more than this number of entries
     */
    public Cache( int maxLife, int maxEntries ) {
        // checkInterval is still 0 here, so this only rejects maxLife and maxEntries both 0.
        if ( ( checkInterval == 0 ) && ( maxLife == 0 ) && ( maxEntries == 0 ) )
            throw new IllegalArgumentException( "Cache constructor cannot have all arguments = 0" );

        this.maxLife = maxLife;
        this.maxEntries = maxEntries;
        oldest = null;
        newest = null;
        now = new Date();
        cache = new HashMap();
    }

    /**
     * put an object into the cache
     * if there is no room in the cache an item will be dropped
     * @param id the id of the object ( must be distinct )
     * @param item the object
     */
    public synchronized void put( Object id, Object item ) {
        CacheEntry ce;

        // Runs before the lookup, so the entry being put may itself be evicted first.
        checkExpired();
        // A hit also moves the entry to the newest end and stamps it with the last sweep time.
        ce = getEntry( id );
        if ( ce == null ) {
            // item is not in cache
            ce = new CacheEntry( id, item, now );
            cache.put( id, ce );
            ce.setPrev( newest );
            if ( newest != null )
                // push all others down; this is now the newest
                newest.setNext( ce );
            newest = ce;
            if ( oldest == null )
                oldest = ce;
        }
        // Replaces the item for an existing id; for a new entry it sets the same item again.
        ce.setItem( item );

    }

    /**
     * put an object into the cache only if it is already in the cache
     * WARNING: this entry point is for compability with the serializing cache manager,
     *          all cache operations should use put() and get()
     * @param id the id of the object ( must be distinct )
     * @param item the object
     */
    public synchronized void update( Object id, Object item ) {
        CacheEntry ce;

        // Also refreshes recency and access time, and never adds a new entry.
        ce = getEntry( id );
        if ( ce != null )
            ce.setItem( item );
    }

    /**
     * get an object from the cache
     * @param id the id of the object to get
     * @return object contained in the cache
     */
    public synchronized Object get( Object id ) {
        // Does not run checkExpired, so an expired entry is still returned until the next put.
        Object ret;
        CacheEntry ce;

        ret = null;
        ce = getEntry( id );
        if ( ce != null ) {
            ret = ce.getItem();
        }
        return ret;
    }

    /**
     * drop an entry from the cache
     * @param id the id of the object to delete
     */
    public synchronized void drop( Object id ) {
        CacheEntry ce;

        // Unlike getEntry, the plain map lookup leaves recency unchanged.
        ce = (CacheEntry)cache.get( id );
        if ( ce != null ) {
            cache.remove( id );
            // remove entry from least recently used queue
            // if this is the newest item remove last item from list
            if ( ce.getNext() != null )
                ce.getNext().setPrev( ce.getPrev() );
            else
                newest = ce.getPrev();
            // if this is the oldest item remove oldest first
            if ( ce.getPrev() != null )
                ce.getPrev().setNext( ce.getNext() );
            else
                oldest = ce.getNext();
        }
    }

    /**
     * make room below maxEntries and delete any items that have expired
     * (i.e., older than maxLife )
     */
    protected void checkExpired() {
        // Only called from put, so expiry happens only when something is added.
        Object id;

        // if there is too much stuff in cache
        if ( ( maxEntries > 0 ) && ( cache.size() >= maxEntries ) ) {
            // remove the oldest item until room is made
            do {
                // remove the oldest element from the map
                id = oldest.getId();
                // the new oldest is the next oldest
                oldest = oldest.getNext();
                if ( oldest != null )
                    // detatch link to dropped oldest entry
                    oldest.setPrev(null);
                else
                    // removed only cache item
                    newest = null;
                // Evicts until size is below maxEntries so the put that follows stays within the
                // limit; with maxEntries 3 and 3 entries, one is removed.
                cache.remove( id );
            }
            while ( cache.size() >= maxEntries );
        }
        // Entries older than maxLife seconds are dropped from the oldest end; maxLife 60 means
        // older than now minus 60000 ms.
        if ( maxLife > 0 ) {
            // get the current time
            now = new Date();
            // determine the expired time
            Date expiration = new Date( now.getTime() - ( 1000 * maxLife ) );
            // iterate over the list from oldest to newest
            while ( ( oldest != null ) && ( oldest.getLastAccess().before( expiration ) ) ) {
                // remove the oldest element from the map
                id = oldest.getId();
                // the new oldest is the next oldest
                oldest = oldest.getNext();
                if ( oldest!= null )
                    // detatch link to dropped oldest entry
                    oldest.setPrev(null);
                else
                    // removed only cache item
                    newest = null;
                cache.remove( id );
            }
        }
    }

    /**
     * look up a cache entry and move it from its current linked list position to the newest end
     * @param id the id of the object to get
     * @return the cache entry, or null if not cached
     */
    protected CacheEntry getEntry( Object id ) {
        CacheEntry ce;

        ce = (CacheEntry)cache.get( id );
        if ( ce != null ) {
            // now is only updated by the maxLife sweep, so with maxLife 0 every access keeps the
            // creation time.
            ce.setLastAccess( now );
            // An entry with no next is already the newest and stays in place.
            if ( ce.getNext() != null ) {
                // remove entry from linked list, except newest entry in list
                // detach next from prev
                ce.getNext().setPrev( ce.getPrev() );
                if ( ce.getPrev() != null )
                    // detach prev from next
                    ce.getPrev().setNext( ce.getNext() );
                else {
                    // if getPrev() == null this is the oldest element
                    oldest = ce.getNext();
                    oldest.setPrev(null);
                }
                // this is the newest entry, place in at the end of the list
                newest.setNext( ce );
                ce.setPrev( newest );
                newest = ce;
                newest.setNext( null );
            }
        }
        return ce;
    }
}
