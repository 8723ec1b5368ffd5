/*
 * Callbacks a device change observer implements, one method per kind of change event.
 */
package com.pelviza.config.core;

public interface DeviceChangeListener {
    void deviceChanged(DeviceChangeEvent event);
    void deviceSettingsChanged(DeviceSettingsChangeEvent event);
    void deviceStateChanged(DeviceStateChangeEvent event);
    void deviceRegistryChanged(DeviceRegistryChangeEvent event);
}
