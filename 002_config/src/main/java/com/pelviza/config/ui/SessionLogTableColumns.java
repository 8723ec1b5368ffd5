/*
 * Maps the session log table's column numbers to header names and to the text each log line shows
 * in that column. Numbers outside 0 to 7 get an empty name and empty data.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.DeviceSessionLog;

/*
 * Column mapping for the session log table.
 */
class SessionLogTableColumns
{
	/**
	 * These numbers are written into saved table profiles and also set the order of the header
	 * popup menu, so renumbering changes both.
	 */
	public static final int COLUMN_SEVERITY = 0;	  // severity id
	public static final int COLUMN_LOG_ID = 1;		  // session log line id
	public static final int COLUMN_SESSION_ID = 2;	  // session id
	public static final int COLUMN_DATETIME = 3;	  // date and time of log line
	public static final int COLUMN_KEYWORDS = 4;	  // keywords
	public static final int COLUMN_CALLER_NAME = 5;	  // caller name
	public static final int COLUMN_CALLER_THREAD = 6; // caller thread id
	public static final int COLUMN_MESSAGE = 7;		  // log line message
	/** Maximum number of columns. */
	public static final int COLUMN_MAX = 8;
	
	/**
	 * SessionLogTable counts up from 0 to below this value to build its column checkbox menu.
	 */
	public static int getMaximumColumns()
	{
		return COLUMN_MAX;
	}
	
	public static String getColumnName(int column)
	{
		switch (column) {
		case COLUMN_LOG_ID:
			return "Log ID";
		case COLUMN_SESSION_ID:
			return "Session";
		case COLUMN_SEVERITY:
			return "Severity";
		case COLUMN_DATETIME:
			return "Date/Time";
		case COLUMN_KEYWORDS:
			return "Keywords";
		case COLUMN_CALLER_NAME:
			return "Caller";
		case COLUMN_CALLER_THREAD:
			return "Thread";
		case COLUMN_MESSAGE:
			return "Message";
		default:
			return "";
		}
	}
	
	/**
	 * Log and session IDs come from their getters and the other columns from named log fields. The
	 * model skips null logs before it calls this.
	 */
	public static String getColumnData(int column, DeviceSessionLog log)
	{
		switch (column) {
		case COLUMN_LOG_ID:
			return log.getId();
		case COLUMN_SESSION_ID:
			return log.getSessionId();
		case COLUMN_SEVERITY:
			return log.getField("severity");
		case COLUMN_DATETIME:
			return log.getField("datetime");
		case COLUMN_KEYWORDS:
			return log.getField("keywords");
		case COLUMN_CALLER_NAME:
			return log.getField("caller_name");
		case COLUMN_CALLER_THREAD:
			return log.getField("thread");
		case COLUMN_MESSAGE:
			return log.getField("message");
		default:
			return "";
		}
	}

}
