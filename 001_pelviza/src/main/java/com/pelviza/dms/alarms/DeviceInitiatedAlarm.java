package com.pelviza.dms.alarms;

/**
 * Abstract class for Device initiated alarm.
 * 
 */
public abstract class DeviceInitiatedAlarm extends BaseAlarmImpl {
	/**
	 * Index of this alarm on the device, matched against the number in the AlarmStateN data point
	 * name.
	 */
	private int alarmIndex = 1;

	/**
	 * Creates the alarm.
	 * 
	 * @param alarmIndex the device alarm index
	 * @param enabled specifies if the alarm is enabled or not
	 */
	public DeviceInitiatedAlarm(int alarmIndex, boolean enabled) {
		super(enabled);
		
		this.alarmIndex = alarmIndex;
	}
	
	/**
	 * Sets the device alarm index.
	 * 
	 * @param alarmIndex the device alarm index
	 */
	public void setAlarmIndex(int alarmIndex) {
		this.alarmIndex = alarmIndex;
	}
	
	/**
	 * Returns the device alarm index.
	 * 
	 * @return the device alarm index
	 */
	public int getAlarmIndex() {
		return alarmIndex;
	}
}
