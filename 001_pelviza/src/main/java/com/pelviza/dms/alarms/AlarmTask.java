package com.pelviza.dms.alarms;

import java.util.Collection;
import java.util.Iterator;
import java.util.TimerTask;

/**
 * Runs the given actions once when its timer fires, then removes itself from the manager's record
 * for the same key.
 */
public class AlarmTask extends TimerTask {

	Collection alarmActions = null;
	String key;
	
	public AlarmTask(String key, Collection actions) {
		super();
		this.key = key;
		alarmActions = actions;
	}

	public void run() {
		
		if (alarmActions != null) {
			Iterator iter = alarmActions.iterator();
			while (iter.hasNext()) {
				AlarmAction action = (AlarmAction) iter.next();
				// An exception from an action stops the remaining actions and also skips the
				// cancel below, leaving this task recorded under its key.
				action.execute();
			}
		}
		// remove task from pool of scheduled alarms for this key
		AlarmsManager.getInstance().cancel(key, this);
	}
}
