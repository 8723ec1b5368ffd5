/*
 * Keeps objects in a process-wide table under generated string ids so callers can fetch them later
 * by id, and drops entries that have gone unused for a while. The tables, the id counter and the
 * last sweep time are static, so every instance shares them. saveReference stores an object
 * together with the current time, and getReference returns it and refreshes that time; both keep a
 * second table keyed by the same id. run does a single sweep: if more than five minutes have
 * passed since the last one, it removes each entry whose last access is older than thirty minutes.
 */
package net.syralia.appproto;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import net.syralia.util.KaveriException;

//--------------------------------------------------------------------------------------------------
public class ReferenceManager extends Thread
{
//--------------------------------------------------------------------------------------------------
//--- Class variables
protected static final String REFPREFIX       = "_";
protected static final int    FIRSTID         = 1000;
protected static final long   CLEANINTERVAL   = 1000 * 60 * 5;  //--- 5 minutes
protected static final long   RETENTIONINTERVAL = 1000 * 60 * 30;  //--- 30 minutes

/**
 * Maps each reference id to its stored object; accessTable holds the last access time for the same
 * ids, and both tables are written and pruned together.
 */
protected static Hashtable refTable    = null;
protected static long      lastId      = FIRSTID;
protected static Hashtable accessTable = null;
protected static Date      lastCleaned = null;

//--------------------------------------------------------------------------------------------------
//--- Constructor
public ReferenceManager()
  {
  // Only the first instance creates the shared tables and later instances reuse them. Because the
  // tables start as null, getReference, saveReference and run rely on at least one instance having
  // been built.
  if (refTable == null)
    {
    refTable = new Hashtable();
    accessTable = new Hashtable();
    lastCleaned = new Date();
    }
  }

//--------------------------------------------------------------------------------------------------
//--- getReference method
public Object getReference(String refId)
        throws KaveriException
  {
  Object obj;
  obj = refTable.get(refId);
  if (obj == null)
    {
    // An unknown id, including one already removed by a sweep, is reported as an exception rather
    // than as a null result.
    throw new KaveriException("Reference " + refId + " not found");
    }
  // Refreshing the access time on each read keeps the object alive for another thirty minutes from
  // that read.
  accessTable.put(refId, new Date());
  return(obj);
  }  

//--------------------------------------------------------------------------------------------------
//--- saveReference method
public String saveReference(Object obj)
        throws KaveriException
  {
  String refId;
  refId = createRefId();
  saveReference(obj, refId);
  return(refId);
  }
  
//--------------------------------------------------------------------------------------------------
//--- saveReference method
public void saveReference(Object obj, String refId)
  {
  // Saving under an id that is already present replaces its object and resets its access time.
  refTable.put(refId, obj);
  accessTable.put(refId, new Date());
  }

//--------------------------------------------------------------------------------------------------
//--- cleanupNeeded method
public boolean cleanupNeeded()
  {
  Date now;
  now = new Date();
  // The test is strictly greater, so exactly 300000 ms after the last sweep still returns false.
  return (now.getTime() - lastCleaned.getTime() > CLEANINTERVAL);
  }

//--------------------------------------------------------------------------------------------------
//--- createRefId method
public synchronized String createRefId()
  {
  // Ids start after FIRSTID, so the first generated id is "_1001". The shared counter is
  // guarded by the class lock, so instances on different threads never get the same id.
  synchronized (ReferenceManager.class)
    {
    lastId += 1;
    return(REFPREFIX + lastId);
    }
  }

//--------------------------------------------------------------------------------------------------
//--- run method
public synchronized void run()
  {
  Date           now, outdate;
  String         refid;
  ArrayList      deleteList;
  int            i;
  Enumeration    keys;
  
  now = new Date();
  deleteList = new ArrayList();
  //--- Do cleanup when necessary
  if (cleanupNeeded())
    {
    //--- Any reference accessed before this date is deleted
    outdate = new Date(now.getTime() - RETENTIONINTERVAL);
    //--- Check all access times
    keys = accessTable.keys();
    while (keys.hasMoreElements())
      {
      refid = (String)keys.nextElement();
      // Example: if now is 2,000,000 ms, outdate is 200,000 ms; an entry last touched at 199,999
      // ms is removed, while one touched at exactly 200,000 ms is kept because before() is strict.
      if (((Date)accessTable.get(refid)).before(outdate))
        {
        // Ids are collected first and removed only after the scan, so the enumeration walks an
        // unchanged table.
        deleteList.add(refid);
        }
      }
    //--- Delete entries from tables
    for (i = 0; i < deleteList.size(); i++)
      {
      refid = (String)deleteList.get(i);
      accessTable.remove(refid);
      refTable.remove(refid);
      }

    // The sweep time recorded is the one taken on entry, so the next sweep falls due five minutes
    // after that moment.
    lastCleaned = now;      
    }         
  }
//--------------------------------------------------------------------------------------------------
  }
//==================================================================================================
