/*
 * Describes a named field as a tree. Each node holds an instance count, a container name and a raw
 * data size, and keeps its children in insertion order, keyed by name. The copy constructor copies
 * each child recursively, so changing a copy's subtree never changes the source's children. dump
 * prints the tree to System.out. It labels nodes that have children as categories and leaves as
 * fields, and indents each level three more spaces.
 */
package com.pelviza.dms;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
*
* This class is a field descriptor.
*
*/


public class FieldDescriptor
{
			
	private String name;
	private int	count;
	private String container;
	private int rawDataSize;
	private LinkedHashMap children;
		
	public FieldDescriptor()
	{
	}
	
	public FieldDescriptor(FieldDescriptor other)
	{
		name = other.name;
		count = other.count;
		container = other.container;
		rawDataSize = other.rawDataSize;
		if (other.children != null)
		{
			Iterator itr = other.children.values().iterator();
			while (itr.hasNext())
			{
				FieldDescriptor child = (FieldDescriptor)itr.next();
				addChild(child.copy());
			}
		}
	}

	public String getName()
	{
		return name;
	}

	public void setName(String s)
	{
		this.name = s;
	}	
		
	public int getCount()
	{
		return count;
	}
	
	public void setCount(int i)
	{
		count = i;
	}

	public String getContainer()
	{
		return container;
	}

	public void setContainer(String s)
	{
		container = s;
	}
	
	public int getRawDataSize()
	{
		return rawDataSize;
	}
	
	public void setRawDataSize(int i)
	{
		rawDataSize = i;
	}	
		
	public FieldDescriptor getChild(String name)
	{
		if (children == null)
			return null;
		return (FieldDescriptor)children.get(name);
	}

	public void addChild(FieldDescriptor fd)
	{
		if (children == null)
			children = new LinkedHashMap();
		// Adding a child whose name is already present replaces the earlier child but keeps that
		// name's original position in iteration order.
		children.put(fd.getName(), fd);
	}
	
	public boolean hasChildren()
	{
		return (children != null && !children.isEmpty());
	}	
	
	public Iterator getChildren()
	{
		// Returns null, not an empty iterator, when no child was ever added, so callers must check
		// before iterating.
		if (children == null)
			return null;
		return children.values().iterator();
	}
	
	public FieldDescriptor copy() {
		return new FieldDescriptor(this);
	}

	
	public void dump(OutputStream out, String prefix)
	{
		if (hasChildren())
		{
			System.out.println(prefix + "Category:" + name);
			System.out.println(prefix + "  instances = " + count);
		}
		else
		{
			System.out.println(prefix + "Field:" + name);
			System.out.println(prefix + "  instances = " + count);
			System.out.println(prefix + "  container = " + container);
			System.out.println(prefix + "  raw data size = " + rawDataSize);
		}
		if (children != null)
		{
			Iterator itr = children.values().iterator();
			while (itr.hasNext())
			{
				FieldDescriptor fd = (FieldDescriptor)itr.next();
				fd.dump(out, prefix + "   ");
			}
		}
	}
}
