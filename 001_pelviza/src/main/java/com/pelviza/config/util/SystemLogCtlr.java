package com.pelviza.config.util;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps the last entries logged in this program, for the message log views;
 * the listeners hear of each entry added.
 */
public class SystemLogCtlr
{
    /** The number of entries kept; the oldest go first. */
    public static final int MAX_ENTRIES = 1000;

    private final List entries = new ArrayList();
    private final List listeners = new ArrayList();

    public void addEntry(SystemLogEntry entry)
    {
        ChangeListener[] toCall;
        // Listeners are copied under the lock and called outside it, so a listener may add entries
        // or register and unregister without deadlock.
        synchronized (this) {
            entries.add(entry);
            if (entries.size() > MAX_ENTRIES)
                entries.remove(0);
            toCall = (ChangeListener[]) listeners.toArray(new ChangeListener[listeners.size()]);
        }
        // One event is shared by all listeners; its source is this controller, not the entry.
        ChangeEvent event = new ChangeEvent(this);
        for (int i = 0; i < toCall.length; i++)
            toCall[i].stateChanged(event);
    }

    /**
     * Returns a copy of the entries, oldest first.
     */
    public synchronized List getEntries()
    {
        return new ArrayList(entries);
    }

    public synchronized void addListener(ChangeListener listener)
    {
        listeners.add(listener);
    }

    public synchronized void removeListener(ChangeListener listener)
    {
        listeners.remove(listener);
    }
}
