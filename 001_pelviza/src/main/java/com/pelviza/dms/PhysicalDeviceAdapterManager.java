/*
 * Tracks the device adapters that are currently active, keyed by device ID, in one lazily created
 * instance. Provisioning only persists a new adapter through the factory. An adapter enters the
 * active cache when its device connects and leaves it on disconnect or deletion, while the
 * persisted record survives a disconnect. Lookups return only cached adapters that pass validate.
 */
package com.pelviza.dms;

import com.pelviza.config.util.SystemLog;

import java.util.HashMap;

public class PhysicalDeviceAdapterManager {
	
	private static PhysicalDeviceAdapterManager instance;
	private HashMap activePdaCache;
	
	private PhysicalDeviceAdapterManager() {
		activePdaCache = new HashMap();		
	}
	
	public static PhysicalDeviceAdapterManager getInstance() {
		if (instance == null) instance = new PhysicalDeviceAdapterManager();
		return instance;
	}
 
	public void createPhysicalDeviceAdapter(String deviceId, String deviceType, String deviceVersion) throws DeviceAlreadyProvisionedException {
		PhysicalDeviceAdapterFactory.create(deviceId, deviceType, deviceVersion);
	}

	public void deletePhysicalDeviceAdapter(String deviceId) throws DeviceNotProvisionedException {
		// The cached adapter is deactivated and dropped first so it is no longer handed out. The
		// factory then removes the persisted record and throws if none exists.
		PhysicalDeviceAdapter pda = (PhysicalDeviceAdapter)activePdaCache.get(deviceId);
		if (pda != null) {
			pda.deactivate();
			activePdaCache.remove(deviceId);		
		}
		PhysicalDeviceAdapterFactory.delete(deviceId);
	}
	
	public PhysicalDeviceAdapter getPhysicalDeviceAdapter(String deviceId) throws DeviceNotConnectedException {
		PhysicalDeviceAdapter pda = (PhysicalDeviceAdapter)activePdaCache.get(deviceId);
		if (pda == null) throw new DeviceNotConnectedException(deviceId);
		try {
			pda.validate();
		} catch (DeviceNotConnectedException e) {
			throw e;
		} catch (Exception e) {
			SystemLog.log(e);
			throw new DeviceNotConnectedException(deviceId, e);
		}
		return pda;
	}
	
	public void handleDeviceConnection(String deviceId) {
		PhysicalDeviceAdapter pda = (PhysicalDeviceAdapter)activePdaCache.get(deviceId);
		if (pda != null) {
			pda.reactivate();
		}
		else {		
			try {
				// activate already reactivates the loaded adapter. A device with no persisted
				// adapter is logged and gets no pending operations.
				pda = PhysicalDeviceAdapterFactory.activate(deviceId);
				activePdaCache.put(deviceId, pda);
			} catch (DeviceNotProvisionedException e) {
				SystemLog.log("UnauthorizedDeviceConnection", e);
				return;
			}
		}
		try {
			// Pending operations run after each successful connection; any failure there is logged
			// and never reaches the caller.
			SoftDeviceManager.getInstance().getSoftDevice(deviceId).doPendingOperationsAysynchronously();
		} catch (Exception e) {
			SystemLog.log("DeviceConnectionFailure-doPendingOperations", e);
		}
	}
	
	public void handleDeviceDisconnection(String deviceId) {
		PhysicalDeviceAdapter pda = (PhysicalDeviceAdapter)activePdaCache.get(deviceId);
		if (pda != null) {
			pda.deactivate();
			activePdaCache.remove(deviceId);		
		}
	}
}
