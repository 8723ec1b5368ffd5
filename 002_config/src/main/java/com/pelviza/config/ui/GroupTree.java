/*
 * Shows groups as a Swing tree and reports user actions on them to registered GroupTreeListener
 * objects. The tree is rebuilt from a GroupList whenever the list or a visibility filter changes,
 * and the selected group is kept if it is still shown. A left or right click selects a node and
 * fires groupSelected. Dragging devices over a static group highlights that node, and dropping
 * them fires groupItemAdded with the devices as a list. The selection can also be stored and
 * restored by group path through ConfigSettings.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.Connectware;
import com.pelviza.config.core.Device;
import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.Group;
import com.pelviza.config.core.GroupList;
import com.pelviza.config.core.RootGroup;
import com.pelviza.config.core.StaticGroup;
import com.pelviza.config.util.ConfigSettings;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Renders the device groups.
 */
public class GroupTree extends JTree
	implements MouseListener, DropTargetListener
{
	/**
	 * Group skipped, together with all its descendants, when nodes are built.
	 */
	private Group		ignoreGroup;
	
	private boolean	   allDeviceVisible;
	private boolean	   staticGroupVisible;
	private boolean	   dynamicGroupVisible;
	
	private GroupList	 groupList;
	/**
	 * Node currently showing the drop highlight, or null; at most one node is highlighted at a
	 * time.
	 */
	private GroupTreeNode lastDroppedNode;
	
	private GroupTreeSupport	treeListeners;
    
	public GroupTree ()
	{
		this(new GroupList());
	}
	
    public GroupTree ( GroupList groupList )
	{
		super(new GroupTreeNode(new RootGroup()));
		initialize();
		setGroupList(groupList);
    }

	public void refresh ()
	{
		buildGroupNodes();
	}
	
	public GroupList getGroupList()
	{
		return groupList;
	}
	
	public void setGroupList ( GroupList groupList )
	{
		this.groupList = groupList;
		buildGroupNodes();
	}

	public Group getSelectedGroup()
	{
		TreePath path = getSelectionPath();
		if (path == null) return null;
		
		GroupTreeNode node = (GroupTreeNode)path.getLastPathComponent();
		return node.getGroup();
	}
	
	public void setSelectedGroup ( Group group )
	{
		setSelectedGroup(group, true);
	}
	
	public void setSelectedGroup ( Group group, boolean sendEvent )
	{
		// A null group, or a group with no node in the current tree, leaves the selection
		// unchanged.
		if (group == null) return;
		GroupTreeNode node = getNodeFromGroup(group);
		if (node == null) return;
		
		TreePath path = new TreePath(node.getPath());
		expandPath(path);
		setSelectionPath(path);
		scrollPathToVisible(path);
		
		// The event carries button 1 and position -1,-1, so listeners see a programmatic selection
		// as a left click with no position.
		if (sendEvent) treeListeners.fireGroupSelected(new GroupTreeEvent(group, MouseEvent.BUTTON1, -1, -1));
	}

	public boolean isAllDevicesVisible()
	{
		return allDeviceVisible;
	}
	
	public void setAllDevicesVisible ( boolean visible )
	{
		allDeviceVisible = visible;
		// Every filter setter rebuilds the whole tree at once, so setting several filters in a row
		// rebuilds it several times.
		refresh();
	}

	public boolean isStaticGroupsVisible()
	{
		return staticGroupVisible;
	}
	
	public void setStaticGroupsVisible ( boolean visible )
	{
		staticGroupVisible = visible;
		refresh();
	}

	public boolean isDynamicGroupsVisible()
	{
		return dynamicGroupVisible;
	}
	
	public void setDynamicGroupsVisible ( boolean visible )
	{
		dynamicGroupVisible = visible;
		refresh();
	}
	
	public Group getIgnoreGroup ()
	{
		return ignoreGroup;
	}
	
	public void setIgnoreGroup ( Group group )
	{
		ignoreGroup = group;
		refresh();
	}
	
	public void loadProfile ( String section )
	{
		String activeGroup = ConfigSettings.getProperty(section, "ActiveGroup", null);
		if (activeGroup != null)
		{
			// The stored value is the path written by saveProfile with / as separator; if no group
			// matches it, the selection is left as it is.
			Group group = getGroupList().findGroup(activeGroup);
			if (group != null)
				setSelectedGroup(group);
		}
	}
	
	public void saveProfile ( String section )
	{
		Group group = getSelectedGroup();
		if (group != null)
			ConfigSettings.setProperty(section, "ActiveGroup", group.getGroupPathname("/"));
	}

	public void addListener ( GroupTreeListener listener)
	{
		treeListeners.addListener(listener);
	}
	
	public void removeListener ( GroupTreeListener listener)
	{
		treeListeners.removeListener(listener);
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.awt.dnd.DropTargetListener#dragEnter(java.awt.dnd.DropTargetDragEvent)
	 */
	public void dragEnter ( DropTargetDragEvent dtde )
	{
		// Every drag is accepted on entry; dragOver then decides node by node whether a drop is
		// allowed.
		dtde.acceptDrag(DnDConstants.ACTION_MOVE);
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.dnd.DropTargetListener#dragExit(java.awt.dnd.DropTargetEvent)
	 */
	public void dragExit ( DropTargetEvent dte )
	{
		if (lastDroppedNode != null)
		{
			lastDroppedNode.showDropSupport(false);
			((DefaultTreeModel)getModel()).nodeChanged(lastDroppedNode);
			lastDroppedNode = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.dnd.DropTargetListener#dragOver(java.awt.dnd.DropTargetDragEvent)
	 */
	public void dragOver ( DropTargetDragEvent dtde )
	{
		boolean doAccept = false;
		
		GroupTreeNode selectedNode = null;
		TreePath tpath = getSelectionPath();
		if (tpath != null)
			selectedNode = (GroupTreeNode)tpath.getLastPathComponent();
			
		GroupTreeNode tnode = null;
		Point point = dtde.getLocation();
		tpath = getPathForLocation(point.x, point.y);
		if (tpath != null)
			tnode = (GroupTreeNode)tpath.getLastPathComponent();
		
		// A drop is allowed only on a static group node under the pointer that is not the
		// currently selected node; empty space and non-static groups are refused.
		if ((tnode != null) && (tnode != selectedNode) && tnode.getGroup().isStaticGroup())
			doAccept = true;
		
		// The previous highlight is always cleared before a new one is set, and nodeChanged
		// repaints each node, so moving from node A to node B leaves only B outlined.
		if (lastDroppedNode != null)
		{
			lastDroppedNode.showDropSupport(false);
			((DefaultTreeModel)getModel()).nodeChanged(lastDroppedNode);
			lastDroppedNode = null;
		}

		if ((tnode != null) && doAccept)
		{
			tnode.showDropSupport(true);
			((DefaultTreeModel)getModel()).nodeChanged(tnode);
			lastDroppedNode = tnode;
		}
		
		if (doAccept)
			dtde.acceptDrag(DnDConstants.ACTION_MOVE);
		else
			dtde.rejectDrag();
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.dnd.DropTargetListener#drop(java.awt.dnd.DropTargetDropEvent)
	 */
	public void drop ( DropTargetDropEvent dtde )
	{
		try
		{
			Transferable tf = dtde.getTransferable();

			// Only transfers that offer a single device or a device list are taken.
			if (!(tf.isDataFlavorSupported(DeviceDataFlavors.getDeviceFlavor()) ||
				  tf.isDataFlavorSupported(DeviceDataFlavors.getDeviceListFlavor())))
			{
				dtde.rejectDrop();
				return;
			}
			dtde.acceptDrop(DnDConstants.ACTION_MOVE);
			
			Point point = dtde.getLocation();
			TreePath path = getPathForLocation(point.x, point.y);
			GroupTreeNode node = (GroupTreeNode)path.getLastPathComponent();
			Group group = node.getGroup();
			
			// Data is read with the single-device flavor when offered, else with the list flavor;
			// the object may still be a DeviceList.
			Object obj = tf.getTransferData(tf.isDataFlavorSupported(DeviceDataFlavors.getDeviceFlavor())
				? DeviceDataFlavors.getDeviceFlavor() : DeviceDataFlavors.getDeviceListFlavor());

			// A single Device is wrapped in a one-element DeviceList so listeners always receive a
			// list.
			DeviceList devList = null;
			if (obj instanceof Device)
			{
				devList = new DeviceList(1);
				devList.add((Device)obj);
			}
			else if (obj instanceof DeviceList)
				devList = (DeviceList)obj;
			else
				throw new Exception("Invalid Drag'n'Drop Target");
			
			if (devList != null)
				treeListeners.fireGroupItemAdded(new GroupTreeEvent(group, devList));
			dtde.getDropTargetContext().dropComplete(true);
		}
		catch ( Exception e )
		{
			// Any failure here, including an unexpected data type, ends in rejectDrop.
			dtde.rejectDrop();
			return;
		}
		
		if (lastDroppedNode != null)
		{
			lastDroppedNode.showDropSupport(false);
			((DefaultTreeModel)getModel()).nodeChanged(lastDroppedNode);
			lastDroppedNode = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.dnd.DropTargetListener#dropActionChanged(java.awt.dnd.DropTargetDragEvent)
	 */
	public void dropActionChanged ( DropTargetDragEvent dtde )
	{
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked ( MouseEvent me )
	{
		// Only left and right clicks are handled; a middle click is ignored.
		if ((me.getButton() != MouseEvent.BUTTON1) && (me.getButton() != MouseEvent.BUTTON3))
			return;
		
		TreePath path = getPathForLocation(me.getX(), me.getY());
		// A click on empty space keeps the old selection, and the event is still fired with that
		// group, which may be null.
		if (path != null)
			setSelectionPath(path);
		
		Group group = getSelectedGroup();
		treeListeners.fireGroupSelected(new GroupTreeEvent(group, me.getButton(), me.getX(), me.getY()));
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered ( MouseEvent me )
	{
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited ( MouseEvent me )
	{
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed ( MouseEvent me )
	{
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased ( MouseEvent me )
	{
	}

	
	protected void buildGroupNodes ()
	{
		// The selected group is read before the nodes are replaced; it is then found again by
		// identity among the new nodes and reselected without firing an event.
		Group selectedGroup = getSelectedGroup();
		DefaultTreeModel model = (DefaultTreeModel)getModel();
		GroupTreeNode root = (GroupTreeNode)model.getRoot();
		root.removeAllChildren();
		
		// The optional all-devices group is added first, above the listed groups.
		if (allDeviceVisible)
		{
			Group group = Connectware.getConnectware().getGroupManager().getAllDeviceGroup();
			root.add(new GroupTreeNode(group));
		}
		if (groupList != null)
			buildTreeNodes(groupList, root);
		
		model.reload();
		expandAll();
		// If the group is no longer shown, no node is found and nothing is reselected.
		setSelectedGroup(selectedGroup, false);
	}
	
	protected void buildTreeNodes ( GroupList tglist, GroupTreeNode parentNode )
	{
		for (int i = 0; i < tglist.size(); i++)
		{
			Group group = (Group)tglist.get(i);
			
			// A skipped group also drops its descendants, since recursion only happens for groups
			// that were added.
			if ((group == ignoreGroup) ||
				(group.isStaticGroup() && !staticGroupVisible) ||
				(group.isDynamicGroup() && !dynamicGroupVisible))
			{
				continue;
			}
			
			GroupTreeNode childNode = new GroupTreeNode(group);
			parentNode.add(childNode);
			
			// Only static groups are descended into; dynamic groups appear as leaves.
			if (group.isStaticGroup())
			{
				StaticGroup sgroup = (StaticGroup)group;
				if (sgroup.hasChildren())
					buildTreeNodes(sgroup.getChildren(), childNode);
			}
		}
	}
	
	protected void expandAll ()
	{
		expandNodes((GroupTreeNode)((DefaultTreeModel)getModel()).getRoot());
	}
	
	protected void expandNodes ( GroupTreeNode node )
	{
		// Depth-first: each node is expanded before its children, so the entire tree ends up open.
		expandPath(new TreePath(node.getPath()));
		
		for (int i = 0; i < node.getChildCount(); i++)
			expandNodes((GroupTreeNode)node.getChildAt(i));
	}
	
	protected GroupTreeNode getNodeFromGroup ( Group group )
	{
		DefaultTreeModel model = (DefaultTreeModel)getModel();
		GroupTreeNode root = (GroupTreeNode)model.getRoot();
		return getNodeFromGroup(root, group);
	}
	
	protected GroupTreeNode getNodeFromGroup ( GroupTreeNode parent, Group group )
	{
		// Groups are matched by identity, not by name, so a Group object that is not the one in
		// the list is not found even if it looks equal.
		if (parent.getGroup() == group)
			return parent;
		
		for (int i = 0; i < parent.getChildCount(); i++)
		{
			GroupTreeNode node = getNodeFromGroup((GroupTreeNode)parent.getChildAt(i), group);
			if (node != null)
				return node;
		}
		return null;
	}
	
	protected void initialize ()
	{
		groupList = new GroupList();
		ignoreGroup = null;
		allDeviceVisible = true;
		staticGroupVisible = true;
		dynamicGroupVisible = true;
		
		treeListeners = new GroupTreeSupport(this);
		
		// The node holding the RootGroup is hidden by default, so top-level groups appear as the
		// first rows.
		setRootVisible(false);
		setShowsRootHandles(true);
		setCellRenderer(new GroupTreeRenderer());
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		addMouseListener(this);
		// Registers this tree as its own drop target, so the drag methods above receive drag
		// events.
		new DropTarget(this, this);
		lastDroppedNode = null;
	}
}
