/*
 * Draws each group node with the default look, adding the group description as a tooltip and a
 * selection-coloured outline while the node is a drop target.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.Group;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree renderer for groups.
 */
class GroupTreeRenderer extends DefaultTreeCellRenderer
{
	public GroupTreeRenderer ()
	{
	}
	
	public Component getTreeCellRendererComponent ( JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus )
	{
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		
		GroupTreeNode node = (GroupTreeNode)value;
		
		Group group = node.getGroup();
		
		if (group != null && group.getDescription().length() > 0)
			setToolTipText(group.getDescription());
		else
			setToolTipText(null);
		
		// The renderer component is reused for every row, so the border and tooltip are reset on
		// each call rather than carried over from the previous node.
		if (node.isDropSupportActive())
			setBorder(BorderFactory.createLineBorder(getBackgroundSelectionColor()));
		else
			setBorder(null);
		
		return this;
	}
}
