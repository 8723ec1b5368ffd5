package com.pelviza.config.core;

import com.pelviza.config.util.SystemLog;

import java.util.HashSet;
import java.util.Iterator;

/**
 * DeviceManager class. 
 *
 * Maintains a list of devices and performs actions having to do with
 *  devices or the device list as a whole.
 *
 */
public final class DeviceManager
{
	//----------------------------------------------------------------------
	// Private Variables
	//----------------------------------------------------------------------

	private DeviceList deviceList;
	/**
	 * Holds DeviceListener objects and is read by the fire methods. Being a set, adding the same
	 * listener twice still delivers each event to it only once.
	 */
	private transient HashSet deviceListeners;

	
	
	//----------------------------------------------------------------------
	// Constructors
	//----------------------------------------------------------------------
	
	/**
	 * Constructor.
	 * 
	 */
	public DeviceManager()
	{
		// Both collections are created here, so the list and listener set are never null after
		// construction.
		initialize();
	}
	
	
	
	//----------------------------------------------------------------------
	// Public API routines
	//----------------------------------------------------------------------

	/**
	 * Refreshes the device list, retrieving all device properties.
	 *
	 */
	public void refresh() throws DeviceCommandException { 
		// A plain refresh asks the server for every device together with all its properties.
		refresh(true);
	}

	/**
	 * Refreshes the device list.
	 *
	 *
	 * @param all_properties     whether to retrieve all device properties or
	 *                           only the list of devices
	 *
	 */
	public void refresh(boolean all_properties) throws DeviceCommandException
	{
		// A null list means every known device is refreshed, and the local list is then replaced
		// as a whole.
		refreshDeviceList(null, all_properties);
	}

	/**
	 * Wraps the single device in a one-element list so that it follows the same path as a list
	 * refresh.
	 */
	public void refreshDevice(Device my_device) throws DeviceCommandException
	{
		DeviceList dev_list = new DeviceList();
		dev_list.add(my_device);
		refreshDevice(dev_list);
	}
	
	/**
	 * A non-null list is always refreshed with all properties, and the local list is updated in
	 * place rather than replaced.
	 */
	public void refreshDevice(DeviceList my_devices) throws DeviceCommandException
	{
		//This updates the devices
		refreshDeviceList(my_devices, true);
	}

	/**
	 * Sends a Device Manager command to refresh the local device list.
	 *
	 * @param my_device_list     the devices to refresh, or null for all devices
	 * @param all_properties     whether to retrieve all device properties
	 *
	 */
	private void refreshDeviceList(DeviceList my_device_list, boolean all_properties) throws DeviceCommandException
	{
		// Declared outside the try so the catch blocks can pass the request, or null if it was
		// never built, to DeviceCommandException.
		RCIv2DeviceMgr dev_mgr_req = null;
		DeviceList rcvd_device_list = null;
		try
		{
			KvpNode doc = null;
			//If the device list is null then refresh the whole list of known devices
			if(my_device_list == null)
			{
				if(all_properties)
				{
					doc = RCIv2DeviceMgrClient.makeDocGetAllDevicesAndProperties();
				}
				else
				{
					//Retrieve only the list (and names) of all active devices
					doc = RCIv2DeviceMgrClient.makeDocGetDevices();
				}
			}
			//Update the properties of those devices on the device list specified
			else
			{
				//Retrieve most relevant properties of the device list specified
				doc = RCIv2DeviceMgrClient.makeDocGetProperties(my_device_list);
			}
			// All three request documents go through the same send path. Only the document decides
			// what the server returns.
			dev_mgr_req = new RCIv2DeviceMgr(doc, new RCIv2DeviceMgrClient());
			SystemLog.debug("DeviceManager.refreshDeviceList - sending refresh command");
			Connectware.getConnectware().getConnection().sendCommand(dev_mgr_req);
			// Server-side errors are reported as a DeviceCommandException that carries the
			// request, with no cause attached.
			if(dev_mgr_req.hasErrors() == true)
			{
				throw new DeviceCommandException(dev_mgr_req, null);
			}
			// If the reply cannot be read it comes back as null, and that is turned into an
			// exception below. The merge loop depends on this list being non-null.
			rcvd_device_list = RCIv2DeviceMgrClient.getDeviceList(dev_mgr_req, all_properties);
			if(rcvd_device_list == null)
			{
				throw new Exception("Invalid or missing RCI reply");
			}
		}
		catch(DeviceCommandException ex)
		{
			// Passed through unchanged so that the outer catch does not wrap it a second time.
			throw ex;
		}
		catch(Exception ex)
		{
			SystemLog.debug("DeviceManager.refreshDeviceList - error refreshing device settings", ex);
			// Any other failure is logged and wrapped, which keeps DeviceCommandException as the
			// only checked exception callers see.
			throw new DeviceCommandException(dev_mgr_req, ex);
		}
		//Finish by processing the received device list
		{
			// For a full refresh, devices the server did not return are left out of this list and
			// so disappear locally. Existing Device objects are reused, so references held
			// elsewhere stay valid.
			DeviceList new_device_list = new DeviceList();
			for(int i=0; i<rcvd_device_list.size(); i++)
			{ 
				Device recv_device = rcvd_device_list.get(i);
				// Devices are matched by device ID, not by object identity.
				Device old_device = this.deviceList.find(recv_device.getDeviceID());
				if(old_device == null)
				{
					//Just add this new device from here
					if(my_device_list == null)
					{
						new_device_list.add(recv_device);
					}
					else
					{
						this.deviceList.add(recv_device);
					}
				}
				else
				{
					//Copy the updated properties from the received device
					if(recv_device.isComplete())
					{
						// An incomplete reply entry does not overwrite the stored properties, but
						// the device is still kept.
						old_device.update(recv_device);
					}
					if(my_device_list == null)
					{
						//Add this updated device... latter we will swap the list with 'new_device_list'
						new_device_list.add(old_device);
					}
				}
			}
			if(my_device_list == null)
			{
				// The swap happens only after the whole loop has finished, so the list is never
				// replaced half-built.
				this.deviceList = new_device_list;
			}
			if(my_device_list == null)
			{
				// The full-refresh event is built from the null list argument. For a targeted
				// refresh, the event carries the requested devices rather than the received ones.
				this.fireDeviceAdded(new DeviceEvent(my_device_list));
			}
			else
			{
				this.fireDeviceChanged(new DeviceEvent(my_device_list));
			}
		}
	}

	
	
