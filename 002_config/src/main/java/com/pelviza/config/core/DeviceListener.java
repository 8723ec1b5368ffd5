package com.pelviza.config.core;

/**
 * Interface defining device event callback notifications.
 */
public interface DeviceListener
{
    /**
     * Called after a device has been added.
     */
    void deviceAdded(DeviceEvent event);

    /**
     * Called after a device has been deleted.
     */
    void deviceRemoved(DeviceEvent event);

    /**
     * Called after a device has been changed.
     */
    void deviceChanged(DeviceEvent event);

    /**
     * Called after a device's settings have been changed.
     */
    void deviceSettingsChanged(DeviceSettingsChangeEvent event);

    /**
     * Called after a device's state has been changed.
     */
    void deviceStateChanged(DeviceStateChangeEvent event);

    /**
     * Called after a device's registry has been changed,
     * or read from the device.
     */
    void deviceRegistryChanged(DeviceRegistryChangeEvent event);
}
