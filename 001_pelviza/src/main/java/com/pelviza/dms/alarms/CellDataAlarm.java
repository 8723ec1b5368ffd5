package com.pelviza.dms.alarms;

/**
 * 
 * This class represents an a cellular data alarm
 */
public class CellDataAlarm extends DeviceInitiatedAlarm {
	/**
	 * Transmit cellular data
	 */
	public static final int TX = 0;
	/**
	 * Received cellular data
	 */
	public static final int RX = 1;
	/**
	 * Total cellular data from both transmission and reception
	 */
	public static final int TX_RX = 2;
	
	/**
	 * The timer period for which the data rate should stay below the bytes
	 */
	private int period = 300;
	/**
	 * The type of cellular data alarm
	 */
	private int type = TX_RX;
	/**
	 * The number of bytes the data link can stay below. This number
	 * is per period of time.
	 */
	private int bytes = 0;
	
	/**
	 * Constructor for a cellular data alarm
	 * @param period
	 * 		The timer period for which the data rate should stay below the
	 * that the number of bytes
	 * @param type
	 * 		The type of cellular data alarm
	 * @param bytes
	 * 		The number of bytes the data link can stay below. This number
	 * is per period of time.
	 * @param alarmIndex The index for the alarm
	 * @param enabled Set if the alarm is enabled or not
	 */
	public CellDataAlarm(int period, int type, int bytes, int alarmIndex, boolean enabled) {
		// The type goes through setType, so an out-of-range value becomes TX_RX.
		super(alarmIndex, enabled);
		this.period = period;
		this.bytes = bytes;
		setType(type);
	}

	/**
	 * Constructor for a cellular data alarm
	 * @param period
	 * 		The timer period for which the data rate should stay below the
	 * that the number of bytes
	 * @param type
	 * 		The type of cellular data alarm
	 * @param bytes
	 * 		The number of bytes the data link can stay below. This number
	 * is per period of time.
	 * @param alarmIndex The index for the alarm
	 * @param enabled Set if the alarm is enabled or not
	 */
	public CellDataAlarm(String period, String type, String bytes, int alarmIndex, boolean enabled) {
		super(alarmIndex, enabled);
		// If the period is missing or not a number, it keeps its default of 300, and a message is
		// printed.
		int newVal = this.period;
		try {
			newVal = Integer.parseInt(period);
			this.period = newVal;
		} catch (Exception e) {
			System.out.println("Exeption parsing period (" + period + ") in cell data alarm");
		}
		// Try to investigate the type parameter to determine what type of data alarm
		// we are dealing with
		if ("transmit".equalsIgnoreCase(type))
			newVal = TX;
		else if ("receive".equalsIgnoreCase(type))
			newVal = RX;
		else
			newVal = TX_RX;
		this.type = newVal;
		// Now try to figure out the bytes settings
		newVal = this.bytes;
		// If the byte count is missing or not a number, it silently stays 0.
		try {
			newVal = Integer.parseInt(bytes);
		} catch (Exception e) {}
		this.bytes = newVal;
	}

	/**
	 * @see com.pelviza.dms.alarms.Alarm#getDescription()
	 */
	public String getDescription() {
		return "Cellular data alarm";
	}

	/**
	 * @see com.pelviza.dms.alarms.Alarm#getDetails()
	 */
	public String getDetails() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nCellular Data Type: ");
		if (type == TX)
			sb.append("transmit");
		else if (type == RX)
			sb.append("receive");
		else
			sb.append("total (transmit/receive)");
		sb.append("\nBytes: ");
		sb.append(bytes);
		sb.append("\nTime: ");
		sb.append(period);
		// Details state the period in minutes; nothing here converts the value into any other
		// unit.
		sb.append(" minutes");
		return sb.toString();
	}	
	
	/**
	 * Set the timer period for which the data rate should stay below the
	 * that the number of bytes
	 * 
	 * @param period The new period of time
	 */
	public void setPeriod(int period) {
		this.period = period;
	}
	
	/**
	 * Return the timer period for which the cellular data rate is
	 * should stay below. 
	 * 
	 * @return The period of time 
	 */
	public int getPeriod() {
		return this.period;
	}
	
	/**
	 * Set the type of cellular data. Valid types are {@link #TX},
	 * {@link #RX} and {@link #TX_RX}. If an invalid number is passed in
	 * the type of data is set to {@link #TX_RX}to collect statistics
	 * from both transmit and receive.
	 * 
	 * @param type the type of cellular data alarm
	 */
	public void setType(int type) {
		if (type == TX || type == RX || type == TX_RX)
			this.type = type;
		else
			this.type = TX_RX;
	}
	
	/**
	 * Retrieve the type cellular data alarm
	 * 
	 * @return The cellular data type
	 */
	public int getType() {
		return type;
	}
	
	/**
	 * Set the number of bytes the data link can stay below.
	 * 
	 * @param bytes The new number of bytes that should be transmitted/received
	 * before an alarm fires
	 */
	public void setBytes(int bytes) {
		this.bytes = bytes;
	}

	/**
	 * Return the number of bytes the data link can stay below.
	 * 
	 * @return The number of bytes to wait for between firing of this alarm
	 */
	public int getBytes() {
		return this.bytes;
	}
}