	/**
	 * Returns the device list.
	 *
	 * @return    			the device list
	 *
	 */
	public DeviceList getDeviceList()
	{	
		// Returns the live list, not a copy. After a full refresh a different list object is
		// returned.
		return deviceList;
	}

	


	/**
	 * Adds a new device to the cluster.
	 * @param my_device The device to add
	 */
	public void addDevice(Device my_device) throws DeviceCommandException
	{
		// Wraps the single device in a one-element list so it goes through the list-based create
		// path.
		DeviceList dev_list = new DeviceList();
		dev_list.add(my_device);
		addDevice(dev_list);
	}

	/**
	 * Adds new devices to the cluster.
	 * @param my_devices The devices to add
	 */
	public void addDevice(DeviceList my_devices) throws DeviceCommandException
	{
		RCIv2DeviceMgr dev_mgr_req = null;
		try
		{
			// The local list changes only after the server confirms. Any failure before that point
			// leaves deviceList untouched.
			KvpNode doc = RCIv2DeviceMgrClient.makeDocCreateDevices(my_devices);
			dev_mgr_req = new RCIv2DeviceMgr(doc, new RCIv2DeviceMgrClient());
			SystemLog.debug("Sending RCIv2DeviceMgr.makeDocCreateDevices to Server...");
			Connectware.getConnectware().getConnection().sendCommand(dev_mgr_req);
			if(dev_mgr_req.hasErrors() == true)
			{
				throw new DeviceCommandException(dev_mgr_req, null);
			}
			SystemLog.debug("DeviceManager.addDevice - getting RCIv2DeviceMgr results");
			// The reply must contain result/create_devices/device. If any level is missing, the
			// reply is treated as invalid.
			KvpNode result_node = dev_mgr_req.getResultData();
			if(result_node == null)
			{
				throw new Exception("Invalid or missing RCI reply");
			}
			KvpNode new_dev_node = result_node.getChild("create_devices");
			if(new_dev_node == null)
			{
				throw new Exception("Invalid or missing RCI reply");
			}
			KvpNode deviceNode;
			deviceNode = new_dev_node.getChild("device");
			if(deviceNode == null)
			{
				throw new Exception("Invalid or missing RCI reply");
			}
		}
		catch(DeviceCommandException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			SystemLog.debug("DeviceManager.addDevice - error adding devices", ex);
			throw new DeviceCommandException(dev_mgr_req, ex);
		}
		
		//Process all the device added
		for(int i=0; i<my_devices.size(); i++){
			Device dev = my_devices.get(i);
			// The caller's Device objects are stored as given, not the server's reply entries.
			deviceList.add(dev);
		}
		fireDeviceAdded(new DeviceEvent(my_devices));
	}


