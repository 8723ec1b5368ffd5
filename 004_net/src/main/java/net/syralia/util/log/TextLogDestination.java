package net.syralia.util.log;

import java.io.PrintStream;
import java.text.SimpleDateFormat;

import net.syralia.util.lang.StringUtil;

/**
 * TextLogDestination writes a log to a PrintStream in the following text format handy 
 * for regular consumption.
 * <p>
 * date s thread class_name instance caller<br>
 * message<br>
 * date s thread class_name instance caller<br>
 * message
 * </p>
 */
public class TextLogDestination implements LogDestination { 
	
	/**
	 * SimpleDateFormat is not thread safe and this instance is shared by all writers, so
	 * formatting with it is synchronized on the instance.
	 */
	private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); 
	private PrintStream stream;
	private int messageWidth;
	
	
	public TextLogDestination() {
		this(null);
	}
	
	public TextLogDestination(PrintStream ps) {
		messageWidth = 70;
		stream = ps;
	}
	
	public void setPrintStream(PrintStream ps) {
		stream = ps;
	}	
		
	public void  setMessageWidth(int columns) {
		messageWidth = columns;
	}
	
	public int getMessageWidth() {
		return messageWidth;
	}
 	 
	// Implementation of LogDestination
	
	public boolean write(LogEntry logEntry) {
		// With no stream set, entries are discarded but the method still reports success.
		if (stream != null) {
			String dateString;
			synchronized (dateFormat) {
				dateString = dateFormat.format(logEntry.getTime());
			}
			String severityString;
			// Severity codes are single bits: 1 debug-like "d", 2 "i", 4 "*", 8 "!"; combined or
			// unknown values print "?".
			switch (logEntry.getSeverity()) { 
				case Log.SEV_DEBUG:
					severityString = "d";
					break;
				case Log.SEV_INFO:
					severityString = "i";
					break;
				case Log.SEV_MINOR:
					severityString = "*";
					break;
				case Log.SEV_MAJOR:
					severityString = "!";
					break;
				default:
					severityString = "?";
					break;
			}
			String threadString = StringUtil.toSpecificLength(logEntry.getThread(), 10);
			String nameString = StringUtil.toSpecificLength(logEntry.getCallerName(), 26, false);
			String instanceString = StringUtil.toSpecificLength(logEntry.getCallerInstance(), 8); 
			String entryCallerString = logEntry.getCallerString();
			// Newlines are removed from the caller string so the header stays on one line.
			String oneLineCallerString = StringUtil.removeChar(entryCallerString, '\n');
			String callerString = StringUtil.toSpecificLength(oneLineCallerString, 10); 
			String msg = logEntry.getMsg().toString();
			// This check runs after toString(), so a null message object already fails on the line
			// above.
			if (msg == null) msg = "";
			// Continuation lines of the message are indented by five spaces.
			String messageString = StringUtil.wrapWords(msg, messageWidth, "     ");
			
			StringBuffer sb = new StringBuffer();
			sb.append(dateString);
			sb.append(" ");
			sb.append(severityString);
			sb.append(" ");
			sb.append(threadString);
			sb.append(" ");
			sb.append(nameString);
			sb.append(" ");
			sb.append(instanceString);
			sb.append(" ");
			sb.append(callerString);
			sb.append("\n");
			sb.append(messageString);
			sb.append("\n");
			stream.print(sb);
		}
		return true;
	}
}
