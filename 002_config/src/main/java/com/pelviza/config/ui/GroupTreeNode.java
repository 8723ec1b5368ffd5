/*
 * Tree node that holds a Group, uses its name as the displayed text, and keeps a flag the renderer
 * reads to draw the drop highlight.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.Group;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node for groups.
 */
class GroupTreeNode extends DefaultMutableTreeNode
{
	private Group	   group;
	private boolean	 dropStatus;
	
	public GroupTreeNode ()
	{
		this(null);
	}
	
	public GroupTreeNode ( Group group )
	{
		// The name is copied into the node, so a later rename shows only after the tree is
		// rebuilt.
		super((group != null ? group.getName() : ""));
		initialize();
		setGroup(group);
	}

	public Group getGroup()
	{
		return group;
	}
	
	public void setGroup ( Group group )
	{
		this.group = group;
		
		if (group == null)
			setUserObject("");
		else if (group.getName() != getUserObject().toString())
			setUserObject(group.getName());
	}
	
	public boolean isDropSupportActive()
	{
		return dropStatus;
	}
	
	public void showDropSupport ( boolean active )
	{
		dropStatus = active;
	}
	
	protected void initialize ()
	{
		group = null;
		dropStatus = false;
	}
}
