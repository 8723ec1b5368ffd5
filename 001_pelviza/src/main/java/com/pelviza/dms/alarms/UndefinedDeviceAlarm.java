/*
 * Device-initiated placeholder alarm, always disabled when constructed, that keeps a type label,
 * defaulting to UNKNOWN when it is null.
 */
package com.pelviza.dms.alarms;

public class UndefinedDeviceAlarm extends DeviceInitiatedAlarm {
	private final static String DEFAULT_ALARM_TYPE = "UNKNOWN";
	
	private String type = DEFAULT_ALARM_TYPE;

	public UndefinedDeviceAlarm(int alarmIndex) {
		super(alarmIndex, false); // alarm is disabled by default
	}
	
	public UndefinedDeviceAlarm(String type, int alarmIndex) {
		super(alarmIndex, false);
		
		this.setType(type);
	}
	
	/**
	 * With a null type and index 2 this returns "Undefined UNKNOWN device initiated alarm #2".
	 */
	public String getDescription() {
		return "Undefined " + type + " device initiated alarm #" + getAlarmIndex();
	}
	
	public String getDetails() {
		StringBuffer buff = new StringBuffer();
		buff.append("\nAlarm Type: ");
		buff.append(type);
		buff.append("\nAlarm Number: ");
		buff.append(getAlarmIndex());
		
		return buff.toString();
	}
	
	public void setType(String type) {
		this.type = (type != null) ? type : DEFAULT_ALARM_TYPE;
	}
	
	public String getType() {
		return type;
	}
}
