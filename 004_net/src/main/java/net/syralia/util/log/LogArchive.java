package net.syralia.util.log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

/**
 * The <code>LogArchive</code> must be implemented by all of the destinations
 * that have the ability to store an archive of the events that were logged.
 * It provides an API to remotely access, or get entries from, the archive.
 * It also allows for the historical log archive to be trimmed.
 *
 *
 * @see   <code>net.syralia.util.log.TextLogDestination</code> - Default
 * implementation of <code>LogDestination</code>
 */
public interface LogArchive {

    /**
     * Get archived logs matching the given filter
     *
     * @param dateParts - Filter used for limiting results returned.
     * @return ArrayList of entries
     */
    public ArrayList getEntries( LogArchiveFilter dateParts );

    /**
     * Get a list of all caller classes which have entries in the archive.
     *
     * @return ArrayList of class names
     */
    public ArrayList getClassNames();

    /**
     * Delete all archived logs
     *
     * @return true on success, otherwise false
     */
    public boolean clear();

    /**
     * Trim the table.  Remove 'cnt' oldest entries from the archive table.
     *
     * @return the number entries which were actually deleted from the table. if less cnt it means there are less then cnt records in the table.
     */
    public int trim( int cnt ) throws SQLException;

    /**
     * Trim the table.  Remove entries less than 'toDate' from the archive table.
     *
     * @return the number entries which were actually deleted from the table.
     */
    public int trim( Date toDate ) throws SQLException;
}
