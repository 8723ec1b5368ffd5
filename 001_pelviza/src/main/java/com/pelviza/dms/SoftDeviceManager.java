package com.pelviza.dms;

import com.pelviza.config.util.SystemLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import net.syralia.util.PropertiesManager;

/**
 * Keeps an in-memory cache of activated soft devices keyed by device id, with the time each was
 * last referenced; a background thread deactivates entries idle longer than the configured
 * timeout.
 */
public class SoftDeviceManager
{

  private static SoftDeviceManager instance = null;
  /**
   * Maps device id to its active SoftDevice; every key here is expected to have a matching entry
   * in lastReferenceTimeCache, and the pruning thread drops any key that does not.
   */
  private HashMap          activeSoftDeviceCache = new HashMap();
  /**
   * Maps device id to a Long holding milliseconds since the epoch of the last create or get call.
   */
  private HashMap          lastReferenceTimeCache = new HashMap();
  private SdmPruningThread pruningThread = new SdmPruningThread(this);
  
  /**
   * Starting the thread here means the pruner runs as soon as the first getInstance call builds
   * the singleton; a start failure is only logged and the manager keeps working without pruning.
   */
  private SoftDeviceManager()
  {
    try
    {
      pruningThread.start();
    }
    catch (Exception e)
    {
    	SystemLog.log("SdmPruningStartupError");
    }
  }
  
  
  /**
   * The null check and assignment are not synchronized, so two threads calling this at the same
   * moment could each build a manager with its own pruning thread.
   */
  public static SoftDeviceManager getInstance()
  {
    if (null == instance)
    {
      instance = new SoftDeviceManager();
    }
    return instance;
  }

  /**
   * Provisions the device and makes it active at once, stamping the reference time so it survives
   * until the inactivity timeout passes.
   */
  public synchronized void createSoftDevice(String deviceIdString, 
                                            String deviceType, 
                                            String deviceVersion)
  throws DeviceAlreadyProvisionedException
  {
    SoftDevice provisionedDevice = SoftDeviceImpl.create(deviceIdString, 
                                                         deviceType, 
                                                         deviceVersion);
    // If create throws, nothing is cached; a repeated id that does not throw replaces the earlier
    // cached device without deactivating it.
    activeSoftDeviceCache.put(deviceIdString, provisionedDevice);
    
    // update the last reference time as well
    Date currentDate = new Date();
    lastReferenceTimeCache.put(deviceIdString, new Long(currentDate.getTime()));
  }
  
  /**
   * Deactivates and uncaches the device when it is active, then deletes its stored data whether or
   * not it was active.
   */
  public synchronized void deleteSoftDevice(String deviceIdString)
         throws DeviceNotProvisionedException
  {
    SoftDevice activeDevice = (SoftDevice) 
                               activeSoftDeviceCache.get(deviceIdString);
    if (null != activeDevice)
    {
      activeDevice.deactivate();
      activeSoftDeviceCache.remove(deviceIdString);
      lastReferenceTimeCache.remove(deviceIdString);
    }
    SoftDeviceImpl.delete(deviceIdString);
  }

  /**
   * An uncached device is activated from storage on demand; each call, cached or not, resets its
   * idle clock.
   */
  public synchronized SoftDevice getSoftDevice(String deviceIdString)
         throws DeviceNotProvisionedException
  {
    SoftDevice activeDevice = (SoftDevice) 
                               activeSoftDeviceCache.get(deviceIdString);
    if (null == activeDevice)
    {
    	SystemLog.debug("Activating inactive soft device " + deviceIdString);
      // When activate throws, the cache is left unchanged and the exception reaches the caller.
      activeDevice = SoftDeviceImpl.activate(deviceIdString);
      activeSoftDeviceCache.put(deviceIdString, activeDevice);
    }
    
    // update the last reference time as well
    Date currentDate = new Date();
    lastReferenceTimeCache.put(deviceIdString, new Long(currentDate.getTime()));
    
    return activeDevice;
  }
  
  
  /**
   * Not synchronized itself; it is only called by the pruning thread, which holds the manager lock
   * for the periodic scan but not on the shutdown path.
   */
  private void deactivateSoftDevice(String deviceIdString)
  {
    SoftDevice activeDevice = (SoftDevice) 
                               activeSoftDeviceCache.get(deviceIdString);
    if (null != activeDevice)
    {
    	SystemLog.debug("Deactivating soft device " + deviceIdString);
      activeDevice.deactivate();
      activeSoftDeviceCache.remove(deviceIdString);
      lastReferenceTimeCache.remove(deviceIdString);
    }
  }
  
