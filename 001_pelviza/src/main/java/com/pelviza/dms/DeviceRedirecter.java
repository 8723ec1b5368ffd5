/*
 * Redirects devices to a target host through the shared DeviceInformationManager and returns how
 * many were actually redirected. Each id is checked first and only connected devices are
 * redirected, so devices that are not connected add nothing to the count.
 */
package com.pelviza.dms;

import java.util.Iterator;
import java.util.List;

import net.syralia.dp.db.DeviceInformationManager;

public class DeviceRedirecter {
    public DeviceInformationManager dim = DeviceInformationManager.getInstance();

    // ------------------------------------------------------------------------
    public int redirect(List devices, String targetHost) throws DeviceRedirecterException {
        Iterator it = devices.iterator();
        
        int redirectedDeviceCount = 0;
        while (it.hasNext()) {
            // Each element must be a String id. This cast sits outside any try, so any other
            // element type throws ClassCastException here.
            String deviceId = (String) it.next();
            // A failure on one device ends the loop with an exception; devices earlier in the list
            // stay redirected, but their count is not returned.
            redirectedDeviceCount += redirect(deviceId, targetHost);
        }
        
        return redirectedDeviceCount;
    }

    // ------------------------------------------------------------------------
    public int redirect(String deviceid, String targetHost) throws DeviceRedirecterException {
        try {
            int redirectedCount = 0;

            if (dim.isConnected(deviceid)) {
                dim.redirect(deviceid, targetHost);

                redirectedCount ++;
            }
            
            return redirectedCount;
        } catch (Exception e) {
            // Only the message of the underlying exception is kept; its type and stack trace are
            // dropped.
            throw new DeviceRedirecterException(this, e.getMessage()); 
        }
    }
    
    // ------------------------------------------------------------------------
    public static class DeviceRedirecterException extends Exception {
        private final DeviceRedirecter redirecter;
        
        public DeviceRedirecterException(DeviceRedirecter redirecter, String descr) {
            super(descr);
            
            this.redirecter = redirecter;
        }
    }
}
