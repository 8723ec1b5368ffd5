// Stand-in for the host server platform's device registry (net.syralia.rm), which is not part of
// this project: only the members the plug-ins call.
package net.syralia.rm.db;

import java.util.Date;

import net.syralia.util.db.IdbObj;

/** A row of the ManagedDeviceOffering table: a device of the registry and its offering. */
public class ManagedDeviceOffering implements IdbObj {
	private String deviceID;
	private String deviceType;
	private String hostName;
	private boolean restricted;
	private String lka;
	private Date lastUsed;
	private String offering;
	private boolean connected = false;

	public ManagedDeviceOffering(String deviceID, String deviceType, String hostName, boolean restricted,
			String lka, Date lastUsed, String offering) {
		this.deviceID = deviceID;
		this.deviceType = deviceType;
		this.hostName = hostName;
		this.restricted = restricted;
		this.lka = lka;
		this.lastUsed = lastUsed;
		this.offering = offering;
	}

	public String getName() { return deviceID; }
	public String getDeviceID() { return deviceID; }
	public String getDeviceType() { return deviceType; }
	public String getHostName() { return hostName; }
	public boolean getRestricted() { return restricted; }
	/** The last known address. */
	public String getLKA() { return lka; }
	public Date getLastUsed() { return lastUsed; }
	public String getOffering() { return offering; }

	/** Set from the live connections, not stored. */
	public boolean isConnected() { return connected; }
	public void setConnected(boolean connected) { this.connected = connected; }
}
