/*
 * Keeps per-device objects in step with the device manager. When a device ID is added, it looks up
 * the device's type and creates a physical device adapter and then a soft device, both at version
 * "1.0". When an ID is removed, it deletes the adapter and then the soft device. Provisioning
 * exceptions are logged at minor severity rather than passed to the caller.
 */
package com.pelviza.dms.operation;

import com.pelviza.dms.DeviceAlreadyProvisionedException;
import com.pelviza.dms.DeviceNotProvisionedException;
import com.pelviza.dms.PhysicalDeviceAdapterManager;
import com.pelviza.dms.SoftDeviceManager;

import net.syralia.dp.api.srvint.DeviceManagerListener;
import net.syralia.dp.apisrvint.DeviceManagerImpl;
import net.syralia.protocol.common.DeviceID;
import net.syralia.util.log.Log;

/**
 * Listens for devices being added/removed. Creates physical devices and soft
 * devices on add and deletes them on remove.
 *
 */
public class DeviceUpdateListener implements DeviceManagerListener
{
    /**
     * @see net.syralia.dp.api.srvint.DeviceManagerListener#addDevice(java.lang.String)
     */
    public void addDevice(String deviceID)
    {
        
        PhysicalDeviceAdapterManager padm = 
            PhysicalDeviceAdapterManager.getInstance();
        SoftDeviceManager sdm = SoftDeviceManager.getInstance();
        // The string ID is wrapped in a DeviceID for the type lookup, while the managers below
        // take the plain string.
        String type = getDM().getType(new DeviceID(deviceID));
        try
        {
            // Both creations share one try, so if the adapter already exists the soft device is
            // not created.
            padm.createPhysicalDeviceAdapter(deviceID, type, "1.0");
            sdm.createSoftDevice(deviceID, type, "1.0");
        } catch(DeviceAlreadyProvisionedException e)
        {
            Log.log(this,"Exception adding device ID " + deviceID + ": " + 
                    e.toString(), Log.SEV_MINOR, Log.KYW_INITIALIZATION);
        }        
    }    
    
    /**
     * @see net.syralia.dp.api.srvint.DeviceManagerListener#deleteDevice(java.lang.String)
     */
    public void deleteDevice(String deviceID)
    {
        PhysicalDeviceAdapterManager padm = 
            PhysicalDeviceAdapterManager.getInstance();
        SoftDeviceManager sdm = SoftDeviceManager.getInstance();
        try
        {
            // If the adapter is not provisioned, the exception skips the soft device deletion
            // below.
            padm.deletePhysicalDeviceAdapter(deviceID);
            sdm.deleteSoftDevice(deviceID);
        } catch(DeviceNotProvisionedException e)
        {
            Log.log(this,"Exception deleting device ID " + deviceID + ": " +
                    e.toString(), Log.SEV_MINOR, Log.KYW_INITIALIZATION);
        } 
    }   

    
    /**
     * Returns the device manager
     */
    private DeviceManagerImpl getDM()
    {
      // Uses the DeviceManagerImpl singleton directly, not the ServerInfo lookup used in Startup.
      return DeviceManagerImpl.getInstance();
    }    
}
