package net.syralia.edp.common;

import java.io.IOException;

import net.syralia.util.performance.Counters;
import net.syralia.util.performance.ICountersReporter;

/**
 * This class manages the information on the number of threads used by net.syralia.edp.
 * It also gives counters that allow an operator to determine the number of threads by state,
 * of those that are not running.
 *
 *  Threads can be Free (not used), or waiting for a device or a message
 *
 */
public class CountersManager implements ICountersReporter {
	/**
	 * Both limits are read from system properties each time acceptNewConnection runs; a value of 0
	 * or less disables that check.
	 */
	private static final String SERVER_RUNNABLE_MAX = "server.perf.threshold";
	private static final String SERVER_RUNNABLE_MAX_DEFAULT = "0";
	private static final String SERVER_DEVICES_MAX = "server.perf.devmax";
	private static final String SERVER_DEVICES_MAX_DEFAULT = "0";

	// Define the performance counters values used by net.syralia.edp.
	private static final int NB_MTDEVICES = 0; // index in the array for the thread-per-device range of elements
	private static final String NB_MTDEVICES_LBL = "MTDev"; // label for the thread-per-device value (to display)

	private static final int NB_MDHDEVICES = 1; // index in the array for the multiplexed i/o devices range of elements
	private static final String NB_MDHDEVICES_LBL = "MDHDev"; // label for the multiplexed i/o devices value (to display)

	private static final int NB_MTWAIT = 2; // index in the array for the nb of thread waiting for thread-per-device message
	private static final String NB_MTWAIT_LBL = "MTWait"; // label for the nb of thread waiting for thread-per-device message

	private static final int NB_MDHWAIT = 3; // index in the array for the nb of thread waiting for multiplexed i/o message
	private static final String NB_MDHWAIT_LBL = "MDHWait"; // label for the nb of thread waiting for multiplexed i/o message

	private static final int NB_RUNNABLE = 4; // index in the array for the nb of threads in 'Runnable' state (none of the above)
	private static final String NB_RUNNABLE_LBL = "Runnable"; // label for the nb of threads in 'Runnable' state (none of the above)

	/**
	 * This is the number of slots registered for the group, so every index above must stay below
	 * it.
	 */
	static final int NB_PERF_COUNTERS = 5; // the number of performance counters used by net.syralia.edp
	private static final String PERF_ID = "Devices";
	/*
	 * The variables for the counters inside this counters class
	 */
	static boolean genPerfCounters = false;
    /**
     * The group id is assigned by Counters at registration and is used for every counter access.
     */
    static int group = 0; // Index of our group

	
    private static net.syralia.util.db.CountersManager dbcm = null; // needed for inQ
    private static Counters counters = null;
    private static CountersManager instance = null;

    /**
     * Counting is switched on as soon as the singleton is created.
     */
    private CountersManager() {
    	counters =	Counters.getInstance();
		// register our counters group and get the group id in return
		group = counters.register(PERF_ID, NB_PERF_COUNTERS, this);

		dbcm = net.syralia.util.db.CountersManager.getInstance();
   		activateCounters();
    }

  /**
   * Synchronized so that two threads cannot both create an instance and register the group twice.
   */
  public synchronized static CountersManager getInstance() {
    	if (instance == null) {
    		instance = new CountersManager();
    	}
        return instance;
    }
  
 // The method below is used by Counters to report the values of our counters
	public String getReportRow (int [] counts) {

		String str = "";
		str += NB_MTDEVICES_LBL + ":" + counts[NB_MTDEVICES] + " ";
		str += NB_MDHDEVICES_LBL + ":" + counts[NB_MDHDEVICES] + " ";
		str += NB_MTWAIT_LBL + ":" + counts[NB_MTWAIT] + " ";
		str += NB_MDHWAIT_LBL + ":" + counts[NB_MDHWAIT] + " ";
		str += NB_RUNNABLE_LBL + ":" + counts[NB_RUNNABLE];
		return str;
	}
  
	/**
	 * Activate the counters
	 */
	public void activateCounters () {genPerfCounters = true;}
    
    
	/**
	 * Deactivate the counters (housekeeping...)
	 */
	public void deactivateCounters () {genPerfCounters = false;}
    

	/**
	 * Add a Thread-per-device device to our counters  
	 */
	public void addDeviceMT ()	{
		// Each update and the Runnable recount happen under the shared Counters lock, so the
		// derived value reflects one consistent set of counts.
		if (genPerfCounters) {
			synchronized (counters) {
				counters.increase (group, NB_MTDEVICES);
				setRunnable ();
			} // Synchronized
		} // Test general counting enabled
	} // addDeviceMT
	
	
	/**
	 * Delete a Thread-per-device device from our counters  
	 */
	public void delDeviceMT ()	{
		if (genPerfCounters) {
			synchronized (counters) {
				counters.decrease (group, NB_MTDEVICES);
				setRunnable();
			} // Synchronized
		} // Test general counting enabled
	} // delDeviceMT


