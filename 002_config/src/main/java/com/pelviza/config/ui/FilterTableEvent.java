/*
 * Value object handed to FilterTableListener.filterSelected, carrying the selected filter values
 * and the clicked mouse button and position; -1 marks an unknown button or coordinate, and the
 * table reference stays null until setFilterTable is called.
 */
package com.pelviza.config.ui;

import java.awt.event.MouseEvent;
import java.util.List;

public class FilterTableEvent 
{
	private FilterTable filterTable;
	private List filterList;
	private int mouseButton;
	private int xPos;
	private int yPos;

	//Constructors
	public FilterTableEvent(List filterList)
	{
		// With only a list given, button and coordinates are all -1, so both isLeftClick and
		// isRightClick return false.
		this(filterList, -1, -1, -1);
	}
	
	public FilterTableEvent(List filterList, int mButton, int x, int y)
	{
		// initialize resets every field first; the constructor then overwrites all of them except
		// filterTable.
		initialize();
		this.filterList = filterList;
		this.mouseButton = mButton;
		this.xPos = x;
		this.yPos = y;
	}
	
	//Public Methods
	public FilterTable getFilterTable()
	{
		return filterTable;
	}
	
	public void setFilterTable(FilterTable table)
	{
		filterTable = table;
	}
	
	public java.util.List getFilterList()
	{
		return filterList;
	}
	
	public int getMouseButton()
	{
		return mouseButton;
	}
	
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
	
	//Internal Methods
	protected void initialize()
	{
		filterTable = null;
		filterList = null;
		mouseButton = -1;
		yPos = -1;
		xPos = -1;
	}	
}
