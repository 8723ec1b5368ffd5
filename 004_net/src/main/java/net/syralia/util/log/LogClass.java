/*
 * Holds a log class name as an IdbObj, set at construction and read through getName.
 */
package net.syralia.util.log;

import net.syralia.util.db.IdbObj;

public class LogClass implements IdbObj
{
	String name;

	public LogClass(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
