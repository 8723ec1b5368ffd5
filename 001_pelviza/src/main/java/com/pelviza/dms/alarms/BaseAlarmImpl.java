package com.pelviza.dms.alarms;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Common base class for all alarm implementations.
 */
public abstract class BaseAlarmImpl implements Alarm {

	/** Assortment of alarm actions */
	private ArrayList actions = new ArrayList();
	/** Set if this alarm is enabled or disabled */
	private boolean enabled = true;
	
	/**
	 * Constructor. Creates an enabled alarm by default
	 */
	public BaseAlarmImpl() {	
	}
	
	/**
	 * Constructor. Creates a disabled or enabled alarm depending on the state.
	 * @param state The state of this alarm
	 */
	public BaseAlarmImpl(boolean state) {
		enabled = state;
	}
	
	/**
	 * Add an alarm action.
	 * 
	 * @param alarmAction The new implementation specific(e.g., email)
	 * alarm action.
	 * 
	 * @see Alarm#addAction(AlarmAction)
	 */
	public void addAction(AlarmAction alarmAction) {
		// Null actions are ignored, so createAlarmActions can pass null for action types it does
		// not support.
		if (alarmAction != null) {
			actions.add(alarmAction);
		}
	}

	/**
	 * Returns the collection of alarm actions.
	 * 
	 * @return the collection of alarm actions.
	 * 
	 * @see Alarm#getActions()
	 */
	public Collection getActions() {
		// Returns the internal list itself, so changes made by the caller change this alarm's
		// actions.
		return actions;
	}
	
	/**
	 * Set if this alarm is enabled or disabled .
	 * 
	 * @param enabled Set to true to enable this alarm
	 * 
	 * @see Alarm#setEnabled(boolean)
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * Retrieve if alarm is enabled or disabled.
	 * 
	 * @return true if set enabled
	 * 
	 * @see Alarm#isEnabled()
	 */
	public boolean isEnabled() {
		return enabled;
	}
}
