package com.pelviza.config.core;

/**
 * This is the root class for all device event notifications.  It is the
 * base device event used to deliver device added and deleted notifications.
 */
public class DeviceEvent
{
    private DeviceList deviceList;

    /**
     * Constructor - create a DeviceEvent object for a single device.
     */
    public DeviceEvent(Device device) {
        initialize();
        setDevice(device);
    }

    /**
     * Constructor - create a DeviceEvent object for 0 or more devices.
     */
    public DeviceEvent(DeviceList deviceList) {
        initialize();
        setDeviceList(deviceList);
    }

    /**
     * Check whether this is a event is for a single device or not.
     */
    public boolean isSingleDevice() {
        // With a null list, both single and multiple checks are false; an empty list also answers
        // false to both.
        return (deviceList != null && deviceList.size() == 1);
    }

    /**
     * Check whether this is a event is for multiple devices or not.
     */
    public boolean isMultipleDevices() {
        return (deviceList != null && deviceList.size() > 1);
    }

    /**
     * Return the single device for this event if it is a single device event,
     * otherwise, just return the first device in the device list.
     */
    public Device getDevice() {
        // Returns null for a null or empty list, and the first device when there are several.
        if (deviceList == null || deviceList.size() == 0) return null;
        return deviceList.get(0);
    }

    /**
     * Set the single device for this event.
     */
    public void setDevice(Device device) {
        // A fresh one-element list replaces the current list, so any list set before is not
        // changed.
        DeviceList deviceList = new DeviceList();
        deviceList.add(device);
        setDeviceList(deviceList);
    }

    /**
     * Return the list of device for this event.
     */
    public DeviceList getDeviceList() {
        return deviceList;
    }

    /**
     * Set the list of devices for this event.
     */
    public void setDeviceList(DeviceList deviceList) {
        this.deviceList = deviceList;
    }

    /**
     * Initialize attributes.
     */
    protected void initialize() {
        deviceList = null;
    }
}
