/*
 * Renders each log entry as an XML-like entry element with date, thread, optional caller, server
 * and cluster elements and the message, and prints it to a PrintStream when one is set. getXML is
 * static, so the text can be built without an instance.
 */
package net.syralia.util.log;

import java.io.PrintStream;
import java.text.SimpleDateFormat;

import net.syralia.util.lang.XMLencode;

/**
 * XMLLogDestination writes a xml log to a PrintStream.
 * <p>
 * XML formmated text with entries like:
 * <p>
 * &lt;entry&gt;<br>
 * &lt;date&gt;datetime_timestamp&lt;/date&gt;<br>
 * &lt;thread&gt;thread_name&lt;/thread&gt;<br>
 * &lt;class&gt;calling_class_name&lt;/class&gt;<br>
 * &lt;instance&gt;instance_id&lt;/instance&gt;<br>
 * &lt;message&gt;<br>
 *
 */
public class XMLLogDestination implements LogDestination { 
	
	/**
	 * This formatter is shared by every instance and by the static getXML, so each use is
	 * synchronized on it because SimpleDateFormat is not thread safe.
	 */
	private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); 
	private PrintStream stream;
	
	
	public XMLLogDestination() {
		initHelper(null);
	}
	
	public XMLLogDestination(PrintStream ps) {
		initHelper(ps);
	}
	
	private void initHelper(PrintStream ps) {
		stream = ps;
	}
	
	public void setPrintStream(PrintStream ps) {
		stream = ps;
	}	
	
	// Implementation of LogDestination

	public boolean write(LogEntry logEntry) {
		if (stream != null)
			stream.print(getXML(logEntry));
		// Returns true even when no stream is set and nothing is printed.
		return true;
	}
	
	public static StringBuffer getXML (LogEntry logEntry) {
		String nl = null;
		try {
			nl = System.getProperty("line.separator");
		}
		catch (Exception e) {
			// Reading a system property can throw SecurityException, in which case "\n" is used.
			nl = "\n";
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("<entry>" + nl);
		sb.append("  <date>");
		synchronized (dateFormat) {
			sb.append(dateFormat.format(logEntry.getTime()));
		}
		sb.append("</date>" + nl);
		sb.append("  <thread>");
		sb.append(logEntry.getThread());
		sb.append("</thread>" + nl);

		// Each of these optional elements is left out entirely when its value is null. Only the
		// caller string and the message pass through XMLencode.encode; the class, instance, server
		// and cluster values are appended as they are.
		String callerName = logEntry.getCallerName();
		if (callerName != null) {
			sb.append("  <class>");
			sb.append(callerName);
			sb.append("</class>" + nl);
		}
		String callerInstance = logEntry.getCallerInstance();
		if (callerInstance != null) {
			sb.append("  <instance>");
			sb.append(callerInstance);
			sb.append("</instance>" + nl);
		}
		String callerString = logEntry.getCallerString();
		if (callerString != null) {
			sb.append("  <string>");
			sb.append(XMLencode.encode(callerString));
			sb.append("</string>" + nl);
		}
		String serverString = logEntry.getServerId();
		if (serverString != null) {
			sb.append("  <serverid>");
			sb.append(serverString);
			sb.append("</serverid>" + nl);
		}
		String clusterString = logEntry.getClusterId();
		if (clusterString != null) {
			sb.append("  <clusterid>");
			sb.append(clusterString);
			sb.append("</clusterid>" + nl);
		}
		
		sb.append("  <message>");
		String msg = logEntry.getMsg().toString();
		if (msg == null) msg = "";
		sb.append(XMLencode.encode(msg));
		sb.append(("</message>" + nl + "</entry>" + nl + nl));

		return sb;
	}
}