	/**
	 * Add a multiplexed i/o device to our counters  
	 */
	public void addDeviceMDH ()	{
		if (genPerfCounters) {
			synchronized (counters) {
				counters.increase (group, NB_MDHDEVICES);
				setRunnable ();
			} // Synchronized
		} // Test general counting enabled
	} // addDeviceMDH
	
	
	/**
	 * Delete a multiplexed i/o device from our counters  
	 */
	public void delDeviceMDH ()	{
		if (genPerfCounters) {
			synchronized (counters) {
				counters.decrease (group, NB_MDHDEVICES);
				setRunnable();
			} // Synchronized
		} // Test general counting enabled
	} // delDeviceMDH


	/**
	 * Add a thread waiting for a thread-per-device message to our counters  
	 */
	public void addWaitMT ()	{
		if (genPerfCounters) {
			synchronized (counters) {
				counters.increase (group, NB_MTWAIT);
				setRunnable ();
			} // Synchronized
		} // Test general counting enabled
	} // addWaitMT
	
	
	/**
	 * Delete a  thread waiting for a thread-per-device message from our counters
	 * @throws IOException if connections can't be accepted (OverloadException)
	 */
	public void delWaitMT () throws IOException {
		// The overload check runs even when counting is off, but then acceptNewConnection always
		// returns true.
		if (genPerfCounters) {
			synchronized (counters) {
				counters.decrease (group, NB_MTWAIT);
				setRunnable ();
			} // synchronized
		} // if (general counting enabled)
		// Once a waiting thread resumes and the server is overloaded, that connection is ended
		// with an OverloadException.
		if (!acceptNewConnection()) throw new OverloadException ("Server has reached overload conditions; terminating connection.");
	} // delWaitMT

	
	
	/**
	 * Add a thread waiting for a multiplexed i/o message to our counters  
	 */
	public void addWaitMDH ()	{
		if (genPerfCounters) {
			synchronized (counters) {
				counters.increase (group, NB_MDHWAIT);
				setRunnable ();
			} // Synchronized
		} // Test general counting enabled
	} // addWaitMDH
	
	 
	
	/**
	 * Delete a  thread waiting for a multiplexed i/o message from our counters
	 * @throws IOException if connections can't be accepted (OverloadException)
	 */
	public void delWaitMDH () throws IOException {
		if (genPerfCounters) {
			synchronized (counters) {
				counters.decrease (group, NB_MDHWAIT);
				setRunnable ();
			} // synchronized
		} // if (general counting enabled)
		if (!acceptNewConnection()) throw new OverloadException ("Server has reached overload conditions; terminating connection.");
	} // delWaitMDH 	

	/**
	 * Tell whether new connections can be accepted.
	 * @return true if the server can accept new connections, false else.
	 */
	public boolean acceptNewConnection () {
		if (!genPerfCounters) return true;	// Accept all
		// The database package's own limits are checked first and can refuse a connection on their
		// own.
		if (!dbcm.acceptNewConnection()) return false; // Verify testing properties from db package 
		int max = Integer.parseInt (System.getProperty (SERVER_DEVICES_MAX, SERVER_DEVICES_MAX_DEFAULT));
		if (max > 0) {
            int mtdev = counters.getValue (group, NB_MTDEVICES);
            int mdhdev = counters.getValue (group, NB_MDHDEVICES);
            // The device limit counts thread-per-device and multiplexed devices together; for
            // example, with a limit of 100, 60 + 41 = 101 is refused.
            if (mtdev + mdhdev > max) return false;
		} // MAX is set
	   max = Integer.parseInt (System.getProperty (SERVER_RUNNABLE_MAX, SERVER_RUNNABLE_MAX_DEFAULT));
       if (max > 0) {
       	int runnable = counters.getValue(group, NB_RUNNABLE);
       	if (runnable > max) return false;
       } // MAX is set
       return true;
	} // acceptNewConnection


	private void setRunnable () {
		// Runnable is the number of devices minus the threads waiting on messages or on database
		// resources; for example, 10 + 5 - 3 - 2 - 1 = 9. A negative result is stored as 0.
		int runnable = counters.getValue (group,NB_MTDEVICES) + counters.getValue (group, NB_MDHDEVICES) - counters.getValue (group, NB_MTWAIT) - counters.getValue (group, NB_MDHWAIT) - dbcm.getWaitResource();
		counters.setValue (group, NB_RUNNABLE, (runnable > 0 ? runnable : 0));
	} // setRunnable
} // class
