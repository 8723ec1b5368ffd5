/*
 * Base for device change events, tagging each event with one of four kind codes. Each of the three
 * predicates tests one code, so an event created with UNKNOWN_CHANGE answers false to all of them.
 */
package com.pelviza.config.core;

import java.io.Serializable;

abstract public class DeviceChangeEvent  extends DeviceEvent implements Serializable{
    public static final int UNKNOWN_CHANGE  = 0;
    public static final int SETTINGS_CHANGE = 1;
    public static final int STATE_CHANGE    = 2;
    public static final int REGISTRY_CHANGE = 3;

    private int event_type = UNKNOWN_CHANGE;

    protected DeviceChangeEvent(Device device, int event_type) { 
        super(device);
        this.event_type = event_type; 
    }
    
    public boolean isSettingsChange() { return event_type == SETTINGS_CHANGE; }  
    public boolean isStateChange()    { return event_type == STATE_CHANGE; }
    public boolean isRegistryChange() { return event_type == REGISTRY_CHANGE; }
}
