/*
 * Disconnects devices through the shared DeviceInformationManager and returns how many were
 * actually disconnected. Each id is checked first and only connected devices are disconnected, so
 * devices that are not connected add nothing to the count.
 */
package com.pelviza.dms;

import java.util.Iterator;
import java.util.List;

import net.syralia.dp.db.DeviceInformationManager;

public class DeviceDisconnecter {
    public DeviceInformationManager dim = DeviceInformationManager.getInstance();

    // ------------------------------------------------------------------------
    public int disconnect(List devices) throws DeviceDisconnecterException {
        Iterator it = devices.iterator();
        
        int disconnectedDeviceCount = 0;
        while (it.hasNext()) {
            // Each element must be a String id. This cast sits outside any try, so any other
            // element type throws ClassCastException here.
            String deviceId = (String) it.next();
            // A failure on one device ends the loop with an exception; devices earlier in the list
            // stay disconnected, but their count is not returned.
            disconnectedDeviceCount += disconnect(deviceId);
        }
        
        return disconnectedDeviceCount;
    }

    // ------------------------------------------------------------------------
    public int disconnect(String deviceid) throws DeviceDisconnecterException {
        try {
            int disconnectedCount = 0;

            if (dim.isConnected(deviceid)) {
                dim.disconnect(deviceid);

                disconnectedCount ++;
            }
            
            return disconnectedCount;
        } catch (Exception e) {
            // Only the message of the underlying exception is kept; its type and stack trace are
            // dropped.
            throw new DeviceDisconnecterException(this, e.getMessage()); 
        }
    }
    
    // ------------------------------------------------------------------------
    public static class DeviceDisconnecterException extends Exception {
        private final DeviceDisconnecter disconnecter;
        
        public DeviceDisconnecterException(DeviceDisconnecter disconnecter, String descr) {
            super(descr);
            
            this.disconnecter = disconnecter;
        }
    }
}
