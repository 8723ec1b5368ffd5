package com.pelviza.dms.alarms;

import java.util.Collection;

/**
 * Common interface for all alarms.
 */
public interface Alarm {

	/**
	 * Add an alarm action.
	 * 
	 * <p>All configured alarms for a particular device are created at the time
	 * the device connects initially.  Actions are created and associated with
	 * their corresponding alarm before the Alarm is initially checked, no new
	 * actions are added after Alarm objects are created.</p>
	 * 
	 * @param action The new alarm action.
	 */
	public void addAction(AlarmAction action);
	
	/**
	 * Returns the collection of alarm actions associated with this alarm.
	 *  
	 * @return the collection of alarm actions for this alarm.
	 */
	public Collection getActions();
	
	/**
	 * Returns the description of the alarm suitable for using in a alarm
	 * action.
	 * 
	 * @return the alarm description;
	 */
	public String getDescription();
	
	/**
	 * Returns the details of the checked alarm suitable for using in a alarm
	 * action.
	 * 
	 * @return the details of a checked alarm.
	 */
	public String getDetails();
	
	/**
	 * Set if this alarm is enabled or disabled
	 * 
	 * @param enabled Set to true if the alarm is enabled or false for disabled
	 */
	public void setEnabled(boolean enabled);
	
	/**
	 * Returns true if this alarm is enabled or false for disabled
	 * 
	 * @return True if this alarm is enabled
	 */
	public boolean isEnabled();

}
