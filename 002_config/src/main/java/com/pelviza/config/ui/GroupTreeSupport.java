/*
 * Keeps the listeners of one group tree and hands each group event to all of them. All methods
 * lock on this object, so adding or removing a listener waits while an event is being delivered.
 */
package com.pelviza.config.ui;

import java.util.HashSet;
import java.util.Iterator;

class GroupTreeSupport
{
	// Variables
	private HashSet listeners;
	private GroupTree groupTree;

	// Constructor
	public GroupTreeSupport(GroupTree tree) 
	{
		groupTree = tree;
		// A set, so adding the same listener twice still calls it once per event, in no fixed
		// order.
		listeners = new HashSet();
	}

	/** Public Methods */

	public synchronized void addListener(GroupTreeListener listener)
	{
		listeners.add(listener);
	}

	public synchronized void removeListener(GroupTreeListener listener)
	{
		listeners.remove(listener);
	}

	public synchronized void fireGroupSelected(GroupTreeEvent event)
	{
		event.setGroupTree(groupTree);
		Iterator items = listeners.iterator();
		while (items.hasNext())
		{
			GroupTreeListener listener = (GroupTreeListener)items.next();
			listener.groupSelected(event);
		}
	}

	public synchronized void fireGroupItemAdded(GroupTreeEvent event)
	{
		event.setGroupTree(groupTree);
		Iterator items = listeners.iterator();
		while (items.hasNext())
		{
			GroupTreeListener listener = (GroupTreeListener)items.next();
			listener.groupItemAdded(event);
		}
	}
}
