/*
 * Carries the group a tree event refers to, plus either the mouse button and position of a
 * selection or the devices of a drop; any field the chosen constructor does not set stays null or
 * -1.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.Group;

import java.awt.event.MouseEvent;

/**
 * Specialized event for tree click and drop events.
 */
public class GroupTreeEvent
{
	private GroupTree	groupTree;
	private Group		group;
	private DeviceList  deviceList;
	private int		 mouseButton;
	private int		 xPos;
	private int		 yPos;
	
	public GroupTreeEvent ( Group group )
	{
		// Single-group form: no button and no position.
		this(group, -1, -1, -1);
	}

	public GroupTreeEvent ( Group group, int button, int x, int y )
	{
		initialize();
		this.group = group;
		this.mouseButton = button;
		this.xPos = x;
		this.yPos = y;
	}
	
	public GroupTreeEvent ( Group group, DeviceList deviceList )
	{
		initialize();
		this.group = group;
		this.deviceList = deviceList;
	}

	public GroupTree getGroupTree()
	{
		return groupTree;
	}
	
	public void setGroupTree ( GroupTree groupTree )
	{
		this.groupTree = groupTree;
	}
	
	public Group getGroup()
	{
		return group;
	}
	
	public DeviceList getDeviceList()
	{
		return deviceList;
	}
	
	public int getMouseButton()
	{
		return mouseButton;
	}
	
	/**
	 * isLeftClick and isRightClick are both false for drop events, whose button stays -1.
	 */
	public boolean isLeftClick()
	{
		return (mouseButton == MouseEvent.BUTTON1);
	}

	public boolean isRightClick()
	{
		return (mouseButton == MouseEvent.BUTTON3);
	}
	
	public int getX()
	{
		return xPos;
	}

	public int getY()
	{
		return yPos;
	}
	
	protected void initialize ()
	{
		// groupTree stays null unless setGroupTree is called.
		groupTree = null;
		deviceList = null;
		group = null;
		mouseButton = -1;
		xPos = yPos = -1;
	}
}
