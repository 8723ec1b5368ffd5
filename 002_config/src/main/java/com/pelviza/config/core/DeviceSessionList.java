package com.pelviza.config.core;

import java.util.ArrayList;

/**
 * List of DeviceSession objects.
 */
public class DeviceSessionList extends ArrayList
{
	
	//----------------------------------------------------------------------
	// Constructors
	//----------------------------------------------------------------------
	
	/**
	 * Creates a new empty DeviceSessionList.
	 * 
	 */
	public DeviceSessionList()
	{
		// An untyped list. Nothing enforces that it holds only DeviceSession objects.
		super();
	}
	
	/**
	 * Creates a new DeviceSessionList with the given initial capacity.
	 * @param initial_capacity The new initial capacity.
	 */
	public DeviceSessionList(int initial_capacity)
	{
		// The initial capacity only presizes the list and does not limit it.
		super(initial_capacity);
	}

}
