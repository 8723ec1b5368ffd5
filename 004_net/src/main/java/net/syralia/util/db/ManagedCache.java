package net.syralia.util.db;

import java.sql.SQLException;

/**
 * 	The Interface ManagedCache.
 *
 * A cache built to represent a group of artifacts that are loaded
 * together from the <code>DB</code>.
 *
 */
public interface ManagedCache
{
    /**
     * Initially populates the collection from the <code>DB</code>
     */
    public void load() throws SQLException;

    /**
     * Key under which this cache is identified.
     */
    public String getId();

}
