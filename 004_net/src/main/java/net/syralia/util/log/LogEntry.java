/*
 * Holds one log record (caller, thread, message, severity and keyword bits, time, tag, cluster and
 * server ids) and maps it to a database table through LogEntryDB. The two shorter constructors
 * pick a tag and hand off to the full constructor, which replaces null strings with empty ones and
 * captures the constructing thread's ThreadLogInfo. getOverflow splits an over-long message
 * between this entry and a copy.
 */
package net.syralia.util.log;

import java.util.Date;

import net.syralia.util.db.IdbObj;
import net.syralia.util.db.SQLgen;
import net.syralia.util.log.db.LogEntryDB;

public class LogEntry implements IdbObj {

   /**
    * Stays 0 when built by the shorter constructors; getName returns it as text, so such an entry
    * is named "0".
    */
   int id;

   /**
    * @supplierCardinality 1
    * @clientCardinality 1
    */
   String thread;

   public String getName() {
      return "" + id;
   }

   /**
    * @supplierCardinality 1
    * @clientCardinality 1
    */
   Object msg;

   /**
    * @supplierCardinality 1
    * @clientCardinality 1
    */
   String callerName;

   /**
    * @supplierCardinality 1
    * @clientCardinality 1
    */
   String callerInstance;

   /**
    * @supplierCardinality 1
    * @clientCardinality 1
    */
   String callerString;

   /**
    * @supplierCardinality 1
    * @clientCardinality 1
    */
   int severity;

   /**
    * @supplierCardinality 1
    * @clientCardinality 1
    */
   int keywords;

   /**
    * @supplierCardinality 1
    * @clientCardinality 1
    */
   Date time;

   /**
    * @supplierCardinality 1
    * @clientCardinality 1
    */
   String tag;

   /**
    * @supplierCardinality 1
    * @clientCardinality 1
    */
   ThreadLogInfo threadLogInfo;

   /**
    * @supplierCardinality 1
    * @clientCardinality 1
    */
   String clusterId;

   /**
    * @supplierCardinality 1
    * @clientCardinality 1
    */
   String serverId;


   /**
    * Picks the tag in this order: the tag of a TaggedLogMessage, else the session id of the given
    * threadLogInfo, else an empty string, which the full constructor may still replace with the
    * current thread's session id.
    */
   public LogEntry(
      String thread,
      String callerName,
      String callerInstance,
      String callerString,
      Object msg,
      int severity,
      int keywords,
      Date time,
      String clusterId,
      String serverId,
      ThreadLogInfo threadLogInfo)
   {
      this(0, thread, callerName, callerInstance, callerString,
         msg, severity, keywords, time,
         (msg instanceof TaggedLogMessage) ?
            ((TaggedLogMessage)msg).getTag() :
            (threadLogInfo != null) ?
               threadLogInfo.getSessionID() :
               "",
         clusterId, serverId);

      // Must follow the delegated call, because the full constructor always stores the current
      // thread's ThreadLogInfo; a non-null argument overrides it here, while null keeps the
      // captured one.
      if (threadLogInfo != null)
         this.threadLogInfo = threadLogInfo;
   }

   /**
    * Without a ThreadLogInfo argument, a message that is not a TaggedLogMessage gets its tag only
    * from the current thread's session id.
    */
   public LogEntry(
      String thread,
      String callerName,
      String callerInstance,
      String callerString,
      Object msg,
      int severity,
      int keywords,
      Date time,
      String clusterId,
      String serverId)
   {
      this(0, thread, callerName, callerInstance, callerString,
         msg, severity, keywords, time,
         (msg instanceof TaggedLogMessage) ?
            ((TaggedLogMessage)msg).getTag() :
            "",
         clusterId, serverId);
   }


   /**
    * Null thread, caller, message and tag values become empty strings, so getOverflow's
    * msg.toString() and filters comparing thread or caller names get a value; time, clusterId and
    * serverId are stored as given, possibly null.
    */
   public LogEntry(
         int id,
         String thread,
         String callerName,
         String callerInstance,
         String callerString,
         Object msg,
         int severity,
         int keywords,
         Date time,
         String tag, 
         String clusterId,
         String serverId)
   {
      this.id = id;
      this.thread = thread;
      if (this.thread == null)
         this.thread = "";
      this.callerName = callerName;
      if (this.callerName == null)
         this.callerName = "";
      this.callerInstance = callerInstance;
      if (this.callerInstance == null)
         this.callerInstance = "";
      this.callerString = callerString;
      if (this.callerString == null)
         this.callerString = "";
      this.msg = msg;
      if (this.msg == null)
         this.msg = "";
      this.severity = severity;
      this.keywords = keywords;
      this.time = time;
      this.tag = tag;
      if (this.tag == null)
         this.tag = "";
      // Set before the tag check below, which reads this field rather than a parameter, so the
      // fallback uses the ThreadLogInfo of whichever thread runs the constructor.
      this.threadLogInfo = ThreadLogInfo.getThreadLogInfo();

      // fall back to the session id of the current thread when no tag was given
      if ((threadLogInfo != null) && (this.tag.equals(""))) {
         this.tag = threadLogInfo.getSessionID();
      }
      this.clusterId = clusterId;
      this.serverId = serverId;
   }


