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
 * The main log that receives messages.  Log destinations can be added so that
 * messages sent to Log are sent to (written to) the destinations whose 
 * filters accept them.
 * <p>
 * If no destinations are set, messages are written to stdout.  LogMessages 
 * are special message objects that are passed on to the LogDestinations 
 * as they are, so each LogDestination can format them in its own way.
 * <p>
 * Thread Safety:  destinations can be modified by other threads.  All access 
 * to destinations must be synchronized on this collection.
 */
public class Log {
	/**
	 * Severities are single bits so a filter can combine them into a mask; each _BIT constant is
	 * the bit position, so SEV_MINOR is 4, which is 1 shifted left by 2.
	 */
	public static final int SEV_DEBUG = 1;
	public static final int SEV_DEBUG_BIT    = 0;
	public static final int SEV_INFO = 2;
	public static final int SEV_INFO_BIT     = 1;
	public static final int SEV_MINOR = 4;
	public static final int SEV_MINOR_BIT        = 2;
	public static final int SEV_MAJOR = 8;
	public static final int SEV_MAJOR_BIT        = 3;

	/**
	 * KEYWORDS lines up with the KYW_ bits: the name at index i matches the bit with value 1
	 * shifted left by i, so a new keyword must be added to both in the same place.
	 */
	public static final String[] KEYWORDS = { "Core", "Application", "Device",
		"Util", "Database", "Interface", "Initialization", "Configuration", 
		"Registration", "Operation", "Assertion", "Exception", "Web", 
	    "Protocol", "Error", "Statistics", "Email", "Logsdump" };

	/**
	 * Each keyword is a distinct power of two so several can be ORed into one int, for example
	 * KYW_CORE | KYW_ERROR is 16385.
	 */
	public static final int KYW_CORE = 1;												
	public static final int KYW_APPLICATION        = 2;
	public static final int KYW_DEVICE        = 4;
	public static final int KYW_UTIL               = 8;
	public static final int KYW_DATABASE = 16;
	public static final int KYW_INTERFACE	= 32;
	public static final int KYW_INITIALIZATION	= 64;
	public static final int KYW_CONFIG			= 128;
	public static final int KYW_REGISTRATION		= 256;
	public static final int KYW_OPERATION			= 512;
	public static final int KYW_ASSERTION			= 1024;
	public static final int KYW_EXCEPTION                 = 2048;
	public static final int KYW_WEB			= 4096;	
	public static final int KYW_PROTOCOL	= 8192;
	public static final int KYW_ERROR		= 16384;
	public static final int KYW_STATS		= 32768;
	public static final int KYW_EMAIL		= 65536;
	public static final int KYW_LOGSDUMP            = 131072;

	public static final String SERVER_NAME_PROP = "server.name";
	public static final String CLUSTER_NAME_PROP = "server.cluster.id";
	/**
	 * Read once, on the first addLogDestination call, and then stamped on every entry; entries
	 * posted before any destination is added carry null.
	 */
	private static String serverId = null;

	public static final String TRIM_NUMBER = "trimNumber";
	
	/**
	 * Static, so it stays set after stop and restart replace the instance.
	 */
	private static boolean enqueue = false;

	private static Log instance = new Log ();

	private Map destinations;

	private BlockingQueue queue;

	private static boolean stopped = false;

	/*
	 * Name of the logging thread.  Messages posted by this thread are 
	 * dropped unless they carry the KYW_EMAIL or KYW_LOGSDUMP keyword.
	 */
	protected String loggingThread = null;
	
	
	/**
	 * The synchronized map guards single calls; iteration still needs an explicit lock on the map.
	 */
	private Log () {
		destinations = Collections.synchronizedMap (new HashMap ());
		queue = new BlockingQueue ();
	}
	
	/**
	 * The check is not synchronized, so two threads racing after stop or restart can each create
	 * an instance and each get a separate set of destinations.
	 */
	public static Log getInstance () {
		if (instance == null) {
			instance = new Log ();
		}
		return instance;
	}

