/*
 * Holds what incoming discovery frames report: a destination URL and a device type string, each
 * null until set.
 */
package net.syralia.edp.server;

import java.net.URL;

public class DiscoveryInformation {
    private URL destination;
    private String deviceType;

    public DiscoveryInformation() {
        deviceType = null;
    }

    public void setDestination(URL dest) {
        this.destination = dest;
    }

    public URL getDestination() {
        return destination;
    }

    public void setDeviceType(String dType) {
        this.deviceType = dType;
    }

    public String getDeviceType() {
        return deviceType;
    }
}
