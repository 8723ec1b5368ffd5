package com.pelviza.dms.operation;

import java.io.Serializable;

/**
 * The host name and address registered with dynamic DNS when a device connected, kept in its
 * session so the same pair can be removed when the connection is lost.
 */
public class SessionInfo implements Serializable
{
    /**
     * Both stay null until set; any field added must be serializable too, since the class is.
     */
    private String hostName;
    private String ipAddress;

    public String getHostName()
    {
        return hostName;
    }

    public void setHostName(String hostName)
    {
        this.hostName = hostName;
    }

    public String getIpAddress()
    {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress)
    {
        this.ipAddress = ipAddress;
    }
}
