package com.pelviza.config.core;

import java.text.DateFormat;
import java.util.Date;

/**
 * Runtime information about a device.
 *
 */
public class DeviceInfo
{
    private String contact;
    private String location;
    private String description;
    private long connectionTime;
    private boolean connectionStatus;
    private String firmwareVersion;
    private String lastKnownAddress;

    /**
     * Construct a DeviceInfo object.
     */
    public DeviceInfo() {
        initialize();
    }

    /**
     * Construct a DeviceInfo object.
     */
    public DeviceInfo(boolean connectionStatus, int connectionTime, String firmwareVersion, String lastKnownAddress) {
        initialize();
        this.connectionStatus = connectionStatus;
        // The int argument is widened to long, so this constructor cannot hold millisecond times
        // past the int range.
        this.connectionTime = connectionTime;
        this.firmwareVersion = firmwareVersion;
        this.lastKnownAddress = lastKnownAddress;
    }

    /**
     * Returns the device connection status.
     */
    public String getConnectionStatus() {
        if (connectionStatus)
            return "Connected";
        else
            return "Disconnected";
    }

    /**
     * Returns the device connection status as a boolean.
     */
    public boolean getConnectionStatusValue() {
        return connectionStatus;
    }

    /**
     * Sets the connectionStatus flag.
     */
    public void setConnectionStatus(boolean flag) {
        connectionStatus = flag;
    }

    /**
     * Returns the time that the device connected/disconnected.
     */
    public String getConnectionTime() {
        // Zero or a negative time means never set and is shown as an empty string.
        if (connectionTime <= 0)
            return "";
        Date date = new Date(connectionTime);
        // Date in short style and time in long style, in the default locale and time zone.
        DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);
        return formatter.format(date);
    }

    /**
     * Returns the time that the device connected/disconnected as a long.
     */
    public long getConnectionTimeValue() {
        return connectionTime;
    }

    /**
     * Sets the connectionTime.
     */
    public void setConnectionTime(long connectionTime) {
        this.connectionTime = connectionTime;
    }

    /**
     * Returns the device's firmware version.
     */
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * Sets the firmwareVersion attribute.
     */
    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * Returns the device's last known address.
     */
    public String getLastKnownAddress() {
        return this.lastKnownAddress;
    }

    /**
     * Sets the lastKnownAddress attribute.
     */
    public void setLastKnownAddress(String lastKnownAddress) {
        this.lastKnownAddress = lastKnownAddress;
    }

    /**
     * Returns the device contact string.
     */
    public String getContact() {
        return contact;
    }

    /**
     * Sets the contact string.
     */
    public void setContact(String contact) {
        this.contact = contact;
    }

    /**
     * Returns the device location string.
     */
    public String getLocation() {
        return location;
    }

    /**
     * Sets the location string.
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Returns the device description string.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description string.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Initialize the device info
     */
    protected void initialize() {
        contact = "";
        location = "";
        description = "";
        connectionTime = 0;
        connectionStatus = false;
        // Placeholder values returned until the real version and address are set.
        firmwareVersion = "0.0.0";
        lastKnownAddress = "0.0.0.0";
    }
}
