package net.syralia.util.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.syralia.util.BlockingQueue;
import net.syralia.util.PropertiesManager;

/**
 * Implements the main logging facility for the systems.
 * <p>
 * The steps for using this logging facility are: 
 * <ul>
 * <li>First you need to create an instance of a LogDestination object.
 * <li>Optionally, you can create an instance of a LogFilter object.
 * <li>Invoke addLogDestination on this object to register your LogDestination, optionally indicating
 * your LogFilter.
 * <li>Call any of the available 'log' methods as you go about calling postLog operations on this
 * class.
 */
public class Log {
	
    // Severity, Used as a bit mask.
	public static final int SEV_DEBUG = (1 << 0);
	/**
	 * Each *_BIT constant is the shift used by the matching mask, e.g. SEV_MAJOR is 1 << 3 = 8.
	 */
	public static final int SEV_DEBUG_BIT = 0;
	public static final int SEV_INFO = (1 << 1);
	public static final int SEV_INFO_BIT = 1;
	public static final int SEV_MINOR = (1 << 2);
	public static final int SEV_MINOR_BIT = 2;
	public static final int SEV_MAJOR = (1 << 3);
	public static final int SEV_MAJOR_BIT = 3;
	/**
	 * Index i here names the keyword whose mask is 1 << i, e.g. "Email" is index 16, matching
	 * KYW_EMAIL.
	 */
	public static final String[] KEYWORDS = {"Core", "Application", "Device", "Util",
			"Database", "Interface", "Initialization", "Configuration", "Registration",
			"Operation", "Assertion", "Exception", "Web", "Protocol", "Error", "Statistics",
			"Email", "Logsdump"};
	// KeyWords used as a bit mask.
	// ** When a new keyword is added the following MUST be done:
	// - Create a new constant in the next unused bit
	// - Add it to the KEYWORDS array above in the correct posistion
	// There is nothing in the Logging mechanism that enforces this so care must be taken
	// to not reuse values or forget to modify the KEYWORDS array
	public static final int KYW_CORE = (1 << 0);
	public static final int KYW_APPLICATION = (1 << 1);
	public static final int KYW_DEVICE = (1 << 2);
	public static final int KYW_UTIL = (1 << 3);
	public static final int KYW_DATABASE = (1 << 4);
	public static final int KYW_INTERFACE = (1 << 5);
	public static final int KYW_INITIALIZATION = (1 << 6);
	public static final int KYW_CONFIG = (1 << 7);
	public static final int KYW_REGISTRATION = (1 << 8);
	public static final int KYW_OPERATION = (1 << 9);
	public static final int KYW_ASSERTION = (1 << 10);
	public static final int KYW_EXCEPTION = (1 << 11);
	public static final int KYW_WEB = (1 << 12);
	public static final int KYW_PROTOCOL = (1 << 13);
	public static final int KYW_ERROR = (1 << 14);
	public static final int KYW_STATS = (1 << 15);
	public static final int KYW_EMAIL = (1 << 16);
	public static final int KYW_LOGSDUMP = (1 << 17);

	/**
	 * Pairs a destination with the filter that decides which entries reach it.
	 */
	public class Destination {
		public LogFilter filter;
		public LogDestination destination;
	}
	
	public static final String SERVER_NAME_PROP = "server.name";
	public static final String CLUSTER_NAME_PROP = "server.cluster.id";
	private static String serverId = null;
	public static final String TRIM_NUMBER = "trimNumber";
	
	/**
	 * Static, so once enabled all later entries go to the queue for every instance and never
	 * directly to destinations.
	 */
	private static boolean enqueue = false;

	private static Log instance = new Log();
	private Map destinations;
	private BlockingQueue queue;
	private static boolean stopped = false;
	
	// Name of the thread that does the logging itself; its own entries are swallowed
	// unless they carry the e-mail or logs dump keyword.
	protected String loggingThread = null;

