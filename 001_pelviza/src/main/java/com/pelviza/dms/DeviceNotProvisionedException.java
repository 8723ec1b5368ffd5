/*
 * Exception that records the id of a device that is not provisioned, plus an optional underlying
 * exception. No message is passed to the superclass, so getMessage() returns null and callers read
 * getDeviceId() instead.
 */
package com.pelviza.dms;

public class DeviceNotProvisionedException extends Exception {

    String deviceId;
    Exception nestedException;

    //*************************************************************************
    public DeviceNotProvisionedException(String deviceId) {
        this(deviceId, null);
    }

    //*************************************************************************
    public DeviceNotProvisionedException(String deviceId, Exception ex) {
        this.deviceId = deviceId;
        this.nestedException = ex;
    }

    //*************************************************************************
    public String getDeviceId() {
        return deviceId;
    }

    //*************************************************************************
    public Exception getNestedException() {
        return nestedException;
    }
}
