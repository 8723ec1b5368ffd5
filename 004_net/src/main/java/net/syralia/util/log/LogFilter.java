package net.syralia.util.log;

/**
 * Decides whether a destination should receive a given entry.
 */
public interface LogFilter
{
	/** Determines whether the given log entry is
	 *	accepted by this filter.
	 */
	 public boolean entryAccepted(LogEntry entry);
}