	/**
	 * Private constructor used by factory method 'getInstance'.
	 */
	private Log() {
		// Iterating the synchronized map still needs an explicit lock on it, which the methods
		// below take.
		destinations = Collections.synchronizedMap(new HashMap());
		queue = new BlockingQueue();
	}

	/**
	 * Retrieves the single instance of the logging utility, given our 
	 * assumption of singleton.
	 */
	public static Log getInstance() {
		// The check and creation are not synchronized, so two threads racing here can each build
		// an instance.
		if (instance == null) {
            instance = new Log();
        }
		return instance;
	}
	
	/**
	 * Allows log entries to be queued, rather than immediately sent to the 
	 * different destinations.
	 */
	public static void enqueueLogEntries() {
        enqueue = true;
    }
	
	/**
	 * Marks the logging facility as stopped; log requests are rejected until
	 * 'restart' is invoked.
	 */
	public synchronized void stop() {
		stopped = true;
		// Clearing the instance makes the next getInstance build a new Log with no destinations
		// and an empty queue.
		instance = null;
	}
 	
	public static boolean isStopped() {
		return (stopped);
	}

   	public static void restart() {
		if (stopped) {
			stopped = false;
			// After a restart the next getInstance creates a new Log, so destinations registered
			// before stop are gone.
			instance = null;
		}
	}
   			

	/** 
	 * Returns the number of elements waiting in the queue of messages to be
	 * sent to the destinations.
	 */
	public int getQueueSize() {
		return queue.size();
	}
	
	public boolean hasQueuedMessages() {
		return queue.size() > 0;
	}
	
	/**
	 * Called to add a log destination to forward the posted log messages into.
	 * Assumes the default LogFilter here.
	 */
	public void addLogDestination(LogDestination ld) {
		// All destinations added through the short forms share the name "none", so each replaces
		// the previous one.
		addLogDestination("none", null, ld);
	}
	
	/**
	 * Adds a new log destination.
	 */
	public void addLogDestination(LogFilter lf, LogDestination ld) {
		addLogDestination("none", lf, ld);
	}
	
    /**
     * Called to add a log destination to forward the posted log messages into.
     * In the add call, you not only specify your LogDestination object, but
     * also your LogFilter object so you can be as selective as you may want
     * in dispatching to your log destinations.
     *
     * @param name of the destination
     * @param lf - LogFilter object
     * @param ld - LogDestination object. Must not be null.
     */
	public void addLogDestination(String name, LogFilter lf, LogDestination ld) {
		if (serverId == null) {
			// The server id is read once, on the first registration, and reused by every later
			// entry.
			serverId = PropertiesManager.getInstance().getProperty(SERVER_NAME_PROP, "");
		}
		if (lf == null) {
			lf = new AcceptAllLogFilter();
		}
		Destination d = new Destination();
		d.filter = lf;
		d.destination = ld;
		synchronized(destinations) {
			// A destination added under an existing name replaces the earlier one.
			destinations.put(name, d);
		}
	}
	
	public void removeLogDestination(String name) {
		synchronized(destinations) {
			// A name ending in "*" with at least one character before it removes every destination
			// whose name starts with that prefix; a lone "*" is taken as a literal name.
			if ((name != null) && (name.length() > 1) && name.endsWith("*")) {
				// Remove multiple destinations.
				ArrayList list = new ArrayList();
				Iterator iter = destinations.keySet().iterator();
				while (iter.hasNext()) {
					String dest = (String)iter.next();
					if (dest.startsWith(name.substring(0, name.length() - 1))) {
						list.add(dest);
					}
				}
				for (int i  = 0; i < list.size(); i++) {
					destinations.remove((String)list.get(i));
				}
			} else {
				destinations.remove(name);
			}
		}
	}
	
	public Destination getLogDestination(String name) {
		Destination d = null;
		synchronized(destinations) {
			d = (Destination)destinations.get(name);
		}
		return d;
	}
	
