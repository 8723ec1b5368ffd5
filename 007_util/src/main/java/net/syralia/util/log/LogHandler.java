package net.syralia.util.log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Handler will log to Log
 *
 */

public class LogHandler extends Handler {
	
	/**
	* Close handler
	*/
	public void close() {
	}

	/**
	* Flush current logging events
	*/
	public void flush () {
	}
	
	/**
	* Publish log
	*/
	public void publish(LogRecord record) {
		
		// Format the record message
		String eventString =	
			record.getMessage() + " -" +
			" Thread[" + Integer.toString(record.getThreadID()) + "] -" +
			" Level[" + record.getLevel().toString() + "]";
		
		// Convert message to a message we can send to Log
		Log.log(record.getSourceClassName() + "." + record.getSourceMethodName() + "()",
				record.getSourceClassName(),null, eventString,mapToSeverity(record),Log.KYW_OPERATION);
	}

	/**
	* Maps java.util.logging Level to SEV_ level
	* @param record the log record to read the level from
	*/			
	private int mapToSeverity(LogRecord record) {
		// Only exact matches are mapped; CONFIG, FINE and custom levels in between become
		// SEV_DEBUG.
		int sev = Log.SEV_DEBUG;
		
		int level = record.getLevel().intValue();
		if (level == Level.SEVERE.intValue()) {
			sev = Log.SEV_MAJOR;
		}
		else if (level == Level.WARNING.intValue()) {
			sev = Log.SEV_MINOR;
		}
		else if (level == Level.INFO.intValue()) {
			sev = Log.SEV_INFO;
		}
		
		return sev;
	}

	/**
	* Adds a LogHandler to the global logger.
	*/			
	public static void addToGlobalLogger() {
		// Logger.global is deprecated in newer Java versions but still refers to the global
		// logger.
		Logger.global.addHandler(new LogHandler());
	}
	
}
