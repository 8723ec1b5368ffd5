/*
 * Keeps one lazily created registry of Group objects keyed by group ID. getGroup creates and
 * caches a group the first time an ID is requested, so later calls with that ID return the same
 * Group. getGroupList returns the cache's live key view.
 */
package com.pelviza.dms;

import java.util.Collection;
import java.util.HashMap;

public class GroupManager {
	
	private static GroupManager instance = null;
	private HashMap groupCache = new HashMap();
	
	private GroupManager() {
	}
 
	public static GroupManager getInstance() {
		if (instance == null) instance = new GroupManager();
		return instance;
	}
 
	/**
	 * A group not yet cached is created and cached under its ID.
	 */
	public Group getGroup(String groupId) throws Exception {		
		Group group = (Group)groupCache.get(groupId);
		if (group == null) groupCache.put(groupId, group = new Group());
		return group;
	}
	
	public class GroupDescriptor {
	}
	
	public Collection getGroupList() {
		return groupCache.keySet();
	}
	
	public String createGroup(GroupDescriptor descriptor) {
		return null;
	}
	
	public void deleteGroup(String groupId) {
	}
	
	public static void main(String[] args) {
		try {
			System.out.println("Running standalone testcase");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