	/**
	 * Returns an iterator over the set of currently registered log destinations.
	 */
	public Iterator getLogDestinations() {
		List logDestinations = new ArrayList();
		synchronized(destinations) {
			Iterator i = destinations.values().iterator();
			while (i.hasNext()) {
				Destination d = (Destination)i.next();
				logDestinations.add(d.destination);
			}
		}
		// The iterator is over a copy, so the map can change while callers walk it.
		return logDestinations.iterator();
	}
	
	/**
	 * Returns the list of all log destinations as Destination wrapper objects.
	 */
	protected List getLogDestinationsList() {
		// Returns a snapshot so entries can be dispatched without holding the map lock during
		// writes.
		List logDestinations = new ArrayList();
		synchronized(destinations) {
			Iterator i = destinations.values().iterator();
			while (i.hasNext()) {
				Destination d = (Destination)i.next();
				logDestinations.add(d);
			}
		}
		return logDestinations;
	}
	
	/**
	 * Used to retrieve a current LogFilter
	 */
	public LogFilter getLogFilter(String name) {
		LogFilter f = null;
		synchronized(destinations) {
			Destination d = (Destination)destinations.get(name);
			// An unknown name makes d null and this line throws NullPointerException.
			f = d.filter;;
		}
		return f;
	}
	
	/**
	 * Sets the filter of the named destination.
	 */
	public void setLogFilter(String name, LogFilter filter) {
		synchronized(destinations) {
			Destination d = (Destination)destinations.get(name);
			if (d == null) {
				throw (new RuntimeException("Unknown destination name " + name));
			} else {
				// A null filter is stored as given and will fail when an entry is dispatched.
				d.filter = filter;
			}
		}
	}

	/**
	 * Posts a simple message to the log file.
	 * @param caller the caller that posted the message
	 * @param message the message
	 */
	public static void log(Object caller, String message) {
		Log log = Log.getInstance();
		log.postLog(caller, message);
	}

	public static void log(Object caller, String message, int severity, int keywords) {
		Log log = Log.getInstance();
		log.postLog(caller, message, severity, keywords);
	}
	
	public static void log(Object caller, String message, int severity, int keywords, ThreadLogInfo threadLogInfo) {
		Log log = Log.getInstance();
		log.postLog(caller, message, severity, keywords, threadLogInfo);
	}

	/**
	 * Posts a simple message to the log file.
	 * @param caller the caller that posted the message
	 * @param exception the exception
	 */
	public static void log(Object caller, Throwable exception) {
		Log log = Log.getInstance();
		log.postLog(caller, exception);
	}

	public static void log(Object caller, Throwable exception, int severity, int keywords) {
		Log log = Log.getInstance();
		log.postLog(caller, exception, severity, keywords);
	}
	
	public static void log(Object caller, LogMessage message) {
		Log log = Log.getInstance();
		log.postLog(caller, message);
	}

	public static void log(Object caller, LogMessage message, int severity, int keywords) {
		Log log = Log.getInstance();
		log.postLog(caller, message, severity, keywords);
	}
	
	public static void log(Object caller, LogMessage message, int severity, int keywords, ThreadLogInfo threadLogInfo) {
		Log log = Log.getInstance();
		log.postLog(caller, message, severity, keywords, threadLogInfo);
	}


	/**
	 * Posts a message for a source that is known only by its text, class name and hash code,
	 * e.g. a log4j or java.util.logging record (Log4jAppender, LogHandler); the three source
	 * values can be null.
	 */
	public static void log(String sourceText, String sourceClassName, String sourceHashCode,
			String message, int severity, int keywords) {
		Log log = Log.getInstance();
		log.postLogInt(sourceText, sourceClassName, sourceHashCode, message, severity, keywords, null);
	}

	public void postLog(Object caller, String message) {
		postLogInt(caller, message, Log.SEV_DEBUG, 0, null);
	}

	public void postLog(Object caller, String message, int severity, int keywords) {
		postLogInt(caller, message, severity, keywords, null);
	}
	
