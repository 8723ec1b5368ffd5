package com.pelviza.dms.alarms;

/**
 * Common interface for all alarm actions.
 */
public interface AlarmAction {

	/**
	 * Performs the associated action when an alarm fires.
	 */
	public void execute();
	
}
