package net.syralia.util.log;

import java.util.ArrayList;
import java.util.Date;

import net.syralia.util.PropertiesManager;

/**
 * Represents fields to be used in filtering operations during searches in the log archive database.
 *
 */
public class LogArchiveFilter {
		
	// maxNb is the maximum number of records that will be returned in the sorted list
    private static final String PAGE_SIZE = "webadmin.all.list.pagesize";
    private static final int PAGE_SIZE_DEFAULT = 50;
	/**
	 * The page size is read when the filter is created, and read again by reset so it picks up
	 * property changes.
	 */
	protected int maxNb = PropertiesManager.getInstance().getNumericProperty(PAGE_SIZE, PAGE_SIZE_DEFAULT);
	// order is the order in which the records are listed 
	// the default order is descending
	protected boolean order = true;
	// lastShown is the last record current displayed
	protected String lastId = "";
	/**
	 * lastId and lastTime together mark the record where the next page starts.
	 */
	protected Date lastTime = null;
	// the severity of the entries to be listed 
	protected int severity = 0;
	// only the entries with at least one of the keywords will be listed 
	protected int keywords = 0;
	// only the entries with all the keywords will be listed 
	protected int mustKeywords = 0;
	// the thread of the entries to be listed 
	protected String thread = "";
	// the className of the entries to be listed 
	protected String className = "";
	// the message of the entries to be listed 
	protected String msg = "";
	// timeStart is the start time of the searching time interval 
	protected Date timeStart = null;
	// timeEnd is the end time of the searching time interval 
	protected Date timeEnd = null;
	// only the entries with the id will be listed 
	protected String id = "";
	// only the entries with the tag will be listed 
	protected String tag = "";
	// the list of servers of the entries that will be listed
	protected ArrayList servers = null;
	
	/**
	 * Puts every field back to its field default, including rereading the page size.
	 */
	public void reset() {
		maxNb = PropertiesManager.getInstance().getNumericProperty(PAGE_SIZE, PAGE_SIZE_DEFAULT);
		order = true;
		lastId = "";	
		severity = 0;
		keywords = 0;
		mustKeywords = 0;
		thread = "";
		className = "";
		msg = "";
		timeStart = null;
		timeEnd = null;	
		id = "";
		tag = "";
		lastTime = null;
		servers = null; 
	};

	/**
	 * @param int maxNb
	 * @return boolean
	 */
	public boolean setMaxNb(int maxNb) {
		// The value is stored without checking its range.
		this.maxNb = maxNb;
		return true;
	}

	/**
	 * @param boolean order
	 * @return boolean
	 */
	public boolean setDescending(boolean order) {
		// true means descending, matching the field default.
		this.order = order;
		return true;
	}
	
	/**
	 * @param String name
	 * @return boolean
	 */
	public boolean setLastShown(String name) {
		// Leaves lastTime unchanged; use the two-argument form to move both.
		this.lastId = name;
		return true;
	}
	
	/**
	 * @param String name
	 * @param Date time
	 * @return boolean
	 */
	public boolean setLastShown(String name, Date time) {
		this.lastId = name;
		this.lastTime = time;
		return true;
	}
	
	/**
	 * @param int severity
	 * @return boolean
	 */
	public boolean setSeverity(int severity) {
		this.severity = severity;
		return true;
	}

	/**
	 * @param keywords
	 * @return boolean
	 */
	public boolean setKeywords(int keywords) {
		// must have some keywords
		if (keywords > 0) {
			// Zero or a negative mask is ignored and the current mode stays; a mask with bit 31
			// set is negative and ignored too.
			this.keywords = keywords;
			this.mustKeywords = 0;
		}
		return true;
	}
	
	/**
	 * @param int keywords
	 * @return boolean
	 */
	public boolean setMustKeywords(int keywords) {
		// Same rule as setKeywords, with the modes swapped.
		if (keywords > 0) {		
			this.mustKeywords = keywords;
			this.keywords = 0;
		}
		return true;
	}
	
	/**
	 * @param String thread
	 * @return boolean
	 */
	public boolean setThread(String thread) {
		this.thread = thread;
		return true;
	}
	
    /**
     * @param String className
     * @return boolean
     */
    public boolean setClassName(String className) {
        this.className = className;
        return true;
    }
	
	/**
	 * @param String msg
	 * @return boolean
	 */
	public boolean setMsg(String msg) {
		this.msg = msg;
		return true;
	}
	
	/**
	 * @param Date timeStart
	 * @return boolean
	 */
	public boolean setTimeStart(Date timeStart) {
		this.timeStart = timeStart;
		return true;
	};

	/**
	 * @param Date timeEnd
	 * @return boolean
	 */
	public boolean setTimeEnd(Date timeEnd) {
		this.timeEnd = timeEnd;
		return true;
	}
	
    /**
     * @param String id
     * @return boolean
     */
    public boolean setId(String id) {
        this.id = id;
        return true;
    }

    /**
     * @param String tag
     * @return boolean
     */
    public boolean setTag(String tag) {
        this.tag = tag;
        return true;
    }
    
    /**
     * @param ArrayList servers
     * @return boolean
     */
    public boolean setServers(ArrayList servers) {
        // The list is stored as given, so later changes by the caller show here.
        this.servers = servers;
        return true;
    }
	
	/**
	 * @return maxNb
	 */
	public int getMaxNb() {
		return maxNb;
	}

	/**
	 * @return order
	 */
	public boolean getDescending() {
		return order;
	}
	
	/**
	 * @return lastId
	 */
	public String getLastShown() {
		return lastId;
	}
	
	/**
	 * @return lastTime
	 */
	public Date getLastShownTime() {
		return lastTime;
	}
	
	/**
	 * @return severity
	 */
	public int getSeverity() {
		return severity;
	}

	/**
	 * @return keywords
	 */
	public int getKeywords() {
		return keywords;
	}
	
	/**
	 * @return mustKeywords
	 */
	public int getMustKeywords() {
		return mustKeywords;
	}
	
	/**
	 * @return thread
	 */
	public String getThread() {
		return thread;
	}
	
	/**
     * @return className
     */
    public String getClassName() {
        return className;
    }
	
	/**
	 * @return msg
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * @return timeStart
	 */
	public Date getTimeStart() {
		return timeStart;
	}

	/**
	 * @return timeEnd
	 */
	public Date getTimeEnd() {
		return timeEnd;
	}
	
	/**
	 * @return id
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * @return tag
	 */
	public String getTag() {
		return tag;
	}
	
    /**
     * @return ArrayList
     */
    public ArrayList getServers() {
        return servers;
    }
	
}
