/*
 * Device adapter that runs RCI commands over a connection it opens by device ID. One adapter per
 * device is persisted under PDA_CORE_KEY. The static create, delete and activate methods look up
 * that persisted record, and any exception during the lookup, including a failed cast, counts as
 * no record. Both fields are transient, so serialization writes a revision number and the device
 * ID by hand. Deserializing a known revision reopens the connection through reactivate.
 */
package com.pelviza.dms;

import com.pelviza.config.core.RciCommand;
import com.pelviza.config.core.RciCommandError;
import com.pelviza.config.core.RciConnection;
import com.pelviza.config.core.RciProtocol;
import com.pelviza.config.util.SystemLog;
import com.pelviza.config.util.SystemLogEntry;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;

public class RciDevicePhysicalDeviceAdapter implements PhysicalDeviceAdapter {
	
	/**
	 * Fixed so that adapters already persisted still deserialize after the class is recompiled.
	 */
	static final long serialVersionUID = 5084684171197714699L;
	
	private static final int UNKNOWN_REV	= 0;
	private static final int REV_0001 = 1;
	
	private static final int CURRENT_REV 	= REV_0001; 
	
	transient String deviceId;
	transient RciConnection deviceConnection;
	
	/**
	 * Synchronized along with reactivate, so commands on one adapter run one at a time and never
	 * while the connection is being replaced.
	 */
	public synchronized void doCommand(RciCommand command) {		
		try {
			deviceConnection.sendCommand(command);
		} catch (Exception e) {
			// Send failures are recorded on the command rather than thrown, so the caller reads
			// every outcome from the command's errors.
			command.addProcessingError(e);
		}
		Iterator iterator = command.getErrors().iterator();
		while (iterator.hasNext()) {
			RciCommandError error = (RciCommandError)iterator.next();
			// Only errors carrying the server processing error ID are logged, with the command
			// name, device ID and description as parameters.
			if (error.getErrorCode() == RciProtocol.SERVER_PROCESSING_ERROR_ID) {
				String [] params = {command.getName(), deviceId, error.getDescription()};
				SystemLog.log("RciProcessingError", params, params, SystemLogEntry.MSG_LEVEL_ERROR);
			}
		}
	}
	
	public void validate() throws DeviceNotConnectedException {
	}
	
	public static PhysicalDeviceAdapter create(String deviceId, String deviceType, String deviceVersion) throws DeviceAlreadyProvisionedException {
		PhysicalDeviceAdapter pdaCore = null;
		try {
			pdaCore = (PhysicalDeviceAdapter)SoftDevicePersistencyManager.getObject(deviceId, SoftDevicePersistencyManager.PDA_CORE_KEY);
		} catch (Exception e) {
		}
		if (pdaCore != null) { 
			throw new DeviceAlreadyProvisionedException(deviceId);
		}
		pdaCore = new RciDevicePhysicalDeviceAdapter(deviceId, deviceType, deviceVersion);
		SoftDevicePersistencyManager.putObject(deviceId, SoftDevicePersistencyManager.PDA_CORE_KEY, pdaCore);
		return pdaCore;
	}
	
	public static void delete(String deviceId) throws DeviceNotProvisionedException {
		PhysicalDeviceAdapter pdaCore = null;
		try {
			pdaCore = (PhysicalDeviceAdapter)SoftDevicePersistencyManager.getObject(deviceId, SoftDevicePersistencyManager.PDA_CORE_KEY);
		} catch (Exception e) {
		}
		if (pdaCore == null) { 
			throw new DeviceNotProvisionedException(deviceId);
		}
		pdaCore.deactivate();
		SoftDevicePersistencyManager.remove(deviceId, SoftDevicePersistencyManager.PDA_CORE_KEY);
	}

	public static PhysicalDeviceAdapter activate(String deviceId) throws DeviceNotProvisionedException {
		PhysicalDeviceAdapter pdaCore = null;
		try {
			pdaCore = (PhysicalDeviceAdapter)SoftDevicePersistencyManager.getObject(deviceId, SoftDevicePersistencyManager.PDA_CORE_KEY);
		} catch (Exception e) {
		}
		if (pdaCore == null) { 
			throw new DeviceNotProvisionedException(deviceId);
		}
		pdaCore.reactivate();
		return pdaCore;
	}

	public synchronized void reactivate() {
		try {
			// Builds a new connection on each call. If construction throws, the stack trace is
			// printed and the previous connection stays in place.
			deviceConnection = new RciEdpConnection("DeviceManagementServices", deviceId);
		}
		catch (Exception e) {	e.printStackTrace();}		
	}

	public synchronized void deactivate() {
	}
	
	private RciDevicePhysicalDeviceAdapter(String deviceId, String deviceType, String deviceVersion) {
		this.deviceId = deviceId;
		reactivate();
		this.deviceConnection = deviceConnection;
	}

	private void writeObject(java.io.ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// The revision follows the default data so readObject can choose how to read the rest.
		out.writeInt(CURRENT_REV);
		
		out.writeObject(deviceId);
	}
	
	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		int rev = in.readInt();
		switch (rev) {
			case REV_0001:
				deviceId = (String)in.readObject();
				reactivate();
				break;
			// Any other revision leaves deviceId and the connection null.
			default:
				break;
		}
	}	
}
