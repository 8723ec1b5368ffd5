/*
 * Gives every DeviceChangeListener callback an empty body, so subclasses override only the events
 * they handle.
 */
package com.pelviza.config.core;

abstract public class DeviceChangeListenerImpl  implements DeviceChangeListener {
    public void deviceChanged(DeviceChangeEvent event) {}

    public void deviceSettingsChanged(DeviceSettingsChangeEvent event) {}

    public void deviceStateChanged(DeviceStateChangeEvent event) {}

    public void deviceRegistryChanged(DeviceRegistryChangeEvent event) {}
}
