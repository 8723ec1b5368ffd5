/*
 * Turns device connection events and device alarm data points into alarm actions scheduled through
 * AlarmsManager. initialize creates the shared monitor, registers this object as its listener, and
 * schedules a one-off sweep after a configurable delay. That sweep treats every managed device not
 * currently connected as disconnected. A disconnect schedules each enabled DisconnectedAlarm's
 * actions under a per-device key, and a reconnect cancels that key. deviceDataPoints attaches a
 * DeviceMonitorAlarmAction to each AlarmState point, and that action calls back fireDeviceAlarm to
 * run the matching DeviceInitiatedAlarm's actions at once.
 */
package com.pelviza.dms.alarms;

import com.pelviza.config.core.KvpNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.api.Context;
import net.syralia.dp.db.ConfigDB;
import net.syralia.dp.db.DeviceInformationManager;
import net.syralia.monitor.Monitor;
import net.syralia.monitor.MonitorListener;
import net.syralia.monitor.datapoint.DataPoint;
import net.syralia.rm.db.ManagedDeviceOffering;
import net.syralia.rm.db.ManagedDeviceOfferingDB;
import net.syralia.rm.db.ManagedDeviceOfferingSQLObj;
import net.syralia.util.db.DisplayListManager;
import net.syralia.util.db.Table2;
import net.syralia.util.log.Log;

/**
 * Only initialize, terminate, both deviceDisconnected overloads and deviceConnected are
 * synchronized on the single instance; fireDeviceAlarm, receivedValue and deviceDataPoints are
 * not.
 */
public class DeviceAlarmsManager implements MonitorListener {
    private static final String INIT_DELAY_PROP = "device.alarms.manager.init.delay";
    
    private static final String DEFAULT_INIT_DELAY = "3600";
    
    /**
     * Appended to a device ID to form the task key for its pending disconnect actions, so a
     * reconnect can cancel them and a repeated disconnect can detect them.
     */
    private static final String DISCONNECT_ALARM_KEY_SUFFIX = "_disconnected_alarm";
    
    private static DeviceAlarmsManager self = null;
    
    /**
     * Static and null until initialize runs, so deviceConnected and deviceDataPoints depend on
     * initialize having been called first.
     */
    private static Monitor monitor = null;
    
    /**
     * Creates the single instance on first call; the constructor is private, so this is the only
     * way to obtain one.
     */
    public static DeviceAlarmsManager getInstance() {
        if (self == null)
            self = new DeviceAlarmsManager();
        
        return self;
    }
    
    public synchronized void initialize() {    
        // initialize start delay
        int delay = Integer.parseInt(System.getProperty(INIT_DELAY_PROP, DEFAULT_INIT_DELAY));
        
        // The delay is parsed above this try, so a non-numeric property value throws out of
        // initialize instead of being logged here.
        try {
            monitor = new Monitor("DeviceManagementServices");
            monitor.setListener(this);
            
            ArrayList data = new ArrayList();
            // Wrapping the sweep as an AlarmAction lets the same scheduler that runs alarm actions
            // start it after the delay, which defaults to 3600.
            data.add(new AlarmAction() {
                public void execute() {
                    startTrackingDisconnectedDevices();
                }
            });
            
            // start tracking disconnected devices once the start delay has elapsed
            AlarmsManager.getInstance().schedule(
                    "DeviceAlarmsManager.initialize",
                    data,
                    delay
                    );
        }
        catch (Exception ex) {
            Log.log(this, ex, Log.SEV_INFO, 66);
        }
    }
    
    /**
     * Shutdown is delegated to the shared AlarmsManager; the static monitor is not touched.
     */
    public synchronized void terminate() {
        AlarmsManager.getInstance().terminate();
    }
    
    /**
     * The string form of the context identifier is the device ID, the same form that
     * deviceConnected and deviceDataPoints use.
     */
    public synchronized void deviceDisconnected(Context ctx) {
        String deviceID = ctx.getIdentifier().toString();
        deviceDisconnected(deviceID);
    }
    
    public synchronized void deviceDisconnected(String deviceID) {
        AlarmsManager alarmsMgr = AlarmsManager.getInstance();
        
        // A pending task under this key means a disconnect timer is already running; returning
        // early keeps repeated disconnect events from stacking or restarting it.
        if (alarmsMgr.hasScheduledTasks(deviceID + DISCONNECT_ALARM_KEY_SUFFIX))
            return;
        
        try {
            KvpNode alarmsCfg = AlarmHelper.queryAlarmSettings(deviceID);
            
            // A device with no alarm settings gets no disconnect handling.
            if (alarmsCfg == null)
                return;
            
            Collection alarms = AlarmHelper.getAlarms(deviceID, alarmsCfg, true);
            Iterator alarmsIter = alarms.iterator();
            
            while(alarmsIter.hasNext()) {
                Object obj = alarmsIter.next();
                
                if (obj instanceof DisconnectedAlarm) {
                    DisconnectedAlarm alarm = (DisconnectedAlarm)obj;
                    
                    if (!alarm.isEnabled())
                        continue;
                        
                    if (alarm.getActions() != null) {
                        // Every enabled DisconnectedAlarm schedules under the same key, so a
                        // single cancel on reconnect removes them all; the minutes are multiplied
                        // by 60, so 15 gives a delay of 900, the same unit as the initialize
                        // delay.
                        alarmsMgr.schedule(
                                deviceID + DISCONNECT_ALARM_KEY_SUFFIX, 
                                alarm.getActions(), 
                                alarm.getTimeout() * 60 //timeout is in mins
                                );
                    }
                }
            }
        }
        catch (Exception ex) {
            // Tasks scheduled before a failure stay scheduled; the exception is only logged.
            Log.log(this, ex);
        }
    }
    
