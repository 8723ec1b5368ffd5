/*
 * Represents a named node in a group tree, linked to its parent and holding its children in a
 * GroupList. The constructor registers the group with its GroupCommand base, so the group is its
 * own command target. The original name and parent are kept beside the current ones, so both
 * pathnames can be built. updateOriginal makes the current values the new baseline. update merges
 * another group's name, description and children into this one by child name.
 */
package com.pelviza.config.core;

public abstract class Group
	extends GroupCommand {

	public static final int ROOT_GROUP = 0;
	public static final int ALL_DEVICE_GROUP = 1;
	public static final int STATIC_GROUP = 2;
	public static final int DYNAMIC_GROUP = 3;

	private int type;
	private String name;
	private String originalName;
	private String description;
	protected Group parentGroup;
	protected Group originalParentGroup;
	protected GroupList groupList;

	public Group(int type, String name, String description) {
		// The GroupCommand constructor has already run and cleared its group, so this makes the
		// group its own command target.
		super.setGroup(this);
		this.type = type;
		this.name = name;
		this.originalName = name;
		// A null description is stored as an empty string.
		this.description = description != null ? description : "";
		this.parentGroup = null;
		this.originalParentGroup = null;
	}

	public abstract DeviceList getDeviceList();

	public abstract void setDeviceList(DeviceList deviceList);

	public boolean isRootGroup() { return this.type == ROOT_GROUP; }

	public boolean isAllDeviceGroup() { return this.type == ALL_DEVICE_GROUP; }

	public boolean isStaticGroup() { return this.type == STATIC_GROUP; }

	public boolean isDynamicGroup() { return this.type == DYNAMIC_GROUP; }

	public void updateOriginal() {
		this.originalName = this.name;
		this.originalParentGroup = this.parentGroup;
	}

	public void setName(String name) {
		if (this.name.equals(this.originalName)) {
			this.originalName = this.name;
		}
		this.name = name;
	}

	public void setDescription(String description) { this.description = description; }

	public int getType() { return this.type; }

	public String getName() { return this.name; }

	public String getDescription() { return this.description; }

	public Group getParentGroup() { return this.parentGroup; }

	private String getOriginalName() { return this.originalName; }

	private Group getOriginalParentGroup() { return this.originalParentGroup; }

	public String getGroupPathname(String separator) {
		return makeGroupPathname(separator, getName(), getParentGroup());
	}

	public String getOriginalGroupPathname(String separator) {
		return makeGroupPathname(separator, getOriginalName(), getOriginalParentGroup());
	}

	private String makeGroupPathname(String separator, String name, Group parentGroup) {
		Group currentGroup = null;
		String pathname = name;
		// An empty name adds no separator; with name "c", parent "b" under root "a" and separator
		// "/" the result is "c/", then "b/c/", then "a/b/c/", keeping a trailing separator.
		if (0 < pathname.length()) {
			pathname = new StringBuffer().append(pathname).append(separator).toString();
		}
		currentGroup = parentGroup;
		while (null != currentGroup) {
			pathname = new StringBuffer().append(currentGroup.getName()).append(separator).append(pathname).toString();
			currentGroup = currentGroup.getParentGroup();
		}
		return pathname;
	}

	public void update(Group group) {
		GroupList list = null;
		GroupList updated = null;
		Group match = null;
		Group grp = null;
		this.name = group.name;
		this.description = group.description;
		list = group.getChildren();
		if (null != list) {
			updated = new GroupList();
			for (int i = 0; i < list.size(); i++) {
				grp = (Group) list.get(i);
				// Children are matched by case-insensitive name; a matched child is updated
				// recursively and kept, so references to it stay valid.
				match = this.groupList.find(grp.getName());
				if (match != null) {
					match.update(grp);
				}
				else {
					// An unmatched incoming child is adopted as is and re-parented to this group.
					grp.parentGroup = this;
				}
				updated.add(match != null ? match : grp);
			}
			// Children absent from the incoming list are dropped, and the new order follows the
			// incoming list.
			this.groupList = updated;
		}
	}

	public abstract void addGroup(Group newGroup);

	public abstract void removeGroup(Group revGroup);

	public boolean hasChildren() {
		return this.groupList != null && this.groupList.size() != 0;
	}

	public GroupList getChildren() {
		return this.groupList;
	}
}
