package com.pelviza.dms;

import com.pelviza.config.core.KvpNode;
import com.pelviza.config.core.KvpNodeAttributeFilter;
import com.pelviza.config.core.RCIv1Backup;
import com.pelviza.config.core.RCIv1QuerySetting;
import com.pelviza.config.core.RCIv1QueryState;
import com.pelviza.config.core.RCIv1Reboot;
import com.pelviza.config.core.RCIv1Restore;
import com.pelviza.config.core.RCIv1SetFactoryDefault;
import com.pelviza.config.core.RCIv1SetSetting;
import com.pelviza.config.core.RCIv1SetState;
import com.pelviza.config.core.RciCommand;
import com.pelviza.config.core.RciCommandError;
import com.pelviza.config.core.RciProtocol;
import com.pelviza.config.util.SystemLog;
import com.pelviza.dms.alarms.AlarmHelper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;

import net.syralia.util.PropertiesManager;

public class SoftDeviceImpl 
	implements SoftDevice 
{
	static final long serialVersionUID = 2073397080734820116L;
	private static final int UNKNOWN_REV=0;
	private static final int REV_0001 = 1;
	private static final int CURRENT_REV=REV_0001;

	/**
	 * Marks the attribute filter shared by every instance, used to keep groups tagged soft_attr=1
	 * out of commands sent to the device.
	 */
	private static KvpNodeAttributeFilter softAttrFilter = new KvpNodeAttributeFilter("soft_attr", "1", false, true);
	
	transient String deviceType;
	transient String deviceVersion;
	transient String deviceId;

	/**
	 * The trees are transient and stored under their own keys, so they are loaded lazily and saved
	 * separately from the core object.
	 */
	transient KvpNode cachedSettingTree;
	transient boolean cachedSettingTreeIsComplete = false;
	transient KvpNode cachedStateTree;
	transient boolean cachedStateTreeIsComplete = false;
	transient PhysicalDeviceAdapter deviceAdapter;

	/**
	 * Names of the groups that hold soft attributes.
	 */
	private static final String softAttrGroups[] = {
		"mgmt_server_alarms",
		"mgmt_server_alarm_actions"
	};
	
	/**
	 * Create the Soft Device.
	 *
	 * @param deviceId the device id.
	 * @param deviceType the device type.
	 * @param deviceVersion the device version.
	 *
	 * @throws DeviceAlreadyProvisionedException
	 */
	public static SoftDevice create (String deviceId, String deviceType, String deviceVersion)
		throws DeviceAlreadyProvisionedException
	{
	
		/*
		 *  Look for an existing Soft Device.  Failure to find one is
		 *  not an error.
		 */
		SoftDevice	sd = null;

		// A lookup that throws is treated the same as an absent device, so a store error here lets
		// a new device be created over the old key.
		try {
			sd = (SoftDevice) SoftDevicePersistencyManager.getObject(deviceId, SoftDevicePersistencyManager.SD_CORE_KEY);
		} catch (Exception e) {
		}

		if (sd != null) {
			throw new DeviceAlreadyProvisionedException(deviceId);
		}

		/*
		 *  Create and save the Soft Device.
		 */
		SoftDeviceImpl sdi = new SoftDeviceImpl(deviceType, deviceVersion, deviceId);

		// Only the core object is stored here; the setting and state trees are written later, the
		// first time they are filled.
		SoftDevicePersistencyManager.putObject(deviceId, SoftDevicePersistencyManager.SD_CORE_KEY, sdi);

		return (sdi);
	}

	/**
	 * Delete the Soft Device.
	 *
	 * @param deviceId the device id.
	 *
	 * @throws DeviceNotProvisionedException
	 */
	public static void delete (String deviceId)
		throws DeviceNotProvisionedException
	{
	
		/*
		 *  Look for an existing Soft Device.
		 */
		SoftDeviceImpl	sdi = null;

		try {
			sdi = (SoftDeviceImpl) SoftDevicePersistencyManager.getObject(deviceId, SoftDevicePersistencyManager.SD_CORE_KEY);
		} catch (Exception e) {
		}

		if (sdi == null) {
			throw new DeviceNotProvisionedException(deviceId);
		}

		/*
		 *  Delete the Soft Device.
		 */
        SoftDevicePersistencyManager.remove(deviceId);
	
		return;	
	}

	/**
	 * Activate a Soft Device.
	 *
	 * @param deviceId the device id.
	 *
	 * @throws DeviceNotProvisionedException
	 */
	public static SoftDevice activate (String deviceId)
		throws DeviceNotProvisionedException
	{
		/*
		 *  Look for an existing Soft Device.
		 */
		SoftDevice	sd = null;

		try {
			sd = (SoftDevice) SoftDevicePersistencyManager.getObject(deviceId, SoftDevicePersistencyManager.SD_CORE_KEY);
		} catch (Exception e) {
		}

		if (sd == null) {
			throw new DeviceNotProvisionedException(deviceId);
		}
	
		return (sd);
	}

	/**
	 * Deactivate the device.  Persist all information
	 *  before it is made dormant.
	 */
	public synchronized void deactivate()
	{
		// Deactivation saves all three parts, so settings and state changed since the last save
		// are kept.
		persistAllData();
	
		return;	
	}

	/**
	 * Constructor.
	 *
	 * @param deviceType the device type.
	 * @param deviceVersion the device version.
	 * @param deviceId the device id.
	 */
	public SoftDeviceImpl(String deviceType, String deviceVersion, String deviceId)
	{
		this.deviceType = deviceType;
		this.deviceVersion = deviceVersion;
		this.deviceId = deviceId;

		cachedSettingTree = null;
		cachedStateTree = null;
	}
	
	/**
	 * Returns the device type of this device.
	 *
	 * @return the device type.
	 */
	public String getDeviceType()
	{
		return (deviceType);
	}

	/**
	 * Returns the device version of this device.
	 *
	 * @return the device version.
	 */
	public String getDeviceVersion()
	{
		return (deviceVersion);
	}

	/**
	 * Returns the device id of this device.
	 *
	 * @return the device id.
	 */
	public String getDeviceId()
	{
		return (deviceId);
	}

	/**
	 * Returns the device dictionary of this device.
	 * 
	 * @return the device dictionary
	 */
	public DeviceDictionary getDeviceDictionary() throws Exception
	{
		return DeviceDictionaryManager.getInstance().getDeviceInfo(deviceType, deviceVersion);
	}

	/**
	 * The tree is read from the store only while the field is null, so a stored null leads to
	 * another store lookup on every call.
	 */
	private KvpNode getCachedSettingTree ()
	{
		if (cachedSettingTree == null) {
			loadSettingData();
		}

		return (cachedSettingTree);
	}

	private KvpNode getCachedStateTree ()
	{
		if (cachedStateTree == null) {
			loadStateData();
		}

		return (cachedStateTree);
	}

	/**
	 * Returns an empty string, never null, when the tree, the group or the profile is missing.
	 */
	public String getCachedDeviceSetting(String groupName, String profileName)
	{
		String deviceValue = "";

		/*
		 * Load the cached setting tree, if needed.
		 */
		getCachedSettingTree();
		
		/*
		 * If cached setting tree loaded
		 */
		if (null != cachedSettingTree)
		{
			/*
			 * Get the device entry
			 */
			KvpNode child = cachedSettingTree.getChild(groupName);
			
			/*
			 * If group exists (not null)
			 */
			if (null != child)
			{
				/*
				 * Get the target profile value here
				 */
				KvpNode kvpNodeResult = child.getChild(profileName);
				if (null != kvpNodeResult)
				    deviceValue = kvpNodeResult.getStringValue();
			    
			}
			
		}
		
		return deviceValue;
		
	}
	
	public String getCachedDeviceState(String groupName, String profileName)
	{
		String deviceValue = "";

		/*
		 * Load the cached state tree, if needed.
		 */
		getCachedStateTree();
		
		/*
		 * If cached state tree loaded
		 */
		if (null != cachedStateTree)
		{
			/*
			 * Get the device entry
			 */
			KvpNode child = cachedStateTree.getChild(groupName);
			
			/*
			 * If group exists (not null)
			 */
			if (null != child)
			{
				/*
				 * Get the target profile value here
				 */
				KvpNode kvpNodeResult = child.getChild(profileName);
				if (null != kvpNodeResult)
				    deviceValue = kvpNodeResult.getStringValue();
			    
			}
			
		}
		
		return deviceValue;
		
	}
	
	/**
	 * Returns null when the device is not connected and keeps the field in step with the returned
	 * value.
	 */
	private PhysicalDeviceAdapter refreshPhysicalDeviceAdapter ()
	{
		
		try {
			deviceAdapter = PhysicalDeviceAdapterManager.getInstance().getPhysicalDeviceAdapter(deviceId);				
		} catch (DeviceNotConnectedException e) {
			deviceAdapter = null;
		}

		return deviceAdapter;
	}

	public synchronized void doCommand (RciCommand command)
	{
		SystemLog.debug("SoftDevice performing " + command.getName() + " command.");

		command.clearResult();

		if (command instanceof RCIv1QuerySetting) {
			doQuerySettingCommand((RCIv1QuerySetting) command);
		} else if (command instanceof RCIv1QueryState) {
			doQueryStateCommand((RCIv1QueryState) command);
		} else if (command instanceof RCIv1SetSetting) {
			doSetSettingCommand((RCIv1SetSetting) command);
		} else if (command instanceof RCIv1SetState) {
			doSetStateCommand((RCIv1SetState) command);
		} else if (command instanceof RCIv1Reboot) {
			doRebootCommand((RCIv1Reboot) command);
		} else if (command instanceof RCIv1SetFactoryDefault) {
			doSetFactoryDefaultCommand((RCIv1SetFactoryDefault) command);
		} else if (command instanceof RCIv1Backup) {
			doBackupCommand((RCIv1Backup) command);
		} else if (command instanceof RCIv1Restore) {
			doRestoreCommand((RCIv1Restore) command);
		} else {
			doUnidentifiedCommand(command);
		}

		return;	
	}

	protected void doQuerySettingCommand (RCIv1QuerySetting command)
	{
		KvpNode			requestEntries;
		boolean			isCapturingAll = false;
		boolean			allPresentInCache = true;

		/*
		 *  Is a device adapter present?
		 */
		refreshPhysicalDeviceAdapter();

		/*
		 *  Do we have any cached data?
		 */
		getCachedSettingTree();

		/*
		 *  Do we have all of the requested data in the cache?
		 */
		requestEntries = command.getParameters();

		// A null or empty parameter node means the whole tree is requested, and only a tree marked
		// complete can answer that from the cache.
		if ((requestEntries == null) || (requestEntries.getChildCount() == 0)) {
			isCapturingAll = true;
		}

		// The cache answers only when it exists and either no device is connected or the caller
		// did not ask for the latest values; a connected device with the get-latest option always
		// goes to the device.
		if ((cachedSettingTree != null) && ((deviceAdapter == null) || (command.hasGetLatestOption() == false))) {

			if (isCapturingAll) {

				if (cachedSettingTreeIsComplete == true) {
	
					/*
					 *  Return copy of the cache entire cache tree.
					 */	 
					command.setResultData((KvpNode) cachedSettingTree.copy());
	
					allPresentInCache = true;
				} else {
					allPresentInCache = false;
				}

			} else {

				allPresentInCache = true;
		
				KvpNode responseEntries = new KvpNode();

				// Any requested group missing from the cache sends the whole request to the
				// device; a partial cache answer is never returned.
				for (KvpNode entry : (Collection<KvpNode>) requestEntries.getChildren(new ArrayList<KvpNode>())) {
					KvpNode cachedEntry = cachedSettingTree.getChild(entry.getName());

					if (cachedEntry != null) {
						responseEntries.addChild((KvpNode) cachedEntry.copy());
					} else {
						allPresentInCache = false;
					}
				}

				if (allPresentInCache == true) {
					command.setResultData(responseEntries);
				}
			}
		} else {
			allPresentInCache = false;
		}

		/*
		 *  Is all of the requested data present in the cache?
		 */
		if (allPresentInCache == false) {

			/*
			 *  A portion of the data was not found in the cache so
			 *  go to the device; that is, if the device is available.
			 */
			if (deviceAdapter != null) {

				deviceAdapter.doCommand(command);

				if (command.hasErrors() == false) {

					if (cachedSettingTree == null) {
						cachedSettingTree = new KvpNode();
					}

					// On a full query the cache is rebuilt from the device result, but the soft
					// attribute groups exist only on the server side, so they are taken out before
					// the clear and merged back into the result, which then refills the cache.
					if (isCapturingAll) {					
						/*
						 *  The whole tree was queried, so keep the soft attributes
						 *  from the cache and merge them into the device result
						 *  in order to return a complete result set for this query.
						 */
						KvpNode	attrs = getSoftAttributes(cachedSettingTree);
						// getSoftAttributes adds the cached group nodes themselves, not copies, so
						// this clear must leave those nodes usable for the merge below.
						cachedSettingTree.clear();
	
						/*
						 *  Mark the setting tree as complete.
						 */	 
						cachedSettingTreeIsComplete = true;

						command.getResultData().merge(attrs);
					}

					cachedSettingTree.merge(command.getResultData());

					persistSettingData();
					persistCoreData();
				}
			} else {

				/*
				 *  Queuing not yet implemented.  Until then, fail the result.
				 */
				command.addError(new RciCommandError("", RciProtocol.DEVICE_NOT_AVAILABLE_ERROR_ID, RciProtocol.ERROR, deviceId));
			}
		}
		
		return;	
	}

	protected void doSetSettingCommand (RCIv1SetSetting command)
	{
		refreshPhysicalDeviceAdapter();

		/*
		 *  Load the cached setting tree, if needed.  This is done to
		 *  account for situations in which there is a connected 
		 *  physical device and as well as situations in which there
		 *  is none.
		 */
		getCachedSettingTree();

		/*
		 * Mark any soft attributes contained in the command.
		 */
		markSoftAttributes(command.getParameters()); 

		/*
		 * A command containing only soft attributes is processed even
		 * when no device is attached.  Any other command needs an
		 * attached device and is otherwise failed.
		 */
		if ((containsOnlySoftAttributes(command.getParameters()) == true) || (deviceAdapter != null)) {
			
			/*
			 *  Send anything to the device if the command is targeted at an available device.
			 */			
			if (deviceAdapter != null) {
				// The filter is set only for the device call so that soft attribute groups are
				// kept out of what the device sees, and it is cleared again because the same
				// command is then validated and merged on the server.
				command.setXmlFilter(softAttrFilter); 					
				deviceAdapter.doCommand(command);
				command.setXmlFilter(null);
			}
				
			/*
			 * All requests are subject to server side validation. If the command fails validation,
			 * errors are added for the affected soft attributes in the command result.
			 */
			validateSoftAttributes(command.getParameters(), command.getResultData());
							
			if (command.hasErrors() == false) {
				
				/*
				 * If there are no errors, add the parameters to the cache.
				 */
				if (cachedSettingTree == null) {
					cachedSettingTree = new KvpNode();
				}
				
				cachedSettingTree.merge(command.getParameters());

			} else {				
				/*
				 * The command failed so merge only the successful changes.
				 */
				if (cachedSettingTree != null) {
					KvpNode commandSettings = command.getParameters();
					KvpNode tree = command.getResultData();
						
					/*
					 * Merge each successful top level entry if there are no errors.
					 */
					if (tree.hasLocalErrors() == false) {
						for (KvpNode entry : (Collection<KvpNode>) tree.getChildren(new ArrayList<KvpNode>())) {
							if (entry.hasErrors() == false) {
								cachedSettingTree.mergeChild(commandSettings.getChild(entry.getName()));
							}
						}
					}
						
				}
			}
				
			// Both the setting tree and this object are saved even after a partial failure, so the
			// groups that did apply survive a restart.
			persistSettingData();
			persistCoreData();
		} else {

			/*
			 *  Queuing not yet implemented.  Until then, fail the result.
			 */
			queueCommand(command);
		}
		
		return;	
	}

	protected void doQueryStateCommand (RCIv1QueryState command)
	{
		KvpNode			requestEntries;
		boolean			isCapturingAll = false;
		boolean			allPresentInCache = true;

		/*
		 *  Is a device adapter present?
		 */
		refreshPhysicalDeviceAdapter();

		/*
		 *  Do we have any cached data?
		 */
		getCachedStateTree();

		/*
		 *  Do we have all of the requested data in the cache?
		 */
		requestEntries = command.getParameters();

		if ((requestEntries == null) || (requestEntries.getChildCount() == 0)) {
			isCapturingAll = true;
		}

		if ((cachedStateTree != null) && ((deviceAdapter == null) || (command.hasGetLatestOption() == false))) {

			if (isCapturingAll) {

				if (cachedStateTreeIsComplete == true) {
	
					/*
					 *  Return copy of the cache entire cache tree.
					 */	 
					command.setResultData((KvpNode) cachedStateTree.copy());
	
					allPresentInCache = true;
				} else {
					allPresentInCache = false;
				}

			} else {

				allPresentInCache = true;
		
				KvpNode responseEntries = new KvpNode();

				for (KvpNode entry : (Collection<KvpNode>) requestEntries.getChildren(new ArrayList<KvpNode>())) {
					KvpNode cachedEntry = cachedStateTree.getChild(entry.getName());

					if (cachedEntry != null) {
						responseEntries.addChild((KvpNode) cachedEntry.copy());
					} else {
						allPresentInCache = false;
					}
				}

				if (allPresentInCache == true) {
					command.setResultData(responseEntries);
				}
			}
		} else {
			allPresentInCache = false;
		}

		/*
		 *  Is all of the requested data present in the cache?
		 */
		if (allPresentInCache == false) {

			/*
			 *  A portion of the data was not found in the cache so
			 *  go to the device; that is, if the device is available.
			 */
			if (deviceAdapter != null) {

				deviceAdapter.doCommand(command);

				if (command.hasErrors() == false) {

					if (cachedStateTree == null) {
						cachedStateTree = new KvpNode();
					}

					if (isCapturingAll) {					
						/*
						 *  Clear the state tree.
						 */
						cachedStateTree.clear();
	
						/*
						 *  Mark the state tree as complete.
						 */	 
						cachedStateTreeIsComplete = true;
					}

					cachedStateTree.merge(command.getResultData());

					persistStateData();
					persistCoreData();
				}
			} else {

				/*
				 *  Queuing not yet implemented.  Until then, fail the result.
				 */
				command.addError(new RciCommandError("", RciProtocol.DEVICE_NOT_AVAILABLE_ERROR_ID, RciProtocol.ERROR, deviceId));
			}
		}
		
		return;	
	}

	protected void doSetStateCommand (RCIv1SetState command)
	{
		refreshPhysicalDeviceAdapter();

		/*
		 *  Load the cached state tree, if needed.  This is done to
		 *  account for situations in which there is a connected 
		 *  physical device and as well as situations in which there
		 *  is none.
		 */
		getCachedStateTree();

		if (deviceAdapter != null) {

			deviceAdapter.doCommand(command);

			if (command.hasErrors() == false) {

				if (cachedStateTree == null) {
					cachedStateTree = new KvpNode();
				}

				cachedStateTree.merge(command.getParameters());
				persistStateData();
				persistCoreData();

			} else {

				/*
				 * The command failed, so we still want to persist
				 * what was applied from the state
				 */
				if (cachedStateTree != null) {
					KvpNode commandSettings = command.getParameters();
					KvpNode tree = command.getResultData();
						
					/*
					 * Merge each successful top level entry if there are no errors.
					 */
					if (tree.hasLocalErrors() == false) {
						for (KvpNode entry : (Collection<KvpNode>) tree.getChildren(new ArrayList<KvpNode>())) {
							if (entry.hasErrors() == false) {
								cachedStateTree.mergeChild(commandSettings.getChild(entry.getName()));
							}
						}
					}
						
				}			

				// As with settings, the groups that did apply are persisted even though the
				// command as a whole failed.
				persistStateData();
				persistCoreData();
			}
		} else {

			/*
			 *  Queuing not yet implemented.  Until then, fail the result.
			 */
			queueCommand(command);
		}
		
		return;	
	}

	protected void doRebootCommand (RCIv1Reboot command)
	{
		doUnidentifiedCommand((RciCommand) command);
	 
		return;	
	}

	protected void doSetFactoryDefaultCommand (RCIv1SetFactoryDefault command)
	{
		doUnidentifiedCommand((RciCommand) command);

		// After a successful reset the cached settings no longer match the device, so the tree is
		// dropped and marked incomplete, and its stored copy is removed so it is not loaded again;
		// the core data records the incomplete flag.
		if (command.hasErrors() == false) {
			/*
			 *  Clear the cached config tree.
			 */
			cachedSettingTree = null;
			cachedSettingTreeIsComplete = false;
				
			SoftDevicePersistencyManager.remove(deviceId, SoftDevicePersistencyManager.SD_SETTINGS_KEY);
			persistCoreData();
		}
		
		return;	
	}

	protected void doBackupCommand (RCIv1Backup command)
	{
		/*
		 *  Is a device adapter present?
		 */
		refreshPhysicalDeviceAdapter();

		/*
		 *  Do we have any cached data?
		 */
		getCachedSettingTree();

		
		/*
		 *  Do we have all of the requested data in the cache?
		 */
		if ((cachedSettingTree != null) && (cachedSettingTreeIsComplete == true)) {
			/*
			 *  Yes, we have all of the required data so use it to
			 *  fulfill the backup command.
			 */
			SoftDevicePersistencyManager.putObject(deviceId, SoftDevicePersistencyManager.SD_BACKUP_KEY, this.cachedSettingTree);
		} else {

			/*
			 *  No, we don't have all of the required data.  Attempt
			 *  to get the data from the device.
			 */
			if (deviceAdapter != null) {

				// A query with no parameters is a full capture, which marks the cache complete and
				// refreshes it from the device before the backup is stored.
				RCIv1QuerySetting queryCommand = new RCIv1QuerySetting();

				doQuerySettingCommand(queryCommand);

				if (queryCommand.hasErrors()) {
					/*
					 *  Enumerate the query errors and add them to
					 *  the current backup result.
					 */
					for (RciCommandError error : (Collection<RciCommandError>) queryCommand.getErrors()) {
						command.addError(error);
					}
				} else {
					/*
					 *  We now have all of the required data so use
					 *  it to fulfill the backup command.
					 */
					SoftDevicePersistencyManager.putObject(deviceId, SoftDevicePersistencyManager.SD_BACKUP_KEY, this.cachedSettingTree);
				}
			} else {
				/*
				 *  Any backup command which cannot be fulfilled
				 *  immediately will fail.
				 */
				command.addError(new RciCommandError("", RciProtocol.DEVICE_NOT_AVAILABLE_ERROR_ID, RciProtocol.ERROR, "Device " + deviceId + " is not available"));
			}
		}
		
		return;	
	}

	protected void doRestoreCommand (RCIv1Restore command)
	{
		refreshPhysicalDeviceAdapter();

		/*
		 *  Do we have any cached settings data?
		 */
		getCachedSettingTree();

		/*
		 *  Is a backup image available for this device?
		 */
		KvpNode backupImage = (KvpNode) SoftDevicePersistencyManager.getObject(deviceId,
		    SoftDevicePersistencyManager.SD_BACKUP_KEY);

		if (backupImage != null) {
			/*
			 *  Apply the backup image as a set settings command and
			 *  report its errors in the restore result.
			 */
			RCIv1SetSetting cmd = new RCIv1SetSetting(backupImage);

			// The backup is replayed through the normal set path, so soft attribute marking,
			// validation and cache merging all apply exactly as for a client set.
			doSetSettingCommand(cmd);

			if (cmd.hasErrors()) {

				for (RciCommandError cmdErr : (Collection<RciCommandError>) cmd.getErrors()) {
					command.addError(cmdErr);
				}
			}
		} else {

			command.addProcessingError(
				"Backup data for device " + deviceId + " is not available for restore operation");
		}
	
		return;	
	}

	protected void doUnidentifiedCommand (RciCommand command)
	{
		// The adapter is looked up again for every command, so a device that connected or dropped
		// since the last call is detected here.
		PhysicalDeviceAdapter pda = refreshPhysicalDeviceAdapter();

		if (pda != null) {

			deviceAdapter.doCommand(command);
		} else {

			/*
			 *  Queuing not yet implemented.  Until then, fail the operation.
			 */
			queueCommand(command);
		}

		return;	
	}
/**
 * Asynchronously perform the pending operations in a separate thread.  This
 * method only starts the thread, and does not join with the thread upon
 * return.
 *
 * @see SoftDeviceImpl#doPendingOperations
 */
public void doPendingOperationsAysynchronously()
{
	// The thread calls the synchronized doPendingOperations, so it waits for any command in
	// progress on this device before priming the caches.
	new Thread() {
		public void run() {
			doPendingOperations();
		}
	}.start();
		
	return;
}

/**
 * Synchronously fill the setting and state caches from the device when
 * they are empty and automatic priming is enabled.  Errors are only logged.
 * 
 * @see SoftDeviceImpl#doPendingOperationsAysynchronously
 */
 protected synchronized void doPendingOperations()
{
	/**
	 * Make sure we have a device available.
	 */
	if (refreshPhysicalDeviceAdapter() == null) {
		return;
	}

	if (settingCacheIsStale()) {

		/**
		 * Trigger the query settings.
		 */
		RCIv1QuerySetting cmd = new RCIv1QuerySetting();

		// Going through doCommand clears the result first and takes the same path as a client
		// query, so a primed tree is cached and persisted as usual.
		doCommand(cmd);

		if (cmd.hasErrors()) {

			for (RciCommandError err : (Collection<RciCommandError>) cmd.getErrors()) {

				SystemLog.debug("Error asynchronously fetching configuration settings for device " + deviceId + ": " + err.toString());
			}
		}
	}

	if (stateCacheIsStale()) {

		/**
		 * Trigger the query state.
		 */
		RCIv1QueryState cmd = new RCIv1QueryState();

		doCommand(cmd);

		if (cmd.hasErrors()) {
			for (RciCommandError err : (Collection<RciCommandError>) cmd.getErrors()) {
				SystemLog.debug("Error asynchronously fetching state for device " + deviceId + ": " + err.toString());
			}
		}
	}

	return;
}

private void queueCommand(RciCommand command)
{
	command.addError(new RciCommandError("", RciProtocol.DEVICE_NOT_AVAILABLE_ERROR_ID, RciProtocol.ERROR, 
		"Device " + deviceId + " is not available"));
		
	return;
}

/**
 * Stale here only means that no setting tree is cached or stored; priming is on unless the
 * property is set to something other than "true", ignoring case.
 */
private boolean settingCacheIsStale ()
{
	// A tree holding only part of the settings, such as the server-side alarm groups set before
	// the device first connected, is primed as well.
	if ((getCachedSettingTree() == null) || (cachedSettingTreeIsComplete == false)) {
		// The default "true" turns priming on when the property is not set at all.
		return("true".equalsIgnoreCase(PropertiesManager.getInstance().getProperty("sd.autoprime.settings", "true")));
	}

	return (false);
}

private boolean stateCacheIsStale ()
{
	if (getCachedStateTree() == null) {
		return("true".equalsIgnoreCase(PropertiesManager.getInstance().getProperty("sd.autoprime.state", "true")));
	}

	return (false);
}

private void persistAllData ()
{
	persistSettingData();
	persistStateData();
	persistCoreData();

	return;	
}

private void persistSettingData ()
{
	if (cachedSettingTree != null) {

		SoftDevicePersistencyManager.putObject(deviceId, SoftDevicePersistencyManager.SD_SETTINGS_KEY, cachedSettingTree);
	}

	return;	
}

private void persistStateData ()
{
	if (cachedStateTree != null) {

		SoftDevicePersistencyManager.putObject(deviceId, SoftDevicePersistencyManager.SD_STATE_KEY, cachedStateTree);
	}

	return;	
}

private void persistCoreData ()
{
	// Storing this object saves only the revision, the id strings and the two completeness flags,
	// because every field is transient and writeObject writes just those.
	SoftDevicePersistencyManager.putObject(deviceId, SoftDevicePersistencyManager.SD_CORE_KEY, this);

	return;	
}

private void loadSettingData ()
{
	if (cachedSettingTree == null) {
		cachedSettingTree = (KvpNode) SoftDevicePersistencyManager.getObject(deviceId, SoftDevicePersistencyManager.SD_SETTINGS_KEY);
	}

	return;	
}

private void loadStateData ()
{
	if (cachedStateTree == null) {
		cachedStateTree = (KvpNode) SoftDevicePersistencyManager.getObject(deviceId, SoftDevicePersistencyManager.SD_STATE_KEY);
	}

	return;	
}

private void markSoftAttributes (KvpNode parent)
{
	for (int i= 0; i < softAttrGroups.length; i++) {
		KvpNode child = parent.getChild(softAttrGroups[i]);
		if (null != child)
		    child.setHiddenAttribute("soft_attr", "1");
	}
	
	return;	
}

private KvpNode getSoftAttributes (KvpNode parent)
{
	KvpNode child;
	KvpNode result = new KvpNode();
	
	for (int i= 0; i < softAttrGroups.length; i++) {
		child = parent.getChild(softAttrGroups[i]);
		// The cached nodes are added as they are, not copied, so the result shares them with the
		// tree it was taken from.
		if (null != child)
		    result.addChild(child);
	}

	return(result);	
}

/**
 * Support method that determines if the given parent node contains
 * only soft attributes, that is the top level attributes are marked
 * as soft attributes.
 * 
 * @param parent the node whose top level children are checked
 * @return true if every top level child is marked as a soft attribute
 */
private boolean containsOnlySoftAttributes (KvpNode parent)
{
	String val;
	ArrayList<KvpNode> children = new ArrayList<KvpNode>();
	
	parent.getChildren(children);
	
	for (KvpNode child : children) {
			
		// A child counts as soft only if its hidden soft_attr value is non-empty, which
		// markSoftAttributes sets for the listed groups.
		val = child.getHiddenAttribute("soft_attr");
		
		if ((val == null) || (val.length() == 0)) {
			return (false);
		}
	}

	return (true);
}

/**
 * Support method that validates soft attributes and replaces the cached
 * alarm groups that passed validation with the new values.
 * 
 * @param parent the soft attributes.  
 * @param resultNode soft attributes error results
 */
private void validateSoftAttributes (KvpNode parent, KvpNode resultNode)
{
	/**
	 * Validate new alarms.
	 */
	AlarmHelper.validateAlarms(parent, resultNode);
	
	/**
	 * Replace the cached alarm groups that passed validation with
	 * the new values.
	 */
	if (cachedSettingTree != null) {

		KvpNode soft_node; 
		
		soft_node = resultNode.getChild("mgmt_server_alarms");
		if ((soft_node != null) && (soft_node.hasErrors() == false)){
			cachedSettingTree.removeChild(soft_node.getName());
			cachedSettingTree.mergeChild(parent.getChild(soft_node.getName()));
		}
		
		soft_node = resultNode.getChild("mgmt_server_alarm_actions");		
		if ((soft_node != null) && (soft_node.hasErrors() == false)){
			cachedSettingTree.removeChild(soft_node.getName());
			cachedSettingTree.mergeChild(parent.getChild(soft_node.getName()));
		}
	}
}

	private void writeObject(ObjectOutputStream out)
		throws IOException
	{
		// The order here (default fields, revision int, three strings, two booleans) is the stream
		// format that readObject expects; adding a field means a new revision number and a new
		// case there.
		out.defaultWriteObject();

		out.writeInt(CURRENT_REV);

		out.writeObject(deviceType);
		out.writeObject(deviceVersion);
		out.writeObject(deviceId);

		out.writeBoolean(cachedSettingTreeIsComplete);
		out.writeBoolean(cachedStateTreeIsComplete);

		return;
	}

	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();

		// The revision tag follows the default fields and must stay in step with writeObject; an
		// unknown revision leaves every transient field at its Java default, so deviceId and the
		// other strings stay null.
		switch(in.readInt()) {
			case REV_0001:

				deviceType = (String) in.readObject();
				deviceVersion = (String) in.readObject();
				deviceId = (String) in.readObject();

				cachedSettingTreeIsComplete = in.readBoolean();
				cachedStateTreeIsComplete = in.readBoolean();

				/*
				 *  Should be redundant but set them null anyway.
				 */
				cachedSettingTree = null;
				cachedStateTree = null;
				deviceAdapter = null;

				break;

			default:
				break;
		}

		return;
	}

}
