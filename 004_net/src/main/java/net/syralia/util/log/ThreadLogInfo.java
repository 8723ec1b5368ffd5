/*
 * Keeps a per-thread record of a session id and a bounded buffer of log entries, stored in an
 * InheritableThreadLocal so that threads started afterwards see the same object. add buffers
 * entries only when the shared bufferSize is nonzero. dumpLogs tags each buffered entry with the
 * session id, writes it to a destination and then empties the buffer.
 */
package net.syralia.util.log;

import java.util.Iterator;

import net.syralia.util.CircularBuffer;

public class ThreadLogInfo {
	private static ThreadLocal threadLocal = new InheritableThreadLocal();
	/**
	 * This value is shared by all threads, and 0, the default, turns buffering off. A buffer that
	 * already exists keeps the size it was created with.
	 */
	private static int bufferSize = 0;
	
	protected LogDestination dest;
	protected String sessionID;
	protected CircularBuffer list;
	
	// getter
	public static ThreadLogInfo getThreadLogInfo () {
		Object obj = threadLocal.get();
		if (obj == null)
			return null;
		else if (obj instanceof ThreadLogInfo) {
			return (ThreadLogInfo)obj;
		}
		return null;
	}
	
	// setters
	public static void setThreadLogInfo () {
		ThreadLogInfo info = new ThreadLogInfo();
		threadLocal.set(info);
	}
	public static void setThreadLogInfo (ThreadLogInfo info) {
		threadLocal.set(info);
	}
	public static void clearThreadLogInfo () {
		threadLocal.set(null);	
	}
	
	// set the size of the buffer
	public static void setBufferSize (int size) {
		bufferSize = size;
	}

	// constructor
	public ThreadLogInfo() {
		dest = null;
		sessionID = null;
		list = null;
	}
	
	public ThreadLogInfo (ThreadLogInfo info) {
		sessionID = info.sessionID;
		dest = info.dest;
		list = info.list;
	}
	
	public void add (LogEntry logEntry) {
		if (bufferSize == 0) return;
		
		// lazy allocation of a CircularBuffer
		if (list == null)
			list = new CircularBuffer(bufferSize);
		list.add(logEntry);
	}
	
	// getters and setters for properties
	public String getSessionID() {
		return sessionID;
	}
	
	public void setSessionID (String sessionID) {
		this.sessionID = sessionID;
	}
	
	// iterate over the buffer and clean-out the buffer
	public boolean dumpLogs (LogDestination dest) {
		boolean ret = true;
		this.dest = dest;
		if (list == null || list.isEmpty()) return ret;
		else {
			Iterator it = list.iterator();
			while (it.hasNext()) {
				LogEntry entry = (LogEntry)it.next();
				entry.setTag(sessionID);
				// Writing stops at the first failure, yet the buffer is still cleared below, so
				// entries after the failed one are discarded.
				if (false == dest.write(entry)) {
					ret = false;
					break;
				}
			}
			list.clear();
		}
		return ret;
	}
	
	// destructor
	protected void finalize() {
		if (dest != null)
			dumpLogs(dest);
	}
	
	
}
