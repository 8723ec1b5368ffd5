/*
 * Serializable contract for a device: its type, version and ID, a dictionary lookup that may
 * throw, cached setting and state strings keyed by section and element, command execution, pending
 * operations, and deactivation.
 */
package com.pelviza.dms;

import com.pelviza.config.core.RciCommand;

import java.io.Serializable;

public interface SoftDevice extends Serializable {
 
 	public String getDeviceType();
 	
 	public String getDeviceVersion();
 	
 	public String getDeviceId();
 	
 	public DeviceDictionary getDeviceDictionary() throws Exception;
 	
 	public String getCachedDeviceSetting(String section, String element);
 	
 	public String getCachedDeviceState(String section, String element);
 	
	public void doCommand(RciCommand command);
	
	public void doPendingOperationsAysynchronously();
	
	public void deactivate();

}
