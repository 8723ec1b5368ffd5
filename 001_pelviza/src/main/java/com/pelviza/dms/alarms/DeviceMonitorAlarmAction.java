package com.pelviza.dms.alarms;

import javax.management.Notification;

import net.syralia.monitor.action.BaseDataPointAction;
import net.syralia.monitor.filter.FilterOutput;
import net.syralia.monitor.main.MonitorConstants;
import net.syralia.util.log.Log;

public class DeviceMonitorAlarmAction extends BaseDataPointAction 
	implements MonitorConstants {
	private String deviceID = null;
	
	public DeviceMonitorAlarmAction(String deviceID) {
		super("DeviceMonitorAlarmAction");
		
		this.deviceID = deviceID;
	}

	/**
	 * Reacts to a change of an AlarmStateN data point and fires the alarms configured for index N.
	 */
	public void execute(Notification notification, Object handback) {
		FilterOutput fop = (FilterOutput)notification.getUserData();
		
		if (fop != null) {
			String dataPoint = "";
			String value = "";
			
			if (fop.getDataPointName() != null)
				dataPoint = fop.getDataPointName().toString();
			if (fop.getNewValue() != null)
				value = fop.getNewValue().toString();
			
			// if the value of the alarm state is 0 then it's not an active alarm
			// and there's no need to check info in the device's configuration
			if (value.equals("0"))
				return;
			
			try {
				// extract index of the alarm, given an alarm data point name
				int alarmIndex = Integer.parseInt(dataPoint.substring("AlarmState".length()));
				
				DeviceAlarmsManager.getInstance().fireDeviceAlarm(deviceID, alarmIndex);
			}
			catch (Exception ex) {
				Log.log(this, ex, Log.SEV_MINOR, 516);
			}
		}
	}

}
