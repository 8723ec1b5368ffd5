/*
 * Device-initiated alarm describing a pattern match on serial data; getDetails renders the port
 * and pattern as labelled lines for display.
 */
package com.pelviza.dms.alarms;

public class PatternMatchAlarm extends DeviceInitiatedAlarm {
	private int port = 0;
	private String pattern = "";
	
	public PatternMatchAlarm(int serialPort, String pattern, int alarmIndex, 
			boolean enabled) {
		super(alarmIndex, enabled);

		this.port = serialPort;
		
		if (pattern != null)
			this.pattern = pattern;
	}

	/**
	 * A port string that cannot be parsed, such as "COM1" or null, leaves the port at 0 from the
	 * delegated constructor; a null pattern keeps the empty string.
	 */
	public PatternMatchAlarm(String serialPort, String pattern, int alarmIndex, 
			boolean enabled) {
		this(0, pattern, alarmIndex, enabled);
		
		int dPort = this.port;
		
		try {
			dPort = Integer.parseInt(serialPort);
		} catch (Exception ex) {}
		
		this.port = dPort;
	}
	
	public String getDescription() {
		return "Serial data pattern match alarm";
	}
	
	public String getDetails() {
		StringBuffer buff = new StringBuffer();
		buff.append("\nSerial Port: ");
		buff.append(port);
		buff.append("\nPattern: ");
		buff.append(pattern);
		
		return buff.toString();
	}
	
	public void setPort(int port) {
		this.port = port;
	}
	
	public int getPort() {
		return port;
	}
	
	public void setPattern(String pattern) {
		if(pattern != null)
			this.pattern = pattern;
	}
	
	public String getPattern() {
		return pattern;
	}
}
