/*
 * Holds device IDs in insertion order, each stored as a key mapped to itself. Adding an ID already
 * present changes nothing. getDeviceList returns the map's live key view, so it reflects later
 * adds and removes.
 */
package com.pelviza.dms;

import com.pelviza.config.core.RciCommand;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class Group {
 
	private static Group instance = null;
	private HashMap deviceMap = new LinkedHashMap();
 
	Group() {
	}
 
	public Collection getDeviceList() {
		return deviceMap.keySet();
	}
	
	public void addDevice(String deviceId) {
		deviceMap.put(deviceId, deviceId);
	}
	
	public void removeDevice(String deviceId) {
		deviceMap.remove(deviceId);
	}
	
	public void doRciCommand(RciCommand command) {
	}
	
	public void doAggregateRciCommand(RciCommand command) {
	}
	
	public static void main(String[] args) {
		try {
			System.out.println("Running standalone testcase");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
