/*
 * Holds the program's connection and its five managers, and publishes the most recently
 * constructed instance through a static field read by getConnectware(). Each constructor creates
 * the managers first, then registers itself, then opens a SOAP connection with the given
 * credentials or adopts the connection it was given.
 */
package com.pelviza.config.core;

import com.pelviza.config.util.SystemLog;

public class Connectware {
    private RciConnection connection;

    private DeviceManager deviceManager;
    private DeviceTypeManager deviceTypeManager;
    private GroupManager groupManager;
    private ReportManager reportManager;
    private TaskManager taskManager;
 
    /**
     * Overwritten by every constructor, so the last Connectware built wins; it stays null until
     * one is constructed.
     */
    private static Connectware connectware;
    
    public Connectware() {
        initialize();
        connectware = this;
        // Null credentials are passed unchanged to RciSoapConnection.
        startConnection(null, null);
    }

    public Connectware(String username, String password) {
        initialize();
        connectware = this;
        startConnection(username, password);
    }
    
    /**
     * Uses the given connection, e.g. one bound to a single device.
     */
    public Connectware(RciConnection connection) {
        initialize();
        connectware = this;
        // Must come after initialize(), which resets connection to null.
        this.connection = connection;
    }

    static public Connectware getConnectware() { return connectware; }

    public RciConnection getConnection() { return connection;}

    public DeviceManager getDeviceManager() { return deviceManager;}

    public DeviceTypeManager getDeviceTypeManager() { return deviceTypeManager;}

    public GroupManager getGroupManager() { return groupManager;}
    
    public ReportManager getReportManager() { return reportManager;}
    
    public TaskManager getTaskManager() { return taskManager;}
    
    protected void startConnection(String username, String password) {
        try {
            connection = new RciSoapConnection(username, password);
        } catch (Exception e) {
            SystemLog.debug("Error: Can not initialize Connectware: " + e.getMessage(), e); 
        } 
    }

    /**
     * Creates the managers. If a manager
     * constructor throws, the managers after it also stay null.
     */
    protected void initialize() {
        try {
            connection = null;
            
            deviceManager = new DeviceManager();
            deviceTypeManager = new DeviceTypeManager();
            groupManager = new GroupManager();
            reportManager = new ReportManager();
            taskManager = new TaskManager();
        } catch (Exception e) {
            SystemLog.debug("Error: Can not initialize Connectware: " + e.getMessage(), e); 
        }
    }
}
