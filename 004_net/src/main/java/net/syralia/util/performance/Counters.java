package net.syralia.util.performance;

/**
 * A cache for performance counters.
 * 
 *          Use the register method to define the counters. Update the
 *          counters at your convenience. Use the getGroup method to read the
 *          counters and reset their bounds to the current values.
 * 
 */
public class Counters {

    /**
     * Row indexes into the array returned by getGroup: current values, minima and maxima.
     */
    public static final int VAL_IX = 0;
    public static final int MIN_IX = 1;
    public static final int MAX_IX = 2;

    private int[][] counters = null;
    private int[][] max = null;
    private int[][] min = null;
    private String[] identifiers = null;
    private ICountersReporter[] reporters = null;
    private int nbGroups = 0;
    private int nbCounters = 0;

    // Singleton
    private static Counters instance = null;

    /**
     * The constructor is private, so getInstance is the only way to get the shared cache.
     */
    private Counters() {
    }

    /**
     * Synchronized so that two threads calling this for the first time still share one instance.
     */
    public static synchronized Counters getInstance() {
        if (instance == null) {
            instance = new Counters();
        }
        return instance;
    }

    /**
     * Add a group to the cache. The name of the group has to be unique in the
     * cache and if it is not the method will raise an exception.
     * 
     * This call is synchronized.
     * 
     * @param groupId
     *            The identifier of the group to register.
     * @param nbCnt
     *            The number of counters to register in the group.
     * @param reporter
     *            The reporter associated with the group.
     * 
     * @return The ordinal of the group in the set of groups in the cache. The
     *         first group has position 0, the second 1 and so on. This value
     *         must be saved by the caller and used as constant for all future
     *         calls dealing with this group.
     */
    
    public synchronized int register(String groupId, int nbCnt, ICountersReporter reporter) {

        // All groups share one row width, the largest count requested so far. For example,
        // registering 3 and then 5 counters gives both groups 5 slots, and a later group asking
        // for 2 also gets 5.
        int cntNb = nbCnt > nbCounters ? nbCnt : nbCounters;
        int[][] newCnt = new int[nbGroups + 1][cntNb];
        int[][] newMin = new int[nbGroups + 1][cntNb];
        int[][] newMax = new int[nbGroups + 1][cntNb];
        String[] newIds = new String[nbGroups + 1];
        ICountersReporter[] newReports= new ICountersReporter[nbGroups+1];

        
        // Everything is built in new arrays, and the fields are only replaced at the end. So a
        // duplicate or null groupId leaves the cache exactly as it was.
        for (int i = 0; i < nbGroups; i++) {
            for (int j = 0; j < nbCounters; j++) {
                newCnt[i][j] = counters[i][j];
                newMin[i][j] = min[i][j];
                newMax[i][j] = max[i][j];
            }
            for (int j = nbCounters + 1; j < cntNb; j++) {
                newCnt[i][j] = 0;
                newMin[i][j] = 0;
                newMax[i][j] = 0;
            }
            newReports[i] = reporters[i];
            newIds[i] = identifiers[i];
            // This duplicate check is case-sensitive, while getGroupOrd ignores case.
            if (newIds[i].equals(groupId)) {
                throw new IllegalStateException("Counters.register(): group "
                            + groupId + " has already been registered");

            }
        }
        for (int j = 0; j < cntNb; j++) {
            newCnt[nbGroups][j] = 0;
            newMin[nbGroups][j] = 0;
            newMax[nbGroups][j] = 0;
        }
        // Associate the reporter
        newReports[nbGroups] = reporter; 
        
        // A null groupId matches no stored id in the loop above, so it is rejected here instead.
        if (groupId != null) {
            newIds[nbGroups] = groupId;
        } else {
            throw new IllegalArgumentException("Counters.register(): argument groupId cannot be null");

        }
        counters = newCnt;
        min = newMin;
        max = newMax;
        identifiers = newIds;
        reporters = newReports;
        nbGroups++;
        nbCounters = cntNb;
        // Ordinals follow registration order and never change, since groups cannot be removed.
        return nbGroups - 1;
    }

    /**
     * 
     * @return The number of counters groups registered in the cache.
     */
    
    public int getNbGroups() {
        return nbGroups;
    }

    /**
     * 
     * @return The number of counters registered per group in the cache.
     */
    
    public int getNbCounters() {
        return nbCounters;
    }

    /**
     * 
     * @param groupId
     *            The identifier of the group.
     * 
     * @return The ordinal of a counters groups from its identifier.
     */
    
