/*
 * Static entry points for provisioning, deleting and activating device adapters. Each call passes
 * straight to RciDevicePhysicalDeviceAdapter, so every adapter made here is of that type and its
 * exceptions pass through unchanged.
 */
package com.pelviza.dms;

public class PhysicalDeviceAdapterFactory {
	
	public static PhysicalDeviceAdapter create(String deviceId, String deviceType, String deviceVersion) throws DeviceAlreadyProvisionedException {
		
		return RciDevicePhysicalDeviceAdapter.create(deviceId, deviceType, deviceVersion);
	}
	
	public static void delete(String deviceId) throws DeviceNotProvisionedException {
	
		RciDevicePhysicalDeviceAdapter.delete(deviceId);
		
	}
	
	public static PhysicalDeviceAdapter activate(String deviceId) throws DeviceNotProvisionedException {
	
		return RciDevicePhysicalDeviceAdapter.activate(deviceId);
		
	}
}
