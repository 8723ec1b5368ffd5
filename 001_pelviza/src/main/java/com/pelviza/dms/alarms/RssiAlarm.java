/*
 * Device-initiated alarm holding an RSSI threshold and a period; getDetails renders them labelled
 * in dB and minutes.
 */
package com.pelviza.dms.alarms;

public class RssiAlarm extends DeviceInitiatedAlarm {
	private int period = 300;
	private int rssiLevel = 0;
	
	public RssiAlarm(int period, int rssiLevel, int alarmIndex, boolean enabled) {
		super(alarmIndex, enabled);

		this.period = period;
		this.rssiLevel = rssiLevel;
	}

	/**
	 * A field that cannot be parsed keeps its default, so a bad period leaves 300 and a bad level
	 * leaves 0, independently of each other.
	 */
	public RssiAlarm(String period, String rssiLevel, int alarmIndex, boolean 
			enabled) {
		super(alarmIndex, enabled);

		int dPeriod = this.period;
		
		try {
			dPeriod = Integer.parseInt(period);
		} catch (Exception ex) {}
		
		this.period = dPeriod;
		int dRssiLevel = this.rssiLevel;
		
		try {
			dRssiLevel = Integer.parseInt(rssiLevel);
		} catch (Exception ex) {}
		
		this.rssiLevel = dRssiLevel;
	}
	
	public String getDescription() {
		return "RSSI level alarm";
	}
	
	/**
	 * For level -90 and period 300 this gives "\nRSSI Level: -90 dB\nTime: 300 minutes".
	 */
	public String getDetails() {
		StringBuffer buff = new StringBuffer();
		buff.append("\nRSSI Level: ");
		buff.append(rssiLevel);
		buff.append(" dB");
		buff.append("\nTime: ");
		buff.append(period);
		buff.append(" minutes");
		
		return buff.toString();
	}
	
	public void setPeriod(int period) {
		this.period = period;
	}
	
	public int getPeriod() {
		return period;
	}
	
	public void setRssiLevel(int rssiLevel) {
		this.rssiLevel = rssiLevel;
	}
	
	public int getRssiLevel() {
		return rssiLevel;
	}
}
