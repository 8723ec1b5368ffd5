package net.syralia.util.log;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Class will log to Log
 *
 */

public class Log4jAppender extends AppenderSkeleton {
	
	/**
	* Close appender
	*/
	public void close() {
	}

	/**
	* Append log
	* @param event Any logging event
	*/
	public void append(LoggingEvent event) {

		// Get location info
		LocationInfo info = event.getLocationInformation();
		
		// Format Log4j message
		String eventString =	
			event.getRenderedMessage() + " -" +
			" Thead[" + event.getThreadName() + "] -" +
			" Level[" + event.getLevel().toString() + "] -" +
			" Line[" + info.getLineNumber() + "]";
		
		// Convert message to a message we can send to Log
		Log.log(info.getClassName() + "." + info.getMethodName() + "(" + info.getLineNumber() + ")",
				info.getClassName(),null, eventString,mapToSeverity(event),Log.KYW_OPERATION);
	}

	/**
	* Maps Log4j Level to SEV_ level
	* @param event the logging event to read the level from
	*/			
	public static int mapToSeverity(LoggingEvent event) {
		// Levels other than the ones below, such as DEBUG, TRACE or custom levels, fall back to
		// SEV_DEBUG.
		int sev = Log.SEV_DEBUG;
		
		int level = event.getLevel().toInt();
		if (level == Level.FATAL_INT) {
			sev = Log.SEV_MAJOR;
		}
		else if (level == Level.ERROR_INT || level == Level.WARN_INT) {
			sev = Log.SEV_MINOR;
		}
		else if (level == Level.INFO_INT) {
			sev = Log.SEV_INFO;
		}
		
		return sev;
	}

	/**
	* Returns if a layout is required
	* @return true if requires layout
	*/			
	public boolean requiresLayout() {
		// The message is built in append, so no layout is used.
		return false;
	}
	
}