	/**
	 * From now on, log entries are put in the queue instead of being 
	 * written to the destinations.
	 */
	public static void enqueueLogEntries() {
		enqueue = true;
	}
	
	/**
	 * Clearing the instance means the next getInstance creates a fresh Log with no destinations,
	 * but postLogInt drops every message while stopped is true.
	 */
	public synchronized void stop () {
		stopped = true;
		instance = null;
	}
	
	public static boolean isStopped () { return stopped; }
	
	/**
	 * Clears the instance again so logging resumes on a new Log with no destinations, which writes
	 * to stdout until destinations are added.
	 */
	public static void restart () {
		if (stopped) {
			stopped = false;
			instance = null;
		}
	}
	
	public int getQueueSize () { return queue.size (); }
	
	/** 
	 * Returns whether or not the queue contains entries.
	 */
	public boolean hasQueuedMessages () { return queue.size () > 0; }
	
	/**
	 * Adds the destination to the list of destinations.  If a destination with 
	 * the same name is already added, the new destination replaces it.
	 */
	public void addLogDestination (LogDestination ld) {
		// All no-name overloads share the key "none", so each call replaces the destination added
		// by the one before.
		addLogDestination("none", null, ld);
	}
	
	/**
	 * Adds the destination to the list of destinations.  If a destination with 
	 * the same name is already added, the new destination replaces it.
	 */
	public void addLogDestination (LogFilter filter, LogDestination ld) {
		addLogDestination ("none", filter, ld);
	}
	
	/**
	 * Adds the destination to the list of destinations.  If a destination with 
	 * the same name is already added, the new destination replaces it.
	 */
	public void addLogDestination (String name, LogFilter filter, 
		LogDestination ld) {
		
		if (serverId == null) {
			serverId = 
				PropertiesManager.getInstance().getProperty(SERVER_NAME_PROP, "");
		}

		// A null filter becomes accept-all, so postLogInt never has to check for a missing filter.
		if (filter == null) {
			filter = new AcceptAllLogFilter ();
		}
		Destination dest = new Destination ();
		dest.filter = filter;
		dest.destination = ld;

		synchronized (destinations) {
			destinations.put (name, dest);
		}			
	}
	
	/** 
	 * Removes a destination or destinations.  If a value is passed for 
	 * "name" that ends with an asterisk, all destinations that start 
	 * with the name up to the asterisk are removed.
	 */
	public void removeLogDestination (String name) {
		
		synchronized (destinations) {
			//remove appender group
			if (name != null && name.length () > 1 && name.endsWith ("*")) {
				// Keys are gathered first and removed afterwards, since removing during iteration
				// of the keySet would throw ConcurrentModificationException.
				ArrayList kys = new ArrayList ();
				for (Iterator iter = destinations.keySet ().iterator (); 
					iter.hasNext (); ) {
					
					String oneKey = (String)iter.next ();
					if (oneKey.startsWith (name.substring (0, 
						name.length () - 1))) {
						kys.add (oneKey);
					}
				}
				for (int i = 0; i < kys.size (); i++) {
					destinations.remove ((String)kys.get (i));
				}
			}
			else {
				destinations.remove (name);
			}
		}	
	}
	
	/**
	 * Returns the destination with the passed-in name, or null.
	 */
	public Destination getLogDestination (String name) {
		Object o = null;
		synchronized (destinations) {
			o = destinations.get (name);
		}			
		return (Destination)o;
	}
	
	/** Returns a list of LogDestinations */
	public Iterator getLogDestinations () {
		List list = new ArrayList ();
		
		synchronized (destinations) {
			for (Iterator iter = destinations.values ().iterator (); 
				iter.hasNext (); ) {
				
				Destination dest = (Destination)iter.next ();
				list.add (dest.destination);
			}
		}			
		return list.iterator ();
	}

