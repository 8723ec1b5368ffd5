/*
 * An ArrayList of groups with lookups by name among direct members and by slash-separated path
 * through the tree.
 */
package com.pelviza.config.core;

import java.util.ArrayList;

public class GroupList
	extends ArrayList {

	public GroupList() {}

	public GroupList(int initialCapacity) { super(initialCapacity); }

	public Group find(String name) {
		Group group = null;
		for (int i = 0; i < size(); i++) {
			group = (Group) get(i);
			if (group != null
				&& group.getName().equalsIgnoreCase(name)) {
				return group;
			}
		}
		return null;
	}

	public Group findGroup(String groupPathname) {
		// Example: "/a/b" splits into ["", "a", "b"]; the empty token is skipped, "a" is found
		// here and "b" among a's children.
		String tokens[] = groupPathname.split("/");

		return findGroup(tokens, 0);
	}

	protected Group findGroup(String tokens[], int index) {
		if (tokens == null || tokens.length == 0 || index >= tokens.length) {
			return null;
		}
		String name = tokens[index];
		// Ignore empty tokens.
		if (name.length() == 0) {
			return findGroup(tokens, index + 1);
		}
		// Find this pathname segment.
		Group group = null;
		for (int i = 0; i < size(); i++) {
			group = (Group) get(i);
			// Only static groups match along a path, compared case-insensitively; the first match
			// decides, and later siblings are not searched.
			if (group != null
				&& group.isStaticGroup()
				&& group.getName().equalsIgnoreCase(name)) {
				GroupList subgroups = group.getChildren();
				if (index + 1 >= tokens.length) {
					return group;
				}
				else if (subgroups == null || subgroups.size() == 0) {
					return null;
				}
				else {
					return subgroups.findGroup(tokens, index + 1);
				}
			}
		}
		return null;
	}

}
