package net.syralia.util.db;

import java.io.Serializable;

/**
 * 	The Interface Notifiable.
 *
 * Managed objects can be notified of changes in members they care about.
 *
 */
public interface Notifiable
{
    /**
     * Identifier of the object receiving notifications.
     */
    public String getId();

    /**
     * notify using any options deemed useful
     *
     * @param moreInfo additional optional info
     */
    public void notify(Serializable moreInfo);
}
