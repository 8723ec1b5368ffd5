/*
 * Placeholder alarm, always disabled when constructed, whose description and details both return
 * the same text, which falls back to "Undefined alarm" when the text is null.
 */
package com.pelviza.dms.alarms;

public class UndefinedAlarm extends BaseAlarmImpl {
	private final static String DEFAULT_DESCRIPTION = "Undefined alarm";
	
	private String description = DEFAULT_DESCRIPTION;
	
	public UndefinedAlarm() {
		super(false); // alarm is disabled by default
	}
	
	public UndefinedAlarm(String description) {
		super(false);
		
		this.setDescription(description);
	}
	
	public void setDescription(String description) {
		this.description = (description != null) ? description : DEFAULT_DESCRIPTION;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getDetails() {
		return description;
	}
}