    /**
     * The monitor must already be set by initialize; the disconnect key is cancelled after the
     * update request.
     */
    public synchronized void deviceConnected(Context ctx) {
        String deviceID = ctx.getIdentifier().toString();
        
        // send a monitor update request for the device
        monitor.execute(ctx);
        
        // cancel any scheduled disconnects for the device
        AlarmsManager.getInstance().cancel(deviceID + DISCONNECT_ALARM_KEY_SUFFIX);
    }
    
    /**
     * Runs at once, under the plain device ID as task key (separate from the disconnect key), the
     * actions of each enabled DeviceInitiatedAlarm whose index matches; DeviceMonitorAlarmAction
     * reaches this for a non-zero AlarmState value.
     */
    public void fireDeviceAlarm(String deviceID, int alarmIndex) {
        try {
            KvpNode alarmsCfg = AlarmHelper.queryAlarmSettings(deviceID);
            
            if (alarmsCfg == null)
                return;
            
            AlarmsManager alarmsMgr = AlarmsManager.getInstance();
            
            Collection alarms = AlarmHelper.getAlarms(deviceID, alarmsCfg, true);
            Iterator alarmsIter = alarms.iterator();
            
            while(alarmsIter.hasNext()) {
                Object obj = alarmsIter.next();
                
                if (obj instanceof DeviceInitiatedAlarm) {
                    DeviceInitiatedAlarm alarm = (DeviceInitiatedAlarm)obj;
                    
                    // For example, index 3 taken from point "AlarmState3" matches only alarms
                    // configured with index 3.
                    if (alarm.getAlarmIndex() != alarmIndex)
                        continue;
                    
                    if (alarm.getActions() == null)
                        continue;
                    
                    if (alarm.isEnabled()) {
                        alarmsMgr.schedule(
                                deviceID, //use device ID for the task ID
                                alarm.getActions(), 
                                0 //fire now
                                );
                    }
                }
            }
        }
        catch (Exception ex) {
            // Failures are logged at info level with the device and index and are not rethrown.
            Log.log(
                    this,
                    "Exception processing device alarm #" + alarmIndex + " for "
                    + deviceID + ": " + ex.toString(),
                    Log.SEV_INFO,
                    66
                    );
        }
    }
    
    /**
     * Value updates are ignored here; alarm handling goes through the per-point actions.
     */
    public boolean receivedValue(Context ctx, DataPoint dpOld, Object opNew) {
        // we don't care
        return true;
    }
    
    public void deviceDataPoints(Context ctx, List data) {
        String deviceID = ctx.getIdentifier().toString();
        
        try {
            Iterator pointsIter = data.iterator();
            
            while(pointsIter.hasNext()) {
                DataPoint point = (DataPoint)pointsIter.next();
                
                // only listen to AlarmState# data points
                if (point.getName().startsWith("AlarmState")) {
                    // The action is keyed by point name, and DeviceMonitorAlarmAction later parses
                    // the suffix, so "AlarmState2" becomes index 2.
                    monitor.addAction(
                            point.getName(),
                            new DeviceMonitorAlarmAction(deviceID),
                            0
                            );
                }
            }
        }
        catch (Exception ex) {
            Log.log(this, ex, Log.SEV_INFO, 66);
        }
    }
    
    private DeviceAlarmsManager() { }
    
    /**
     * Reads every managed device offering with paging off and passes each device not currently
     * connected to deviceDisconnected, so its timer starts at sweep time; each of those calls
     * takes the instance lock separately.
     */
    private void startTrackingDisconnectedDevices() {
        DeviceInformationManager diMgr = DeviceInformationManager.getInstance();
        
        // list all managed devices from the database
        ConfigDB cdb = new ConfigDB();
        Table2 table = new Table2(cdb, new ManagedDeviceOfferingDB());           
        ManagedDeviceOfferingSQLObj managedDevice = new ManagedDeviceOfferingSQLObj();
        
        DisplayListManager dlm = new DisplayListManager(table, managedDevice);
        
        // set paging off
        dlm.setPageSize(-1);
        
        // get all items from the database
        dlm.getItems();
        
        // now iterate over all devices 
        Iterator devicesIter = dlm.getItemsArray().iterator();
        
        while (devicesIter.hasNext()) {
            ManagedDeviceOffering device = (ManagedDeviceOffering)devicesIter.next();
            
            String deviceID = device.getDeviceID();
            
            // Devices that already have a pending disconnect task are skipped by the key check
            // inside deviceDisconnected.
            if (!diMgr.isConnected(deviceID))
                deviceDisconnected(deviceID);
        }
    }
}
