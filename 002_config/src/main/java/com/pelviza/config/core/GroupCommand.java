/*
 * Base for group-targeted commands: it holds the target group and reports device changes for each
 * device in that group's list through the DeviceManager. The query operations are not supported
 * here, and each throws a DeviceCommandException with a null command. The three fire methods share
 * one pattern: they return silently when no DeviceManager exists or when the group's device list
 * is null.
 */
package com.pelviza.config.core;

public class GroupCommand
	extends ActionCommandImpl
{
    private Group group;

	public GroupCommand() {
		// Clears the target; a subclass such as Group then sets itself as the target in its own
		// constructor.
		initialize();
	}

	public Group getGroup() { return this.group; }

	public void setGroup(Group group) {
		this.group = group;
	}

	public KvpNode queryConnection()
		throws DeviceCommandException  {
		throw new DeviceCommandException(null, new Exception("Unsupported RCI command"));
	}

	public KvpNode queryConnectionReport()
		throws DeviceCommandException {
		throw new DeviceCommandException(null, new Exception("Unsupported RCI command"));
	}

	public KvpNode querySessions()
		throws DeviceCommandException {
		throw new DeviceCommandException(null, new Exception("Unsupported RCI command"));
	}

	public KvpNode querySessionInfo(DeviceSession sessionObject)
		throws DeviceCommandException {
		throw new DeviceCommandException(null, new Exception("Unsupported RCI command"));
	}

	public KvpNode querySessionLogs(DeviceSession sessionObject)
		throws DeviceCommandException {
		throw new DeviceCommandException(null, new Exception("Unsupported RCI command"));
	}

	protected Object getTarget() { return getGroup(); }

	/**
	 * A device's settings have changed for all devices in this group's device list.
	 */
	protected void fireDeviceSettingsChanged() {
		DeviceManager deviceManager = Connectware.getConnectware().getDeviceManager();
		if (deviceManager == null) {
			return;
		}
		// The target group must be set before any fire method is called, or this dereference
		// fails.
		DeviceList deviceList = getGroup().getDeviceList();
		Device deviceRef = null;
		for (int i = 0; deviceList != null && i < deviceList.size(); i++) {
			deviceRef = deviceList.get(i);
			// One event is fired per device, so listeners receive as many calls as the list has
			// devices.
			deviceManager.fireDeviceChanged(new DeviceSettingsChangeEvent(deviceRef));
		}
	}

	/**
	 * A device's state has changed for all devices in this group's device list.
	 */
	protected void fireDeviceStateChanged() {
		DeviceManager deviceManager = Connectware.getConnectware().getDeviceManager();
		if (deviceManager == null) {
			return;
		}
		DeviceList deviceList = getGroup().getDeviceList();
		Device deviceRef = null;
		for (int i = 0; deviceList != null && i < deviceList.size(); i++) {
			deviceRef = deviceList.get(i);
			deviceManager.fireDeviceChanged(new DeviceStateChangeEvent(deviceRef));
		}
	}

	/**
	 * A device's registry has changed for all devices in this group's device list.
	 */
	protected void fireDeviceRegistryChanged() {
		DeviceManager deviceManager = Connectware.getConnectware().getDeviceManager();
		if (deviceManager == null) {
			return;
		}
		DeviceList deviceList = getGroup().getDeviceList();
		Device deviceRef = null;
		for (int i = 0; deviceList != null && i < deviceList.size(); i++) {
			deviceRef = deviceList.get(i);
			deviceManager.fireDeviceChanged(new DeviceRegistryChangeEvent(deviceRef));
		}
	}

	protected void initialize() {
		this.group = null;
	}

}