   /**
    * Copies field by field, so the copy shares the same message object, Date and ThreadLogInfo
    * references with the source.
    */
   public LogEntry(LogEntry e)
   {
      this.id = e.id;
      this.thread = e.thread;
      this.msg = e.msg;
      this.callerName = e.callerName;
      this.callerInstance = e.callerInstance;
      this.callerString = e.callerString;
      this.severity = e.severity;
      this.keywords = e.keywords;
      this.time = e.time;
      this.tag = e.tag;
      this.threadLogInfo = e.threadLogInfo;
      this.clusterId = e.clusterId;
      this.serverId = e.serverId;
   }

   public int getId()
   {
      return this.id;
   }

   public String getThread()
   {
      return this.thread;
   }

   public Object getMsg()
   {
      return this.msg;
   }

   public String getCallerName()
   {
      return this.callerName;
   }

   public String getCallerInstance()
   {
      return this.callerInstance;
   }

   public String getCallerString()
   {
      return this.callerString;
   }

   public int getSeverity()
   {
      return this.severity;
   }

   public int getKeywords()
   {
      return this.keywords;
   }

   public Date getTime()
   {
      return this.time;
   }

   public String getTag()
   {
      return this.tag;
   }

   public String getClusterId()
   {
      return this.clusterId;
   }

   public String getServerId()
   {
      return this.serverId;
   }


   public void setThread(String thread)
   {
      this.thread = thread;
   }

   public void setMsg(Object msg)
   {
      this.msg = msg;
   }

   public void setCallerName(String callerName)
   {
      this.callerName = callerName;
   }

   public void setCallerInstance(String callerInstance)
   {
      this.callerInstance = callerInstance;
   }

   public void setCallerString(String callerString)
   {
      this.callerString = callerString;
   }

   public void setSeverity(int severity)
   {
      this.severity = severity;
   }

   public void setKeywords(int keywords)
   {
      this.keywords = keywords;
   }

   public void setTime(Date time)
   {
      this.time = time;
   }

   public void setTag(String tag)
   {
      this.tag = tag;
   }

   public ThreadLogInfo getThreadLogInfo()
   {
      return threadLogInfo;
   }

   public void setClusterId(String clusterId)
   {
      this.clusterId = clusterId;
   }

   public void setServerId(String serverId)
   {
      this.serverId = serverId;
   }

   public String getTableName()
   {
      SQLgen obj =  new LogEntryDB();
      return obj.getTableName();
   }

   /**
    * Searches LogEntryDB's element names case-insensitively and returns the type at the same
    * index; an unknown name throws IllegalArgumentException.
    */
   public String getDbType(String element)
   {
      SQLgen obj =  new LogEntryDB();
      String elements[] = obj.getElementNames();
      String types[] = obj.getElementTypes();
      for (int i=0; i < elements.length; i++)
         if (elements[i].equalsIgnoreCase(element))
            return types[i];

      throw new IllegalArgumentException("Unable to find DB type for element " +
         element);
   }

   /**
    * Returns null when the message is shorter than max; otherwise this entry keeps a shortened
    * message and a copy carrying the remainder is returned. The remainder can still be max or
    * longer, so a caller can repeat the call on the returned entry.
    */
   public LogEntry getOverflow(int max)
   {
      // splits the message at a fixed position, which may be in the middle of a word
      String fullMsg = msg.toString();
      int msgSz = fullMsg.length();
      if (msgSz < max)
         return null;
      // Twelve is the length of " [continued]": with max 100 and a 150-character message, this
      // entry keeps 88 characters plus the suffix, exactly 100, and the copy gets "[from previous]
      // " plus the other 62.
      int avail = max - 12;

      LogEntry ret = new LogEntry(this);
      // Keeps avail characters; max must be above 12 or substring throws.
      msg = fullMsg.substring(0, avail) + " [continued]";
      ret.msg = "[from previous] " + fullMsg.substring(avail);

      return ret;
   }
}
