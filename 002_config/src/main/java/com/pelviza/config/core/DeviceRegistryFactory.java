package com.pelviza.config.core;

import java.util.ArrayList;

/**
 * Factory for creating and maintaining device registry objects.
 */
public class DeviceRegistryFactory {

	//----------------------------------------------------------------------
	// Construction
	//----------------------------------------------------------------------
	
	/**
	 * Creates a default device registry.
	 * 
	 * @return A default device registry.
	 */
	public static DeviceRegistry createRegistry(){
		// Returns the shared default instance, not a new registry, so changes made to it are seen
		// by every caller.
		return DeviceRegistry.getDefaultRegistry();
	}
	

	/**
	 * Creates a device registry based on a device type.
	 * 
	 * @param type The device type.
	 * @return A device registry.
	 */
	public static DeviceRegistry createRegistry(DeviceType type){
		if(type == null){
			// A null type gives a null registry rather than the default registry.
			return null;
		}

		DeviceRegistry registry = new DeviceRegistry();
		// Matching is by lower-cased prefix, so "Digi Connect EM" and "digi connect em" are
		// treated the same.
		String device_type = type.getDeviceType().toLowerCase();
		
		if(device_type.startsWith("digi connect rg") || device_type.startsWith("digi connect wan")){
			registry.addFeature("cellular", true);
		}
		// EM and Wi-EM get 2 serial ports. Every other type gets 1.
		if(device_type.startsWith("digi connect em") || device_type.startsWith("digi connect wi-em")){
			registry.addFeature("serial_ports", 2);
		}else{
			registry.addFeature("serial_ports", 1);
		}
		if(device_type.startsWith("digi connect em") || device_type.startsWith("digi connect me") ||
				device_type.startsWith("digi connect wi-em") || device_type.startsWith("digi connect wi-me")){
			registry.addFeature("gpio", true);
		}
		// EM-class types get 9 GPIO pins and ME-class types get 5. Other types have no gpio_pins
		// item, so the count reads as -1.
		if(device_type.startsWith("digi connect em") || device_type.startsWith("digi connect wi-em")){
			registry.addFeature("gpio_pins", 9);
		}else if(device_type.startsWith("digi connect me") || device_type.startsWith("digi connect wi-me")){
			registry.addFeature("gpio_pins", 5);
		}
		
		registry.addFeature("alarm_count", 32);
		registry.addFeature("connectware", true);

		if(   device_type.startsWith("digi connect em") || device_type.startsWith("digi connect me") 
		   || device_type.startsWith("digi connect sp") || device_type.startsWith("digi connect wi-em") 
		   || device_type.startsWith("digi connect wi-me") || device_type.startsWith("digi connect wi-sp") ) {
			registry.addFeature("user", true);
		}

		return registry;
	}
	
	
	/**
	 * Creates a device registry based on a registry tree node.
	 * Fields with the value "on" become enabled features, numeric
	 * fields become counts.
	 * 
	 * @param registry_node A registry tree node.
	 * 
	 * @return A device registry.
	 */
	public static DeviceRegistry createRegistry(KvpNode registry_node){
		// A null node gives a null registry.
		if(registry_node == null || !(registry_node instanceof KvpNode)){
			return null;
		}
		
		DeviceRegistry registry = new DeviceRegistry();
		
		String name, value;
		// deal with each local setting
		KvpNode kvp;
		ArrayList kvp_entries = new ArrayList();
		// The groups are copied into a new list before they are iterated.
		kvp_entries.addAll(registry_node.getAllGroups());
		for(int i=0; i<kvp_entries.size(); i++){
			kvp = (KvpNode)kvp_entries.get(i);
			// Only leaf fields carry values, so other nodes are skipped.
			if(!(kvp instanceof KvpField)){
				continue;
			}
			name = kvp.getName();
			value = kvp.getStringValue();
			if(value == null || value.length() == 0){
				continue;
			}
			try{
				// "on", in any case, sets the flag. Any other value is read as an integer count.
				if(value.equalsIgnoreCase("on")){
					// on/off
					registry.addFeature(name, true);
				}else{
					// count
					registry.addFeature(name, Integer.parseInt(value));
				}	
			}catch(Exception ex){
			}
		}
		
		return registry;
	}		

}
