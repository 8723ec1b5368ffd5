package com.pelviza.config.core;

import java.util.ArrayList;

/**
 * List of DeviceSessionLog objects.
 */
public class DeviceSessionLogList extends ArrayList
{
	
	//----------------------------------------------------------------------
	// Constructors
	//----------------------------------------------------------------------
	
	/**
	 * Creates a new empty DeviceSessionLogList.
	 * 
	 */
	public DeviceSessionLogList()
	{
		// An untyped list. Nothing enforces that it holds only DeviceSessionLog objects.
		super();
	}
	
	/**
	 * Creates a new DeviceSessionLogList with the given initial capacity.
	 * @param initial_capacity The new initial capacity.
	 */
	public DeviceSessionLogList(int initial_capacity)
	{
		// The initial capacity only presizes the list and does not limit it.
		super(initial_capacity);
	}

}
