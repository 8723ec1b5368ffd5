package com.pelviza.config.core;

import com.pelviza.config.util.SystemLog;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Support class to collect listeners and fire device change event notifications.
 */
public class DeviceChangeSupport
{
    private Device device;
    private HashSet listeners;

    /**
     * Constructor - create a DeviceChangeSupport object for a specific device.
     */
    public DeviceChangeSupport(Device device) {
        this.device = device;
        this.listeners = new HashSet();
    }

    /**
     * Add a device change listener.
     */
    public synchronized void addListener(DeviceChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Remove a device change listener.
     */
    public synchronized void removeListener(DeviceChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Fire a device change event notification.
     */
    public synchronized void fireDeviceChange(DeviceChangeEvent event) {
        // The lock is held for the whole dispatch, so a listener that adds or removes a listener
        // from another thread blocks until every callback returns.
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            DeviceChangeListener listener = (DeviceChangeListener)iterator.next();
            // Each listener gets its own try, so a runtime failure in one is logged and the
            // remaining listeners are still notified; checked exceptions are not caught.
            try {
                listener.deviceChanged(event);
                // deviceChanged always runs first, then at most one specific callback, chosen by
                // the first matching flag in settings, state, registry order.
                if (event.isSettingsChange())
                    listener.deviceSettingsChanged((DeviceSettingsChangeEvent)event);
                else if (event.isStateChange())
                    listener.deviceStateChanged((DeviceStateChangeEvent)event);
                else if (event.isRegistryChange())
                    listener.deviceRegistryChanged((DeviceRegistryChangeEvent)event);
            }
            catch (RuntimeException exception) {
                SystemLog.log(exception);
            }
        }
    }
}
