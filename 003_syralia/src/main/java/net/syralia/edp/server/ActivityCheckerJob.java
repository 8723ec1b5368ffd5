package net.syralia.edp.server;

import java.util.Hashtable;

import net.syralia.protocol.server.TrafficReport;
import net.syralia.util.log.Log;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.StatefulJob;
import org.quartz.impl.StdSchedulerFactory;

/**
 * StatefulJob makes Quartz keep the JobDataMap changes between runs, so the "in" and "out" counts
 * from one run are there for the next.
 */
public class ActivityCheckerJob implements Job, StatefulJob {

    // Holder for current DeviceProtocol instances that have active connections
    
    private static Hashtable protocols = new Hashtable();
    private static long key = 0;
    
    /**
     * Stores the protocol for a given device in the Protocols Hashtable for future checks
     * @param dp The DeviceProtocol in use
     * @return The key for this Protocol instance, to be used later for clearing from storage
     */
    public static long storeProtocol(DeviceProtocol dp) {
        // Keys are handed out from one shared counter and stored as their decimal string, for
        // example key 7 under "7". dropProtocol must be given the same number.
        long thisKey = key++;
        protocols.put(""+thisKey, dp);
        return thisKey;
    }
    
    /**
     * Clears a stored protocol from storage.
     * @param key The key used to clear the DP from storage.
     */
    public static void dropProtocol(long key) {
        protocols.remove(""+key);
        try {
            StdSchedulerFactory facts = new StdSchedulerFactory();
            Scheduler sched = facts.getScheduler();
            // Removing the trigger stops later checks for this key. A scheduler failure is only
            // logged, and the protocol stays removed from the table.
            sched.unscheduleJob(DeviceProtocol.getTriggerName(key), "Protocol");
        } catch (Exception e) {
            Log.log(null, "Unable to unschedule ActivityCheckerJob: " + e.toString(), 4, 513);
        }
    }
    
    
    /**
     * Default constructor for instances
     */
    public ActivityCheckerJob() {
        super();
    }

    /* (non-Javadoc)
     * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
     */
    public void execute(JobExecutionContext execContext) throws JobExecutionException {
        JobDetail detail = execContext.getJobDetail();
        JobDataMap map = detail.getJobDataMap();
        long keyToCheck = map.getLong("Key");
        try {
            // A key with no stored protocol throws at the next line and is only logged.
            DeviceProtocol checkProtocol = (DeviceProtocol)protocols.get(""+keyToCheck);
            TrafficReport tr = checkProtocol.getTrafficReport();
            int currentIn = tr.getBytesIn();
            int currentOut = tr.getBytesOut();
            // If there are values in the map, get and compare against current values
            if (map.containsKey("in")) {
                int in = map.getInt("in");
                int out = map.getInt("out");
                if (in == currentIn && out == currentOut) {
                    checkProtocol.closeTransport();
                    dropProtocol(keyToCheck);
                    return;
                }
            } 
            map.put("in", currentIn);
            map.put("out", currentOut);
        } catch (Exception e) {
            Log.log(this, "Unable to execute ActivityCheckerJob: "+e.toString(), 4, 513);
        }
    }

}
