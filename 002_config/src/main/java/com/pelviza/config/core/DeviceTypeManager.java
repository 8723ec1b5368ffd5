/*
 * Keeps an in-memory list of device types and tells registered listeners when types are added or
 * removed. refreshDeviceTypeList fetches the types over the Connectware connection and merges them
 * into the list by case-insensitive name. Existing entries are updated in place and new ones are
 * appended. The add and remove methods wrap a single type in a one-element list, so each call
 * fires exactly one event. Listener registration and event dispatch are synchronized on the
 * manager.
 */
package com.pelviza.config.core;

import com.pelviza.config.util.SystemLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class DeviceTypeManager {

	/**
	 * Lookups compare names case-insensitively and return the first match; adds perform no
	 * duplicate check.
	 */
	private ArrayList deviceTypeList;
	/**
	 * Holds DeviceTypeListener objects; being a HashSet, a listener registered twice is notified
	 * once.
	 */
	private transient HashSet deviceTypeListeners;


	public DeviceTypeManager () {
		initialize();
	}

	public void refresh()
		throws DeviceCommandException {
		refreshDeviceTypeList();
	}

	public void refreshDeviceTypeList()
		throws DeviceCommandException {
		KvpNode rciCommand = null;
		RCIv2DeviceTypeMgr rciDevTypeCmd = null;
		ArrayList list = null;
		RciConnection connection = null;
		DeviceType _devType = null;
		DeviceType devType = null;
		try {
			rciCommand = RCIv2DeviceTypeMgrClient.makeDocGetDeviceTypes();
			rciDevTypeCmd = new RCIv2DeviceTypeMgr(rciCommand, new RCIv2DeviceTypeMgrClient());
			SystemLog.debug("DeviceTypeManager.refreshDeviceTypeList - sending refresh command");
			connection = Connectware.getConnectware().getConnection();
			connection.sendCommand(rciDevTypeCmd);
			if (rciDevTypeCmd.hasErrors()) {
				// Errors reported in the reply are raised before any parsing, so the stored list
				// is left unchanged.
				throw new DeviceCommandException(rciDevTypeCmd, null);
			}
			list = RCIv2DeviceTypeMgrClient.getDeviceTypeList(rciDevTypeCmd);
			if (list == null) {
				throw new Exception("Invalid or missing RCI reply");
			}
		}
		catch (DeviceCommandException de) {
			// Rethrown as is so the generic handler below does not wrap it a second time.
			throw de;
		}
		catch (Exception e) {
			SystemLog.debug("DeviceTypeManager.refreshDeviceTypeList - error refreshing device type settings", e);
			// Any other failure, including a null parsed reply, is wrapped with the command; on
			// every failure path the stored list is untouched.
			throw new DeviceCommandException(rciDevTypeCmd, e);
		}

		// take the received device types and try to match the settings
		// with this DeviceTypeManager's list of device types
		ArrayList newEntries = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			_devType = (DeviceType) list.get(i);
			// find this matching device type
			devType = null;
			for (int j = 0; j < deviceTypeList.size(); j++) {
				devType = (DeviceType) deviceTypeList.get(j);
				if (devType.getDeviceType().equalsIgnoreCase(_devType.getDeviceType())) {
					break;
				}
				// Reset after each mismatch so devType is non-null after the loop only when a
				// match broke out of it.
				devType = null;
			}
			// update the settings if we found one, or add it if it is new
			if (devType == null) {
				// Example: stored ["A"], received ["a", "B"]: "a" updates "A" in place and "B" is
				// appended, giving ["A", "B"].
				deviceTypeList.add(_devType);
			}
			else {
				devType.update(_devType);
			}
		}
		// The event carries the whole received list, including types that were updated rather than
		// added.
		fireDeviceTypeAdded(new DeviceTypeEvent(list));
	}

	/**
	 * Returns a reference to this DeviceTypeManager's current DeviceType
	 * list.
	 */
	public ArrayList getDeviceTypeList() {
		// Changes a caller makes to the returned list alter this manager's list directly and fire
		// no events.
		return this.deviceTypeList;
	}

	public void addDeviceType(DeviceType deviceType) {
		ArrayList list = new ArrayList();
		list.add(deviceType);
		addDeviceType(list);
	}

	public void addDeviceType(ArrayList deviceTypeList) {
		for (int i = 0; i < deviceTypeList.size(); i ++) {
			DeviceType deviceType = (DeviceType) deviceTypeList.get(i);
			this.deviceTypeList.add(deviceType);
		}
		fireDeviceTypeAdded(new DeviceTypeEvent(deviceTypeList));
	}

	public DeviceType getDeviceType(String deviceType) {
		DeviceType deviceTypeObject = null;
		if (deviceType == null) {
			// A null name never matches; otherwise the first case-insensitive match wins.
			return null;
		}
		for (int i = 0; i < deviceTypeList.size(); i ++) {
			deviceTypeObject = (DeviceType) deviceTypeList.get(i);
			if (deviceTypeObject.getDeviceType().equalsIgnoreCase(deviceType)) {
				return deviceTypeObject;
			}
		}
		return null;
	}

	public void removeDeviceType(DeviceType deviceType) {
		ArrayList list = new ArrayList();
		list.add(deviceType);
		removeDeviceType(list);
	}

	public void removeDeviceType(ArrayList deviceTypeList) {
		for (int i = 0; i < deviceTypeList.size(); i ++) {
			// ArrayList.remove(Object) drops only the first element equal to each given type.
			this.deviceTypeList.remove(deviceTypeList.get(i));
		}
		fireDeviceTypeRemoved(new DeviceTypeEvent(deviceTypeList));
	}

	public synchronized void addListener(DeviceTypeListener dtl) {
		deviceTypeListeners.add(dtl);
	}

	public synchronized void removeListener(DeviceTypeListener dtl) {
		deviceTypeListeners.remove(dtl);
	}

	public synchronized void fireDeviceTypeAdded(DeviceTypeEvent dte) {
		Iterator iter = deviceTypeListeners.iterator();
		while (iter.hasNext()) {
			((DeviceTypeListener) iter.next()).deviceTypeAdded(dte);
		}
	}

	public synchronized void fireDeviceTypeRemoved(DeviceTypeEvent dte) {
		Iterator iter = deviceTypeListeners.iterator();
		while (iter.hasNext()) {
			((DeviceTypeListener) iter.next()).deviceTypeRemoved(dte);
		}
	}

	public synchronized void fireDeviceTypeChanged(DeviceTypeEvent dte) {
		Iterator iter = deviceTypeListeners.iterator();
		while (iter.hasNext()) {
			((DeviceTypeListener) iter.next()).deviceTypeChanged(dte);
		}
	}

	protected void initialize() {
		deviceTypeList = new ArrayList();
		deviceTypeListeners = new HashSet();
	}
}
