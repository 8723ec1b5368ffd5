package com.pelviza.config.ui;

import com.pelviza.config.util.SystemLogEntry;

/**
 * Selects the log entries to show: those of at least a severity, created no
 * earlier than a time.
 */
public class MessageLogFilter
{
	/**
	 * The defaults let every entry through: debug severity or higher, any creation time.
	 */
	private int minimumSeverity = SystemLogEntry.MSG_LEVEL_DEBUG;
	private long minimumCreateTime = 0L;

	public void setMinimumSeverity(int minimumSeverity)
	{
		this.minimumSeverity = minimumSeverity;
	}

	/**
	 * @param minimumCreateTime milliseconds since the epoch; 0 for no limit
	 */
	public void setMinimumCreateTime(long minimumCreateTime)
	{
		this.minimumCreateTime = minimumCreateTime;
	}

	public boolean accept(SystemLogEntry entry)
	{
		// Both limits are inclusive. An entry at exactly the minimum severity or time is shown.
		return entry.getSeverity() >= minimumSeverity
			&& entry.getCreationTime().getTime().getTime() >= minimumCreateTime;
	}
}