	public void postLog(Object caller, Throwable exception) {
		postLog(caller, exception, Log.SEV_DEBUG, 0);
	}
	
	public void postLog(Object caller, Throwable exception, int severity, int keywords) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// The whole stack trace becomes the message text.
		exception.printStackTrace(pw);
		postLogInt(caller, sw.toString(), severity, keywords, null);
	}

	public void postLog(Object caller, LogMessage message) {
		postLogInt(caller, message, Log.SEV_DEBUG, 0, null);
	}

	public void postLog(Object caller, LogMessage message, int severity, int keywords) {
		postLogInt(caller, message, severity, keywords, null);
	}

	public void postLog(Object caller, LogMessage message, int severity, int keywords, ThreadLogInfo threadLogInfo) {
		postLogInt(caller, message, severity, keywords, threadLogInfo);
	}
	
	public void postLog(Object caller, String message, int severity, int keywords, ThreadLogInfo threadLogInfo) {
		postLogInt(caller, message, severity, keywords, threadLogInfo);
	}

	protected BlockingQueue getQueue() {
	    return queue;
	}
	
	protected void postLogInt(Object caller, Object message, int severity, int keywords, ThreadLogInfo threadLogInfo) {
		String callerString = null;
		String callerClass = null;
		String callerInstance = null;
		// Get details about calling entity.
		if (caller != null) {
			callerString = caller.toString();
			callerClass = caller.getClass().getName();
			// The hash code in hex identifies the caller instance, e.g. 255 becomes "ff".
			callerInstance = Integer.toHexString(caller.hashCode());
		}
		postLogInt(callerString, callerClass, callerInstance, message, severity, keywords, threadLogInfo);
	}

	/**
	 * Builds the LogEntry from the source details; callerString, callerClass and
	 * callerInstance can be null.
	 */
	protected void postLogInt(String callerString, String callerClass, String callerInstance,
			Object message, int severity, int keywords, ThreadLogInfo threadLogInfo) {
		// Checked before any work so nothing is built or queued while stopped.
		if (stopped) {
			return;
		}
		String logThread = Thread.currentThread().getName();
		Date now = new Date();
		// The cluster id is read for every entry, unlike the server id, which is cached.
		String clusterId = PropertiesManager.getInstance().getProperty(Log.CLUSTER_NAME_PROP, "");
		LogEntry le = new LogEntry(logThread, callerClass, callerInstance, callerString, message, 
				     				severity, keywords, now, clusterId, serverId, threadLogInfo);

		// Shortcut if there are no registered destinations
		if (destinations.size() == 0) {
			// With no destinations, entries go straight to System.out even when queueing is
			// enabled.
			basicLog(le);
			return;				     				
		}
		
		// Swallow entries posted by the logging thread itself, unless they carry the
		// e-mail or logs dump keyword, to avoid an infinite loop.
		if ((loggingThread != null) && logThread.equals(loggingThread) 
				&& ((keywords & KYW_EMAIL) == 0) && ((keywords & KYW_LOGSDUMP) == 0)) {
            return;
		}
        // Queue the message.
		if (enqueue) {
		    // Queued entries are handed over whole; something else must take them from the queue
		    // and dispatch them.
		    queue.put(le);       
		} else {
			// Works on the snapshot list, so a destination's write may register or remove
			// destinations without deadlock.
			List destinations = this.getLogDestinationsList();
			Iterator i = destinations.iterator();
			while (i.hasNext()) {
				Destination d = (Destination)i.next();
				LogFilter lf = d.filter;
				LogDestination ld = d.destination;
				if (lf.entryAccepted(le)) {
					ld.write(le);
				}
			}
		}
	}
	
	/**
	 * Called to log something to System.out when no destinations are registered.
	 */
	protected void basicLog(LogEntry le) {
		// A new text destination is made for each entry, so nothing is buffered between calls.
		TextLogDestination tld = new TextLogDestination(System.out);
		tld.write(le);
	}
}