  /**
   * SdmPruningThread is an internal class that starts on init
   * and will periodically deactivate SoftDevices that 
   * have been inactive beyond a set timeout.
   */
  private static class SdmPruningThread extends Thread
  {
    private final SoftDeviceManager manager;
    
    private SdmPruningThread(SoftDeviceManager parentManager)
    {
      manager = parentManager;
    }
    public void run()
    {
      setName("SdmPruningThread");
      // Both settings are read once when the thread starts, so changing them later has no effect
      // until restart; defaults are one minute between scans and five minutes of idleness.
      long pollingInterval = PropertiesManager.getInstance().getNumericProperty("sd.scan.interval", 60 * 1000);
      long inactiveTimeout = PropertiesManager.getInstance().getNumericProperty("sd.inactivity.timeout", 5 * 60 * 1000);
      
      // the pruning ArrayList is only create once and reused.
      ArrayList pruneList = new ArrayList();
      
      while(true)
      {
        try
        {
          Thread.currentThread();
          // The sleep happens outside the manager lock so create, get and delete are not blocked
          // while waiting.
          Thread.sleep(pollingInterval);
        }
        catch (InterruptedException e)
        {
          // we were interrupted - deactivate all the
          // devices and exit.
          
          pruneList.addAll(manager.activeSoftDeviceCache.keySet());
          // Runs without the manager lock, so it can overlap with callers still using the cache on
          // the way out.
          deactivateDevices(pruneList);
          
          return;
        }
        
        // 1st, make sure we have exclusive access to the
        // manager cache.
        synchronized(manager)
        {
          // clear the prune list from the last iteration
          pruneList.clear();
          
          // get the current time
          long currentTime = new Date().getTime();
          
          // scan the active device list to see which devices
          // have been idle beyond the timeout period
          
          // Note that we are using the activeSoftDeviceCAche to iterate over
          // the deviceids, even though that is not ideal.  We are trying to
          // cut down on overhead, and will handle any inconsistenty between
          // activeSoftDeviceCache and lastReferenceTimeCache in an else clause
          // in the iteration loop below.
          
        	String deviceIdString = "";
        	// The removals happen in deactivateDevices after this loop ends, because removing keys
        	// from the HashMap while iterating its key set would break the iterator.
        	Iterator iter = manager.activeSoftDeviceCache.keySet().iterator();
        	while(iter.hasNext())
          {
        	  deviceIdString = (String)iter.next();
        	  
            SoftDevice activeDevice = (SoftDevice)manager.activeSoftDeviceCache.get(deviceIdString);
            Long activityTime = (Long)manager.lastReferenceTimeCache.get(deviceIdString);
            
            // make sure our data structures are consistent
            
            if ((activeDevice != null) && (activityTime != null))
            {
              // Strictly greater than: with the default 300000 ms timeout, a device referenced at
              // 1000 is pruned only once the scan time exceeds 301000.
              if (currentTime - activityTime.longValue() > inactiveTimeout)
              {
                pruneList.add(deviceIdString);
              }
            }
            else
            {
            	SystemLog.debug("Warning, SoftDeviceManager pruning lists are not consistent");
            	// A device without a matching reference time is deactivated rather than left
            	// cached with no idle clock.
            	pruneList.add(deviceIdString);
            }
          }
          
          // now actually prune the devices who have been inactive for
          // too long
          deactivateDevices(pruneList);
        }
      }
     }
    
    /**
     * One failing device does not stop the rest of the list from being deactivated; the failure is
     * only logged.
     */
    private void deactivateDevices(Collection pruneList)
    {
      for(Iterator iter = pruneList.iterator(); iter.hasNext();)
      {
      	String shortDeviceId = (String)iter.next();
        try
        {
          manager.deactivateSoftDevice(shortDeviceId);
        }
        catch (Exception e)
        {
        	SystemLog.debug("Warning: Exception devactiving SoftDevice");
        }
      }
    }

  }
}
