/*
 * Carries the groups affected by a change as a GroupList; a single group is wrapped in a
 * one-element list, so single and multiple changes are read the same way.
 */
package com.pelviza.config.core;

public class GroupEvent {

	private GroupList groupList;

	public GroupEvent(Group changedGroup) {
		initialize();
		setGroup(changedGroup);
	}

	public GroupEvent(GroupList changedGroupList) {
		initialize();
		setGroupList(changedGroupList);
	}

	public boolean isSingleGroup() {
		return this.groupList != null
			&& this.groupList.size() == 1;
	}

	public boolean isMultipleGroups() {
		return this.groupList != null
			&& this.groupList.size() > 1;
	}

	public Group getGroup() {
		if (this.groupList == null || this.groupList.size() == 0) {
			return null;
		}
		// Returns only the first group; with a null or empty list it yields null.
		return (Group) this.groupList.get(0);
	}

	public void setGroup(Group changedGroup) {
		GroupList list = new GroupList();
		list.add(changedGroup);
		setGroupList(list);
	}

	public GroupList getGroupList() { return this.groupList; }

	public void setGroupList(GroupList changedGroupList) {
		this.groupList = changedGroupList;
	}

	protected void initialize() {
		this.groupList = null;
	}

}
