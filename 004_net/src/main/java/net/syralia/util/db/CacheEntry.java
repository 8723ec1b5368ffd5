package net.syralia.util.db;

import java.util.Date;

/**
 * class defines a basic cache entry item object,
 * linked into the cache's least recently used queue
 */
public class CacheEntry {

    /** point to the next more recent item in the cache */
    protected CacheEntry next;
    /** point to the previous, less recent item in the cache */
    protected CacheEntry prev;
    /** the last time this item was accessed */
    protected Date lastAccess;
    /** the cache object */
    protected Object item;
    /** cached objects unique id */
    protected Object id;

    /** constructor */
    public CacheEntry( Object id, Object item, Date now ) {
        // next and prev start null; the cache links the entry into its list.
        this.id = id;
        this.item = item;
        next = null;
        prev = null;
        lastAccess = now;
    }

    /** return the cached item */
    public Object getItem() { return item; }

    /** return the last access time of this item */
    public Date getLastAccess() { return lastAccess; }

    /** return the next item in the list */
    public CacheEntry getNext() { return next; }

    /** return the prev pointer */
    public CacheEntry getPrev() { return prev; }

    /** update a cache entry with a new item */
    public void setItem( Object item ) { this.item = item; }

    /** set the last access time of this item */
    public void setLastAccess( Date lastAccess ) { this.lastAccess = lastAccess; }

    /** set the next pointer of this item */
    public void setNext( CacheEntry next ) { this.next = next; }

    /** set the prev pointer of this item */
    public void setPrev( CacheEntry prev ) { this.prev = prev; }

    /** return the id of this cached object */
    public Object getId() { return id; }

    /** set the id of this cached object */
    public void setId( Object id ) { this.id = id; }
}