	/**
	 * Wraps the single device in a one-element list so it goes through the list-based modify path.
	 */
	public void saveDevice(Device my_device) throws DeviceCommandException
	{
		DeviceList dev_list = new DeviceList();
		dev_list.add(my_device);
		saveDevice(dev_list);
	}
	/**
	 * Sends the modify command for the given devices. The local list is not changed, and listeners
	 * are told only after the server confirms.
	 */
	public void saveDevice(DeviceList my_devices) throws DeviceCommandException
	{
		RCIv2DeviceMgr dev_mgr_req = null;
		try
		{
			// Any failure here or in checking the reply raises an exception before listeners are
			// notified.
			KvpNode doc = RCIv2DeviceMgrClient.makeDocModifyDevices(my_devices);
			dev_mgr_req = new RCIv2DeviceMgr(doc, new RCIv2DeviceMgrClient());
			SystemLog.debug("Sending RCIv2DeviceMgr.makeDocModifyDevices to Server...");
			Connectware.getConnectware().getConnection().sendCommand(dev_mgr_req);
			if(dev_mgr_req.hasErrors() == true)
			{
				throw new DeviceCommandException(dev_mgr_req, null);
			}
			SystemLog.debug("DeviceManager.saveDevice - getting RCIv2DeviceMgr results");
			KvpNode result_node = dev_mgr_req.getResultData();
			if(result_node == null)
			{
				throw new Exception("Invalid or missing RCI reply");
			}
			// The reply must contain result/modify_devices/device. If any level is missing, the
			// reply is treated as invalid.
			KvpNode modify_devs_node = result_node.getChild("modify_devices");
			if(modify_devs_node == null)
			{
				throw new Exception("Invalid or missing RCI reply");
			}
			KvpNode deviceNode;
			deviceNode = modify_devs_node.getChild("device");
			if(deviceNode == null)
			{
				throw new Exception("Invalid or missing RCI reply");
			}
		}
		catch(DeviceCommandException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			SystemLog.debug("DeviceManager.saveDevice - error saving device settings", ex);
			throw new DeviceCommandException(dev_mgr_req, ex);
		}
		this.fireDeviceChanged(new DeviceEvent(my_devices));
	}


	/**
	 * Removes a device from the cluster.
	 * @param my_device The device to remove
	 */
	public void removeDevice(Device my_device) throws DeviceCommandException
	{
		// Wraps the single device in a one-element list so it goes through the list-based delete
		// path.
		DeviceList dev_list = new DeviceList();
		dev_list.add(my_device);
		removeDevice(dev_list);
	}

	/**
	 * Removes devices in list from the cluster.
	 * @param my_devices The devices to remove
	 */
	public void removeDevice(DeviceList my_devices) throws DeviceCommandException
	{
		RCIv2DeviceMgr dev_mgr_req = null;
		try
		{
			// Local removal happens only after the server confirms the delete.
			KvpNode doc = RCIv2DeviceMgrClient.makeDocDeleteDevices(my_devices);
			dev_mgr_req = new RCIv2DeviceMgr(doc, new RCIv2DeviceMgrClient());
			SystemLog.debug("Sending RCIv2DeviceMgr.makeDocRemoveDevices to Server...");
			Connectware.getConnectware().getConnection().sendCommand(dev_mgr_req);
			if(dev_mgr_req.hasErrors() == true)
			{
				throw new DeviceCommandException(dev_mgr_req, null);
			}
			SystemLog.debug("DeviceManager.removeDevice - getting RCIv2DeviceMgr results");
			KvpNode result_node = dev_mgr_req.getResultData();
			if(result_node == null)
			{
				throw new Exception("Invalid or missing RCI reply");
			}
			// The reply must contain result/delete_devices/device. If any level is missing, the
			// reply is treated as invalid.
			KvpNode new_dev_node = result_node.getChild("delete_devices");
			if(new_dev_node == null)
			{
				throw new Exception("Invalid or missing RCI reply");
			}
			KvpNode deviceNode;
			deviceNode = new_dev_node.getChild("device");
			if(deviceNode == null)
			{
				throw new Exception("Invalid or missing RCI reply");
			}
		}
		catch(DeviceCommandException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			SystemLog.debug("DeviceManager.removeDevice - error removing device settings", ex);
			throw new DeviceCommandException(dev_mgr_req, ex);
		}
		
		// The group list is fetched once and then scanned for each removed device.
		GroupList group_list = Connectware.getConnectware().getGroupManager().getGroupList();
		Group group;
		StaticGroup static_group;
		//Process all the devices removed
		for(int i=0; i<my_devices.size(); i++)
		{
			Device my_device = my_devices.get(i);
			//Remove this device from the deviceList.
			deviceList.remove(my_device);
			//Remove this device from every static group as well
			for(int j=0; j<group_list.size(); j++){
				group = (Group)group_list.get(j);
				// Only static groups hold explicit device membership, so only they are cleaned up
				// here.
				if(group.isStaticGroup() == true){
					static_group = (StaticGroup)group;
					static_group.removeDevice(my_devices.get(i), true);
				}
			}
		}
		
		// Listeners are told after the device list and the groups have both been updated.
		this.fireDeviceRemoved(new DeviceEvent(my_devices));
	}