	/*
	 * Returns a List of Destination objects.
	 */
	protected List getLogDestinationsList () {
		List list = new ArrayList ();
		
		synchronized (destinations) {
			for (Iterator iter = destinations.values ().iterator (); 
				iter.hasNext (); ) {
				
				Destination dest = (Destination)iter.next ();
				list.add (dest);
			}
		}			
		return list;
	}
	
	/**
	 * Returns the Filter for the passed-in LogDestination.
	 */
	public LogFilter getLogFilter (String destinationName) {
		Object o = null;
		synchronized (destinations) {
			// Throws NullPointerException when no destination has that name, unlike setLogFilter.
			o = ((Destination)destinations.get (destinationName)).filter;
		}
		
		return (LogFilter)o;
	}
	
	/**
	 * Sets the filter of the named destination.
	 * @throws RuntimeException if no destination has that name
	 */
	public void setLogFilter (String destinationName, LogFilter filter) {
		synchronized (destinations) {
			Destination dest = 
				(Destination)destinations.get (destinationName);
			if (dest == null) {
				throw new RuntimeException ("Unknown destination name " + 
					destinationName);
			}
			// A null filter set here is not replaced, so postLogInt throws NullPointerException
			// when it calls entryAccepted.
			dest.filter = filter;
		}
	}

	/**
	 * Inner (non-static) class, so each instance holds a reference to its Log.
	 */
	public class Destination {
		public LogFilter filter;
		public LogDestination destination;
	}

	public static void log (Object owner, String msg) {
		getInstance ().postLog (owner, msg);
	}
	
	public static void log (Object owner, String msg, int severity, 
		int keywords) {
		
		getInstance ().postLog (owner, msg, severity, keywords);
	}
	
	public static void log (Object owner, String msg, int severity, 
		int keywords, ThreadLogInfo threadInfo) {
		
		getInstance ().postLog (owner, msg, severity, keywords, threadInfo);
	}
	
	public static void log (Object owner, Throwable t) {
		getInstance ().postLog (owner, t);
	}
	
	public static void log (Object owner, Throwable t, int severity, 
		int keywords) {
		
		getInstance ().postLog (owner, t, severity, keywords);
	}
	
	public static void log (Object owner, LogMessage msg) {
		getInstance ().postLog (owner, msg);
	}
	
	public static void log (Object owner, LogMessage msg, int severity, 
		int keywords) {
		
		getInstance ().postLog (owner, msg, severity, keywords);
	}
	
	public static void log (Object owner, LogMessage msg, int severity, 
		int keywords, ThreadLogInfo threadInfo) {
		
		getInstance ().postLog (owner, msg, severity, keywords, threadInfo);
	}
	
	public static void log (String sourceText, String sourceClassName, 
		String sourceHashCode, String msg, int severity, int keywords) {
		
		getInstance ().postLogInt (sourceText, sourceClassName, sourceHashCode, 
			msg, severity, keywords, null);
	}

	/**
	 * Uses default severity of SEV_DEBUG and no keywords.
	 */
	public void postLog (Object owner, String msg) {
		postLogInt (owner, msg, SEV_DEBUG, 0, null);
	}

	public void postLog (Object owner, String msg, int severity, int keywords) {
		postLogInt (owner, msg, severity, keywords, null);
	}

	/** Severity defaults to SEV_DEBUG and keywords to none. */
	public void postLog (Object owner, Throwable t) {
		postLog (owner, t, SEV_DEBUG, 0);
	}

	public void postLog (Object owner, Throwable t, int severity, 
		int keywords) {
		
		StringWriter sw = new StringWriter ();
		PrintWriter pw = new PrintWriter (sw);
		// The full stack trace becomes the message text, so the Throwable itself is not passed to
		// destinations.
		t.printStackTrace (pw);
		postLogInt (owner, sw.toString(), severity, keywords, null);
	}

