/*
 * Alarm action that prints its message to standard output when run, for example when testing.
 */
package com.pelviza.dms.alarms;

public class NullAlarmAction implements AlarmAction {
	String message = "NullAlarmAction executed.";
	
	public NullAlarmAction (String message) {
		this.message = message;
	}

	public void execute() {
		System.out.println(message);
	}
}
