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
				// An exception from an action is caught so the remaining actions and the
				// cancel below still run.
				try {
					action.execute();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
		// remove task from pool of scheduled alarms for this key
		AlarmsManager.getInstance().cancel(key, this);
	}
}
