package net.syralia.util.log;

/**
 * Output target that receives each accepted log entry.
 */
public interface LogDestination
{
	/** Writes the given entry to the log destination.
	 *	@returns True if successful, false otherwise.
	 */

	public boolean write(LogEntry entry);
}
