/*
 * Represents one managed device: its current and original IDs, type, hostname, hostname
 * restriction, configuration status, extended info and change listeners. It extends DeviceCommand
 * and registers itself there as the device to act on. Setting the info notifies the current
 * Connectware's device manager. A Connectware must therefore already exist when a Device is
 * constructed, or getConnectware() returns null and the constructor throws a NullPointerException.
 */
package com.pelviza.config.core;

/**
 * Device Information
 */
public class Device extends DeviceCommand {
    // Hostname restriction values
    public final static int RESTRICTED   = 1;
    public final static int UNRESTRICTED = 0;
    
    // Configuration status 
    public final static int COMPLETE   = 0;
    public final static int TEMPORARY  = 1;
    /**
     * isComplete, isTemporary and isUpdating compare against these three codes; any other status
     * value makes all three return false.
     */
    public final static int UPDATING   = 2;
    
    private int status;

    private String deviceID;
    /**
     * setDeviceID never touches this, so it keeps the construction-time ID unless
     * setOriginalDeviceID is called.
     */
    private String originalID;
    private DeviceType deviceType;
    private String deviceHostname;
    private int deviceRestriction;    
    private DeviceInfo deviceInfo;

    /**
     * transient excludes the listener support from serialization; initialize() creates it.
     */
    private transient DeviceChangeSupport deviceListeners;     

    public Device(String deviceID) {
        this(deviceID, new DeviceType(), new DeviceInfo());
    }
    
    public Device(String deviceID, DeviceType deviceType) {
        this(deviceID, deviceType, new DeviceInfo()); 
    }
    
    public Device(String deviceID, DeviceInfo deviceInfo) {
        this(deviceID, new DeviceType(), deviceInfo);
    }
    
    public Device(String deviceID, DeviceType deviceType, DeviceInfo deviceInfo) {
        // Registers this object with the DeviceCommand base before any of its own fields are set.
        super.setDevice(this);
        
        // initialize() resets every field. The setters below then replace ID, type and info, while
        // hostname stays empty and restriction stays RESTRICTED.
        initialize();
        
        setDeviceID(deviceID);
        setOriginalDeviceID(deviceID);
        setDeviceType(deviceType);
        // Runs last, so the DeviceEvent it fires reports a device whose ID and type are already
        // set.
        setDeviceInfo(deviceInfo);
    }   
   
    public String getDeviceID() { return deviceID; }
    
    public void setDeviceID(String deviceID) { this.deviceID = deviceID; }

    public String getOriginalDeviceID() { return originalID; }

    public void setOriginalDeviceID(String originalID) { this.originalID = originalID; }

    public DeviceType getDeviceType() { 
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) { 
        this.deviceType = deviceType; 
    } 

    public String getHostname() { return deviceHostname; }

    public void setHostname(String deviceHostname) { this.deviceHostname = deviceHostname; }

    public int getRestriction() { return deviceRestriction; }

    public void setRestriction(int deviceRestriction) { this.deviceRestriction = deviceRestriction; } 

    public DeviceInfo getDeviceInfo() { return deviceInfo; }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        
        // Notify our device manager that device information is changed.
        DeviceManager deviceManager = Connectware.getConnectware().getDeviceManager();
        // Skipped when the manager is null, for example when the DeviceManager constructor threw
        // inside Connectware.initialize().
        if (deviceManager != null) deviceManager.fireDeviceChanged(new DeviceEvent(this));
    } 
    
    /**
     * Shortcut methods to get the remaining device extended information
     */
    public String getConnectionStatus()    { return deviceInfo.getConnectionStatus(); }
    /**
     * These dereference deviceInfo directly, so passing null to setDeviceInfo makes them throw a
     * NullPointerException.
     */
    public String getConnectionTime()      { return deviceInfo.getConnectionTime(); }
    public String getFirmwareVersion()     { return deviceInfo.getFirmwareVersion(); }
    public String getLastKnownAddress()    { return deviceInfo.getLastKnownAddress(); }
    public String getContact()             { return deviceInfo.getContact(); }
    public String getLocation()            { return deviceInfo.getLocation(); }
    public String getDescription()         { return deviceInfo.getDescription(); }
    
    public int getStatus() { return status; }

    public boolean isComplete() { return getStatus() == COMPLETE; }
    public boolean isTemporary() { return (getStatus() == TEMPORARY); }
    public boolean isUpdating() { return (getStatus() == UPDATING); }
    
    public void setStatus(int status) { this.status = status; }
    
    public void addListener(DeviceChangeListener listener) { 
        deviceListeners.addListener(listener); 
    } 
    
    public void removeListener(DeviceChangeListener listener) {
        deviceListeners.removeListener(listener); 
    }
    
    /**
     * Copies status, type, hostname, restriction and info from another device, sharing its
     * DeviceType and DeviceInfo objects. The IDs and listeners stay as they were, and unlike
     * setDeviceInfo no DeviceEvent is fired.
     */
    public void update(Device device) {
        status = device.status;
        
        deviceType = device.deviceType;
        deviceHostname = device.deviceHostname;
        deviceRestriction = device.deviceRestriction;
        
        deviceInfo = device.deviceInfo;        
        
    }
    
    /**
     * Initialize this device object
     */
    protected void initialize() {
        status = COMPLETE; 

        deviceID = null;
        originalID = null;        
        deviceType = null;
        deviceHostname = "";
        deviceRestriction = RESTRICTED;
        deviceInfo = new DeviceInfo(); 
        
        deviceListeners = new DeviceChangeSupport(this);
    }
    
    /**
     * Returns a string object representing this device.
     */
    public String toString() { 
           // Returns the current ID, which can be null if setDeviceID(null) was called.
           return deviceID; 
    }
}
