/*
 * A dynamic-type Group whose device list and child operations are empty, so getDeviceList always
 * yields null.
 */
package com.pelviza.config.core;

public class DynamicGroup
	extends Group {

	public DynamicGroup(String name, String description) {
		super(Group.DYNAMIC_GROUP, name, description);
	}


	public DeviceList getDeviceList() { return null; }

	public void setDeviceList(DeviceList deviceList) {}


	public void addGroup(Group newGroup) {}

	public void removeGroup(Group revGroup) {}

}