    public int getGroupOrd(String groupId) {
        for (int i=0; i< nbGroups; i++) {
            // Matches ignoring case and returns -1 when no group matches. Check for -1 before
            // using the result as an ordinal.
            if (identifiers[i].equalsIgnoreCase(groupId))
                return i;
            }
        return -1;
       }
    
    /**
     * Reporter getter. 
     */
    public ICountersReporter getReporter(int groupOrd) {
        return reporters[groupOrd];
    }
    
    /**
     * 
     * @param groupOrd
     *            The ordinal of a counters groups.
     * 
     * @return The identifier of the counters groups.
     */
    
    public String getId(int groupOrd) {
        return identifiers[groupOrd];
    }

    /**
     * Increases a counter.
     * 
     *Synchronized
     * 
     * @param grpOrd
     *            Ordinal of the group containing the counter.
     * @param cntOrd
     *            Ordinal of the counter within the group.
     */
     
    public synchronized void increase(int grpOrd, int cntOrd) {
        // Bounds start at 0 at registration, so a counter that only goes up keeps a minimum of 0
        // until getGroup resets it.
        counters[grpOrd][cntOrd]++;
        if (counters[grpOrd][cntOrd] > max[grpOrd][cntOrd]) {
            max[grpOrd][cntOrd] = counters[grpOrd][cntOrd];
        }
    }

    /**
     * Decreases a counter.
     * 
     *Synchronized
     * 
     * @param grpOrd
     *            Ordinal of the group containing the counter.
     * @param cntOrd
     *            Ordinal of the counter within the group.
     */
    
    public synchronized void decrease(int grpOrd, int cntOrd) {
        // Mirrors increase: the maximum is not touched here, and the minimum only moves below its
        // starting 0.
        counters[grpOrd][cntOrd]--;
        if (counters[grpOrd][cntOrd] < min[grpOrd][cntOrd]) {
            min[grpOrd][cntOrd] = counters[grpOrd][cntOrd];
        }
    }

    /**
     * Sets a counter.
     * 
     *Synchronized
     * 
     * @param grpOrd
     *            Ordinal of the group containing the counter.
     * @param cntOrd
     *            Ordinal of the counter within the group.
     * @param val
     *            Value to set.
     */
    
    public synchronized void setValue(int grpOrd, int cntOrd, int val) {
        // A single set can widen either bound, but never narrows one.
        counters[grpOrd][cntOrd] = val;
        if (val<min[grpOrd][cntOrd]) {
            min[grpOrd][cntOrd] = val;
        }
        if (val>max[grpOrd][cntOrd]) {
            max[grpOrd][cntOrd] = val;
        }
    }

    /**
     * getValue() to fetch the current value of an individual counter.
     * 
     *Synchronized
     * 
     * @param grpOrd
     *            Ordinal of the group containing the counter.
     * @param cntOrd
     *            Ordinal of the counter within the group.
     */
    
    public synchronized int getValue(int grpOrd, int cntOrd) {
        return counters[grpOrd][cntOrd];
    }

    /**
     * GetMin
     *Synchronized
     * 
     * @param grpOrd
     *            Ordinal of the group containing the counter.
     * @param cntOrd
     *            Ordinal of the counter within the group.
     */
    
    public synchronized int getMin(int grpOrd, int cntOrd) {
        return min[grpOrd][cntOrd];
    }

    /**
     * GetMax
     *Synchronized
     * 
     * @param grpOrd
     *            Ordinal of the group containing the counter.
     * @param cntOrd
     *            Ordinal of the counter within the group.
     */
    
    public synchronized int getMax(int grpOrd, int cntOrd) {
        return max[grpOrd][cntOrd];
    }

    /**
     * Fetch the current values, the current minima and maxima and reset the
     * bounds for all the values.
     * 
     *Synchronized
     * 
     * @param grpOrd
     *            Ordinal of the group.
     */
    
    public synchronized int[][] getGroup(int grpOrd) {
        // Each row is nbCounters wide, which can be more than this group asked for when it was
        // registered.
        int[][] ret = new int[3][nbCounters];
        for (int i = 0; i < nbCounters; i++) {
            ret[VAL_IX][i] = counters[grpOrd][i];
            ret[MIN_IX][i] = min[grpOrd][i];
            // Both bounds are reset to the current value after being read, so the next read covers
            // only changes made since. For example, value 7, min 2, max 9 returns {7, 2, 9} and
            // leaves min and max at 7.
            min[grpOrd][i] = counters[grpOrd][i];
            ret[MAX_IX][i] = max[grpOrd][i];
            max[grpOrd][i] = counters[grpOrd][i];
        }
        return ret;
    }
}