	//----------------------------------------------------------------------
	// Public listener routines
	//----------------------------------------------------------------------

	/**
	 * Adds a DeviceListener to the DeviceManager. 
	 *
	 * @param listener		the device listener to be added
	 *
	 */
	public synchronized void addListener(DeviceListener listener)
	{
		// The listener methods are synchronized on this manager, so adding or removing a listener
		// cannot happen while an event is being delivered.
		deviceListeners.add(listener);
	}


	/**
	 * Removes a DeviceListener from the DeviceManager. 
	 *
	 * @param listener		the device listener to be removed
	 *
	 */
	public synchronized void removeListener(DeviceListener listener)
	{
		deviceListeners.remove(listener);
	}


	/**
	 * Alerts all listeners that a device has been added to
	 * 	the device list.
	 *
	 * @param dev_ev			the device event
	 *
	 */
	public synchronized void fireDeviceAdded(DeviceEvent dev_ev)
	{
		// loop through all the listeners and send the appropriate event(s)
		DeviceListener listener;
		// Listeners run while the manager's lock is held. A listener that blocks will also block
		// registration and other events.
		Iterator itr = deviceListeners.iterator();
		while(itr.hasNext()){
			listener = (DeviceListener)itr.next();
			listener.deviceAdded(dev_ev);
		}
	}
	

	/** 
	 * Alerts all listeners that a device has been removed 
	 * 	from the device list.
	 *
	 * @param dev_ev		the device event
	 *
	 */
	public synchronized void fireDeviceRemoved(DeviceEvent dev_ev)
	{
		// loop through all the listeners and send the appropriate event(s)
		DeviceListener listener;
		Iterator itr = deviceListeners.iterator();
		while(itr.hasNext()){
			listener = (DeviceListener)itr.next();
			listener.deviceRemoved(dev_ev);
		}
	}


	/** 
	 * Alerts all listeners that a device has changed.
	 *
	 * @param dev_ev		the device event
	 *
	 */
	public synchronized void fireDeviceChanged(DeviceEvent dev_ev)
	{
		DeviceListener listener;
		Iterator itr = deviceListeners.iterator();
		while(itr.hasNext()){
			listener = (DeviceListener)itr.next();
			listener.deviceChanged(dev_ev);
			// Every listener first gets the generic deviceChanged call. A change event then also
			// gets at most one specific callback, checked in the order settings, state, registry.
			if(dev_ev instanceof DeviceChangeEvent){
				DeviceChangeEvent my_dev_ev = (DeviceChangeEvent)dev_ev;
				if(my_dev_ev.isSettingsChange() == true){
					listener.deviceSettingsChanged((DeviceSettingsChangeEvent)dev_ev);
				}
				else if(my_dev_ev.isStateChange() == true){
					listener.deviceStateChanged((DeviceStateChangeEvent)dev_ev);
				}
				else if(my_dev_ev.isRegistryChange() == true){
					listener.deviceRegistryChanged((DeviceRegistryChangeEvent)dev_ev);
				}
			}
		}
	}
	
	
	/**
	 * Performs all necesary initialization operations
	 * 
	 */
	protected void initialize()
	{
		deviceList = new DeviceList();
		// Transient, so this set has to be recreated here whenever the manager is initialized.
		deviceListeners = new HashSet();
	}


}
