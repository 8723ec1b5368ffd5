package com.pelviza.config.core;

/**
 * Represents a feature item on a device registry.
 */
public class DeviceRegistryItem
{

	//----------------------------------------------------------------------
	// Variables
	//----------------------------------------------------------------------
	
	private String name;
	private boolean enabled;
	private int count;
	
	
	
	//----------------------------------------------------------------------
	// Constructors
	//----------------------------------------------------------------------
	
	/**
	 * Constructor.
	 * 
	 * @param name The device registry item name or identifier.
	 */
	public DeviceRegistryItem(String name){
		this.name = name;
		enabled = false;
		// Until a count is set it is -1, the same value the registry uses for a missing feature.
		count = -1;
	}
	
	
	
	//----------------------------------------------------------------------
	// Public Routines
	//----------------------------------------------------------------------

	/**
	 * Returns the registry item name.
	 * @return The registry item name.
	 */
	public String getName(){
		return name;
	}
	
	/**
	 * Returns whether the registry item is enabled or not.
	 * @return True if the registry item is enabled.
	 */
	public boolean isEnabled(){
		return enabled;
	}
	
	/**
	 * Returns the registry item count.
	 * @return An integer that represents the amount 
	 * of available/supported features.
	 */
	public int getCount(){
		return count;
	}

	/**
	 * Sets whether the registry item is enabled.
	 * @param enabled True if the registry item is enabled.
	 */
	public void setEnabled(boolean enabled){
		this.enabled = enabled;
	}
	
	/**
	 * Sets the registry item count.
	 * @param count An integer that represents 
	 * the amount of available/supported features.
	 */
	public void setCount(int count){
		this.count = count;
	}
	
}
