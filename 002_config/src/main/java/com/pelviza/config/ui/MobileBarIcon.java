/*
 * Paints a fixed-size bar, filled dark green when on or outlined in gray when off, and reports
 * that size to Swing.
 */
package com.pelviza.config.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * One bar of a signal strength meter: a rectangle, filled or outlined.
 */
public class MobileBarIcon implements Icon
{
	private int width;
	private int height;
	private boolean filled;

	public MobileBarIcon(int width, int height, boolean filled)
	{
		this.width = width;
		this.height = height;
		this.filled = filled;
	}

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		g.setColor(filled ? Color.green.darker() : Color.gray);
		// drawRect covers one pixel more than its width and height, so the outline uses width-1
		// and height-1 to match the filled size.
		if (filled)
			g.fillRect(x, y, width, height);
		else
			g.drawRect(x, y, width - 1, height - 1);
	}

	public int getIconWidth()
	{
		return width;
	}

	public int getIconHeight()
	{
		return height;
	}
}
