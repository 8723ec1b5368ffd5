package net.syralia.util.log;

/**
 * Simple filter that accepts every log entry.
 *
 */
public class AcceptAllLogFilter implements LogFilter {

    /**
     * Used by Log when a destination is registered without a filter, so every entry reaches it.
     */
    public boolean entryAccepted(LogEntry logEntry) {
        return true;
    }

}
