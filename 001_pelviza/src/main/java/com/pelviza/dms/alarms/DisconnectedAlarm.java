package com.pelviza.dms.alarms;

/**
 * Device Management disconnect device alarm.
 * 
 */
public class DisconnectedAlarm extends BaseAlarmImpl {
	/** disconnect timeout, in minutes, for the alarm */
	private int timeout = 0;
	
	/**
	 * Creates the alarm.
	 * 
	 * @param timeout timeout (in min) after which a device is considered
	 * 		to be disconnected
	 * @param enabled specifies if the alarm is enabled or not
	 */
	public DisconnectedAlarm(int timeout, boolean enabled) {
		super(enabled);
		
		this.timeout = timeout;
	}
	
	/**
	 * Overloaded constructor, available to set timeout
	 * as String instead of Integer.
	 * 
	 * @param timeout timeout (in min) after which a device is considered
	 * 		to be disconnected
	 * @param enabled specifies if the alarm is enabled or not
	 */
	public DisconnectedAlarm(String timeout, boolean enabled) {
		// A null or non-numeric string leaves the timeout at 0 minutes, so an enabled alarm then
		// schedules its actions with no delay.
		super(enabled);
		
		int dTimeout = this.timeout;
		
		try {
			dTimeout = Integer.parseInt(timeout);
		} catch (Exception ex) {}
		
		this.timeout = dTimeout;
	}
	
	/**
	 * @see com.pelviza.dms.alarms.Alarm#getDescription()
	 */
	public String getDescription() {
		return "Disconnected device alarm";
	}
	
	/**
	 * @see com.pelviza.dms.alarms.Alarm#getDetails()
	 */
	public String getDetails() {
		StringBuffer buff = new StringBuffer();
		buff.append("\nDisconnect Time: ");
		buff.append(timeout);
		buff.append(" minutes");
		
		return buff.toString();
	}
	
	/**
	 * Sets disconnect alarm timeout.
	 * 
	 * @param timeout timeout, in minutes, after which the alarm occurs
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	/**
	 * Returns disconnect alarm timeout, in minutes,
	 * after which the alarm occurs.
	 * 
	 * @return disconnect timeout
	 */
	public int getTimeout() {
		return this.timeout;
	}
}