	/** 
	 * Severity defaults to SEV_DEBUG and keywords to none.
	 * This allows sending specialized messages polymorphically.
	 */
	public void postLog (Object owner, LogMessage msg) {
		postLogInt (owner, msg, SEV_DEBUG, 0, null);
	}

	public void postLog (Object owner, LogMessage msg, int severity, 
		int keywords) {
		
		postLogInt (owner, msg, severity, keywords, null);
	}

	public void postLog (Object owner, LogMessage msg, int severity, 
		int keywords, ThreadLogInfo threadInfo) {
		
		postLogInt (owner, msg, severity, keywords, threadInfo);
	}

	public void postLog (Object owner, String msg, int severity, int keywords, 
		ThreadLogInfo threadInfo) {
		
		postLogInt (owner, msg, severity, keywords, threadInfo);
	}

	protected BlockingQueue getQueue () { return queue; }
	
	/**
	 * For this method, owner can be null.
	 */
	protected void postLogInt (Object owner, Object msg, int severity, 
		int keywords, ThreadLogInfo threadInfo) {
		
		String sourceText = null;
		String sourceClassName = null;
		String sourceHashCode = null;
		if (owner != null) {
			sourceText = owner.toString();
			
			sourceClassName = owner.getClass().getName();
			sourceHashCode = Integer.toHexString (owner.hashCode());
		}
		
		postLogInt (sourceText, sourceClassName, sourceHashCode, msg, severity, 
			keywords, threadInfo);
	}
	
	/**
	 * Uses the specified params to construct a LogEntry.  sourceText, 
	 * sourceClassName and sourceHashCode can be null.
	 */
	protected void postLogInt (String sourceText, String sourceClassName, 
		String sourceHashCode, Object msg, int severity, int keywords, 
		ThreadLogInfo threadInfo) {
			
		// After stop, messages are dropped silently rather than queued or printed.
		if (stopped) { return; }
		
		String threadName = Thread.currentThread().getName ();
		Date now = new Date ();
		
		// Read for every message, so a change to the cluster property shows on the next entry.
		String clusterName = 
			PropertiesManager.getInstance().getProperty(CLUSTER_NAME_PROP, "");
		
		LogEntry entry = new LogEntry (threadName, sourceClassName, 
			sourceHashCode, sourceText, msg, severity, keywords, now, 
			clusterName, serverId, threadInfo);
		
		//if there are no destinations, then use a basic logger
		if (destinations.size () == 0) {
			basicLog (entry);
			return;
		}
		
		/*
		 * See the comment above the loggingThread field declaration.
		 * Messages posted by the logging thread are ignored, except those 
		 * with the KYW_EMAIL or KYW_LOGSDUMP keywords.
		 */
		if (loggingThread != null) {
			// Dropping the logging thread's own messages stops a destination that logs while
			// writing from feeding itself in a loop.
			if (threadName.equals (loggingThread) && 
				(keywords & KYW_EMAIL) == 0 && 
				(keywords & KYW_LOGSDUMP) == 0) {
				
				return;
			}
		}
				
		//add to the queue if requested.
		if (enqueue) {
			// Queued entries are not written here; whatever consumes the queue must deliver them
			// to the destinations.
			queue.put (entry);
		}
		
		//otherwise write to every destination whose filter accepts the entry
		else {
			// Writing to a copy of the list keeps the lock out of write calls, so a slow
			// destination does not block adding or removing destinations.
			for (Iterator iter = getLogDestinationsList ().iterator(); 
				iter.hasNext (); ) {
				
				Destination dest = (Destination)iter.next ();
				LogFilter filter = dest.filter;
				LogDestination ld = dest.destination;
	
				if (filter.entryAccepted (entry)) {
					ld.write (entry);
				}
			}
		}
	}

	protected void basicLog (LogEntry entry) {
		new TextLogDestination (System.out).write (entry);
	}

}
