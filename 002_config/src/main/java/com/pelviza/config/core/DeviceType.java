package com.pelviza.config.core;

import java.io.Serializable;

/**
 * A device type known to the server, identified by its name (for example the
 * names returned by the server's get_device_types command).
 */
public class DeviceType implements Serializable
{
    private String deviceType;

    /**
     * Constructs a device type without a name.
     */
    public DeviceType() {
        this("");
    }

    /**
     * Constructs a device type with the given name.
     */
    public DeviceType(String deviceType) {
        // A null name is stored as "", so equals, hashCode and toString never meet null.
        this.deviceType = (deviceType != null) ? deviceType : "";
    }

    /**
     * Returns the name of this device type.
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * Copies the settings of another device type into this one.
     */
    public void update(DeviceType other) {
        // Only the name is copied; a null other throws NullPointerException.
        this.deviceType = other.deviceType;
    }

    public boolean equals(Object obj) {
        return (obj instanceof DeviceType) && deviceType.equalsIgnoreCase(((DeviceType)obj).deviceType);
    }

    /**
     * Names that are equal ignoring case must hash alike, so the hash is taken of the lower-cased
     * name.
     */
    public int hashCode() {
        return deviceType.toLowerCase().hashCode();
    }

    /**
     * Returns the device type name, as shown in lists and combo boxes.
     */
    public String toString() {
        return deviceType;
    }
}
