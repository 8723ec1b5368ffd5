package net.syralia.util.log;

/**
 * <p>A log message carrying a "tag" that denotes
 * a thread group in the log. All messages logged in
 * a thread group have the same tag.</p>
 * 
 */
public interface TaggedLogMessage extends LogMessage
{

	/**
	 * returns the tag used to denote this thread group.
	 * @return the tag for this thread group
	 */
	public String getTag();

}
