/*
 * Runs one process-wide background thread that, about once a second, wakes TimedConnection objects
 * whose transmit or receive deadline has passed. Connections sit in two lists sorted by expiry:
 * addTx/addRx insert, resetTx/resetRx re-place an entry after its deadline changes, and
 * removeTx/removeRx cancel it. A due entry is removed before its wakeup call, so it is timed again
 * only if re-added. stop ends the thread, and restart starts a new one.
 */
package net.syralia.edp.common;

import java.util.Date;
import java.util.LinkedList;

import net.syralia.edp.server.TimedConnection;

public class TransportTimersHandler
{
  
  private static final String THREAD_NAME  = "KeepAliveTimers";
  private static final int    INTERVAL     = 1000;

  private LinkedList listRx = null;
  private LinkedList listTx = null;
  private boolean stopped = false;
  private Thread  thread = null;
  
  private static TransportTimersHandler instance = null;

  
  private TransportTimersHandler()
  {
    super();
    
    listRx = new LinkedList();
    listTx = new LinkedList();
    stopped = false;
    startThread();
  }
  
  /**
   * Creates the single instance lazily; its constructor also starts the timer thread, so the first
   * call here starts timing.
   */
  public static synchronized TransportTimersHandler getInstance()
  {
    if (instance == null) {
      instance = new TransportTimersHandler();
    }
    return instance;
  }
               
  public synchronized void addTx(TimedConnection tc)
  {
    int     position = 0;
    boolean searching = true;
    
    // Scans from the tail for the last entry expiring no later than tc and inserts after it, which
    // keeps the list ascending with ties in arrival order. For example, expiries [10,20,30] and a
    // new 20 give position 2 and [10,20,20,30]. An empty list, or an expiry earlier than all,
    // gives position 0.
    for (int i=listTx.size()-1; searching && i >=0; i--)
    {
      if (((TimedConnection)listTx.get(i)).getExpiresTx() <= tc.getExpiresTx())
      {
        position = i+1;
        searching = false;
      }
    }
    listTx.add(position, tc);
  }
  
  public synchronized void resetTx(TimedConnection tc)
  {
    // Removing first keeps tc in the list once, at the place its current expiry requires.
    listTx.remove(tc);
    addTx(tc);
  }
  
  public synchronized void removeTx(TimedConnection tc)
  {
    listTx.remove(tc);
  }
  
  public synchronized void addRx(TimedConnection tc)
  {
    int     position = 0;
    boolean searching = true;
    
    for (int i=listRx.size()-1; searching && i >=0; i--)
    {
      if (((TimedConnection)listRx.get(i)).getExpiresRx() <= tc.getExpiresRx())
      {
        position = i+1;
        searching = false;
      }
    }
    listRx.add(position, tc);
  }
  
  public synchronized void resetRx(TimedConnection tc)
  {
    listRx.remove(tc);
    addRx(tc);
  }
  
  public synchronized void removeRx(TimedConnection tc)
  {
    listRx.remove(tc);
  }
  
  public void stop()
  {
    stopped = true;
    if (thread != null) {
      thread.interrupt();
    }
  }
  
  public synchronized void restart()
  {
    if (stopped) {
      stopped = false;
      startThread();
    }
  }

  
  private void startThread()
  {
    Runnable  runnable = new Runnable()
    {
      public void run()
      {
        processTimers();
      }
    };
    thread = new Thread(runnable, THREAD_NAME);
    thread.start(); 
  }
  
  private void processTimers()
  {
    Date      now      = new Date();
    long      timeIn   = now.getTime();
    long      timeLast = 0;
    int       counter = 0;
    
    while (!stopped)
    {
      long timeWake = timeIn + INTERVAL;
      
      try {
        do {
          // Sleeps again for the remainder if the clock shows the wake time has not yet passed. An
          // interrupt from stop skips ahead to one last processing pass before the outer loop sees
          // stopped.
          Thread.sleep(timeWake - timeIn);
          // Repeat immediately if not during or after scheduled wake time
          timeIn = (new Date()).getTime();
        } while (timeIn <= timeWake);
      }
      catch(InterruptedException ex) {
        ; // Termination request or other interrupt
      }


      boolean loop = false;
      do
      {
        loop = false;
        TimedConnection tc = null;
        synchronized(this) {
          if (listTx.size() > 0) {
            tc = (TimedConnection)listTx.getFirst();
          }
        }
        // Because the list is sorted, only the head can be due, and an entry is due only if its
        // expiry is strictly before the wake time. The lock is not held during wakeupTx, so other
        // threads can add or reset timers while it runs.
        if (tc != null && timeIn > tc.getExpiresTx())
        {
          synchronized(this) {
            listTx.remove(tc);
          }
          tc.wakeupTx();
          loop = true;
        }
      } while (loop);
      
      do
      {
        loop = false;
        TimedConnection tc = null;
        synchronized(this) {
          if (listRx.size() > 0) {
            tc = (TimedConnection)listRx.getFirst();
          }
        }
        if (tc != null && timeIn > tc.getExpiresRx())
        {
          synchronized(this) {
            listRx.remove(tc);
          }
          tc.wakeupRx();
          loop = true;
        }
      } while (loop);
    }
  }
}
