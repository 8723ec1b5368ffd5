package net.syralia.util.log;

import java.text.SimpleDateFormat;

import net.syralia.util.CircularBuffer;

/**
 * Implements basic functionality that is shared by both destinations that
 * are allowed to maintain a temporary internal buffer and those that are not.
 *
 */
public abstract class CoreLogDestination implements LogDestination {
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    protected CircularBuffer cb = null;
    LogFilter lf = null;
    LogFilter lfDb = null;

	/**
	 * Creates the destination with a circular buffer of the given size.
	 * Both filters are required.
	 */
	public CoreLogDestination(int size, LogFilter filter, LogFilter filterDb) {
		// The buffer is created before the null checks, so a rejected call still allocates it; the
		// size goes to CircularBuffer unchecked.
		cb = new CircularBuffer(size);
		if ((filter == null) || (filterDb == null)) {
			throw new IllegalArgumentException("CoreLogDestination: The 'filter' and 'filterDb'" +
						" arguments cannot be null");
		}
		lf = filter;
		lfDb = filterDb;
	}
	
	/**
     * Subclasses can keep a temporary internal buffer of events, which they can then
     * log to a message that describes the context of an event.
     */
    public boolean write(LogEntry logEntry) {
        // A null thread info means buffered entries go to the shared circular buffer instead of a
        // per-thread one.
        ThreadLogInfo threadLogInfo = logEntry.getThreadLogInfo();
        // If LogEntry is not accepted by the lfDb filter, append it to the
        // circular buffer or to the thread buffer.
        if (!lfDb.entryAccepted(logEntry)) {
            // Only entries the lfDb filter rejects are kept for later context; accepted ones are
            // not buffered here.
            if (threadLogInfo == null) {
                cb.add(logEntry);
            } else {
                threadLogInfo.add(logEntry);
            }
        }
        // If LogEntry is acceptable to the lf filter, dump the circular buffer
        // and the thread buffer.
        if (lf.entryAccepted(logEntry)) {
            // The shared buffer is dumped before the thread buffer, and a failure there stops the
            // write without dumping the thread.
            if (!dumpBuffer()) return false;
            if (threadLogInfo != null) {
                if (!dumpThread(threadLogInfo)) return false;
            }
        }
        return true;
    }

    /**
     * Store the log from the central buffer to a message file.
     * It is up to the specific destination whether it should dump the
     * central buffer or not.
     */
    protected abstract boolean dumpBuffer();

    /**
     * Store all the log from the current thread to a message file.
     * Then clear out the threadLogInfo object.
     * Further subclassing can choose whether to implement this or not.				 
     */
    protected abstract boolean dumpThread(ThreadLogInfo threadLogInfo);
}
