/*
 * Runs alarm actions after a delay, grouping the pending tasks under a string key. schedule wraps
 * the actions in an AlarmTask, queues it on one shared Timer and records it under its key. When
 * the task fires it runs its actions and then calls cancel(key, task), which removes it from the
 * map. cancel(key) drops every pending task for a key. terminate stops the timer and clears the
 * singleton, so the next getInstance builds a fresh manager.
 */
package com.pelviza.dms.alarms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

public class AlarmsManager {

	private static AlarmsManager self = null;
	
	/**
	 * One background thread runs every scheduled task; resetTimer replaces it.
	 */
	private Timer timer = new Timer();
	
	/**
	 * Maps each key to an ArrayList of pending AlarmTasks; a key whose list becomes empty is
	 * removed.
	 */
	private HashMap tasks = new HashMap();

	public static AlarmsManager getInstance() {
		if (self == null) {
			self = new AlarmsManager();
		}
		return self;
	}
	
	public synchronized void terminate() {
		if (timer != null) {
			timer.cancel();
		}
		self = null;
	}
	
	/**
	 * The delay is in seconds, so a delay of 900 schedules the task after 900000 ms.
	 */
	public synchronized AlarmTask schedule(String key, Collection alarmActions, long delay) throws Exception {
		ArrayList alarmTasks = null;
		
		AlarmTask task = new AlarmTask(key, alarmActions);

		try {
			// delay is given in seconds
			timer.schedule(task, delay * 1000);		
			// The task is recorded only after the timer has accepted it, so a failed schedule
			// leaves the map unchanged.
			alarmTasks = (ArrayList) tasks.get(key);
			if (alarmTasks == null) {
				alarmTasks = new ArrayList(1);
			} 
			alarmTasks.add(task);
			tasks.put(key, alarmTasks);
		} 
		catch (IllegalStateException ex) {
			// A cancelled Timer refuses every later task, so it is replaced here so that later
			// calls can succeed; this call still throws.
			resetTimer();
			throw ex;
		}
		return task;		
	}
	
	/**
	 * Because empty lists are removed, a present key means at least one task is still recorded.
	 */
	public synchronized boolean hasScheduledTasks(String key) {
		ArrayList alarmTasks = null;
		alarmTasks = (ArrayList) tasks.get(key);
		if (alarmTasks != null) 
			return true;
		else
			return false;
	}
	
	public synchronized void cancel(String key, AlarmTask task) {
		ArrayList alarmTasks = null;
		
		if (task != null) {
			// Cancelling a task that has already run is harmless, which lets AlarmTask.run call
			// this on itself.
			task.cancel();
			alarmTasks = (ArrayList) tasks.get(key);
			if (alarmTasks != null) {
				int pos = alarmTasks.indexOf(task);
				if (pos >= 0) {
					alarmTasks.remove(pos);
				}
				if (alarmTasks.size() > 0) {
					tasks.put(key, alarmTasks);
				} else {
					tasks.remove(key);
				}
			}
		}		
	}
	
	public synchronized void cancel(String key) {
		ArrayList alarmTasks = null;
		alarmTasks = (ArrayList) tasks.get(key);
		if (alarmTasks != null) {
			for (Iterator i = alarmTasks.iterator(); i.hasNext(); ) {
				((AlarmTask)i.next()).cancel();
			}
			tasks.remove(key);
		}
	}

	private void resetTimer() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
	}
	
	private AlarmsManager() {
	}
	
	public static void main(String [] args) {

		long period = 1; // period of time before alarm action is triggered				
		ArrayList actions = new ArrayList();
		
		System.setProperty(AlarmConstants.SMTP_HOST, "smtp.mail.example");		
		AlarmsManager mgr = AlarmsManager.getInstance();
		System.out.println("Starting AlarmsManager");
		
		try {
			actions.add(
					new NullAlarmAction("Null Alarm 1 for device 0001"));
			actions.add(
					new NullAlarmAction("Null Alarm 2 for device 0001"));
			actions.add(		
					new EmailAlarmAction("alarm-sender@mail.example", "recipient-one@mail.example,recipient-two@mail.example", "copy-recipient@mail.example",  
							"Device 0001 Disconnected", "Device 0001 has been disconnected for WAAAAAY too long, dude!", 1));
			mgr.schedule("myalarms", actions, period);
			// Sleeps 3000 ms, which lets the 1000 ms task fire before terminate.
			Thread.sleep((period+2)*1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mgr.terminate();
		System.exit(0);
	}
}
