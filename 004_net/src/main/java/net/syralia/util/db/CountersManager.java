package net.syralia.util.db;

import net.syralia.util.performance.Counters;
import net.syralia.util.performance.ICountersReporter;

/**
 * Counters management for the DB.
 */
public class CountersManager implements ICountersReporter {
    /**
     * Static, so activating or deactivating counters affects every caller in the process.
     */
    static boolean genPerfCounters = false;
    static int group = 0;

    private static final int NB_CONNECTIONS              = 0;
    private static final String NB_CONNECTIONS_LBL       = "Conn";
    private static final int NB_CONNECTIONS_IN_USE       = 1;
    private static final String NB_CONNECTIONS_IN_USE_LBL    = "ConnUsed";
    private static final int NB_WAIT_FOR_CONNECTION      = 2;
    private static final String NB_WAIT_FOR_CONNECTION_LBL   = "WaitConn";
    private static final int NB_WAIT_FOR_DB_RESPONSE     = 3;
    private static final String NB_WAIT_FOR_DB_RESPONSE_LBL  = "WaitDB";

    /** Total number of counters */
    static final int NB_PERF_COUNTERS = 4;
    /** Identifier of this Perf module */
    private static final String PERF_ID = "DB";

    private static Counters counters = null;
    private static CountersManager instance = null;

    /**
     * Initializes the counters manager.
     */
    private CountersManager() {
        // Without a database, counters stays null and counting stays off, so every add/del method
        // does nothing.
        if(DB.hasDatabase()) {
            counters = Counters.getInstance();
            // The group returned here indexes all counter updates of this module.
            group = counters.register(PERF_ID, NB_PERF_COUNTERS, this);
            activateCounters();
        }
    }

    /**
     * Retrieves the unique instance of CountersManager (factory).
     */
    public static synchronized CountersManager getInstance() {
        if(instance == null) {
            instance = new CountersManager();
        }
        return instance;
    }
   
    /**
     * Provides a string labelled with counters values.
     */
    public String getReportRow(int [] counters) {
        String ret = "";

        ret += "" + NB_CONNECTIONS_LBL + ":"                       //Conn:
            + counters[NB_CONNECTIONS] + " ";                      //xx 
        ret += "" + NB_CONNECTIONS_IN_USE_LBL + ":"                //ConnUsed:
            + counters[NB_CONNECTIONS_IN_USE] + " ";               //xx 
        ret += "" + NB_WAIT_FOR_CONNECTION_LBL + ":"               //WaitConn:
            + counters[NB_WAIT_FOR_CONNECTION] + " ";              //xx
        ret += "" + NB_WAIT_FOR_DB_RESPONSE_LBL + ":"              //WaitDB:
            + counters[NB_WAIT_FOR_DB_RESPONSE];                   //xx

        return ret;
    }

    /**
     * Activate the performances measures.
     */
    public void activateCounters() {
        genPerfCounters = true;
    }

    /**
     * Deactivates the performances measures.
     */
    public void deactivateCounters() {
        genPerfCounters = false;
    }

    /**
     * Adds a connection
     */
    public void addConnection() {
        if(genPerfCounters) {
            counters.increase(group, NB_CONNECTIONS);
        }
    }

    /**
     * Removes a connection
     */
    public void delConnection() {
        if(genPerfCounters) {
            counters.decrease(group, NB_CONNECTIONS);
        }
    }

    /**
     * Adds a connection in use
     */
    public void addConnectionInUse() {
        if(genPerfCounters) {
            counters.increase(group, NB_CONNECTIONS_IN_USE);
        }
    }

    /**
     * Removes a connection in use
     */
    public void delConnectionInUse() {
        if(genPerfCounters) {
            counters.decrease(group, NB_CONNECTIONS_IN_USE);
        }
    }

    /**
     * Adds a wait connection
     */
    public void addWaitDbConn() {
        if(genPerfCounters) {
            counters.increase(group, NB_WAIT_FOR_CONNECTION);
        }
    }

    /**
     * Removes a wait connection
     */
    public void delWaitDbConn() {
        if(genPerfCounters) {
            counters.decrease(group, NB_WAIT_FOR_CONNECTION);
        }
    }

    /**
     * Adds a connection waiting for response
     */
    public void addWaitDb() {
        if(genPerfCounters) {
            counters.increase(group, NB_WAIT_FOR_DB_RESPONSE);
        }
    }

    /**
     * Removes a connection waiting for response
     */
    public void delWaitDb() {
        if(genPerfCounters) {
            counters.decrease(group, NB_WAIT_FOR_DB_RESPONSE); 
        }
    }

    /**
     * Number of waits for a connection or for a DB response.
     * -1 when counting is not active
     */
    public int getWaitResource() {
        // Callers can read -1 as "unknown" rather than "no waits".
        if(!genPerfCounters) {
            return -1;
        }
        // Locks on the shared Counters object so both values are read together.
        synchronized(counters) {
            return counters.getValue(group, NB_WAIT_FOR_CONNECTION)
                + counters.getValue(group, NB_WAIT_FOR_DB_RESPONSE);
        }
    }
   
    /**
     * Gauges whether a new connection could be used.
     * Always true when counting is not active
     */
    public boolean acceptNewConnection() {
        if(!genPerfCounters) {
            return true;
        }
        // Refuses only when every connection is in use and the waiters exceed the connection
        // limit, e.g. with 10 connections, 10 used and 11 waiting.
        synchronized(counters) {
            if(counters.getValue(group, NB_CONNECTIONS_IN_USE) == DB.MAX_CONNECTIONS
               && counters.getValue(group, NB_WAIT_FOR_CONNECTION) > DB.MAX_CONNECTIONS) {
                return false;
            }
        }
        return true;
    }
}
