package net.syralia.util.db;

import java.io.Serializable;

/**
 * 	The Interface Notifier.
 *
 * Handles registration and notification support for multiple Class types
 *
 */
public interface Notifier
{
    /**
     * perform notification to interested objects
     *
     * @param table Table name
     * @param m What has happened
     */
    public void notifyAll(String table, Serializable m);

    /**
     * register a given <code>Notifiable</code> object
     */
    public void register(Notifiable  o);
}
