package com.pelviza.config.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JPanel;

/**
 * A panel laid out on a grid (GridBagLayout): components are placed by row and
 * column, with gaps between the cells, and rows and columns may be given a
 * minimum size or take the extra space.
 */
public class GridPanel extends JPanel
{
	private GridBagLayout layout;
	private Insets insets;

	public GridPanel()
	{
		this(0, 0);
	}

	/**
	 * @param hgap horizontal gap between the cells
	 * @param vgap vertical gap between the cells
	 */
	public GridPanel(int hgap, int vgap)
	{
		layout = new GridBagLayout();
		setLayout(layout);
		// The gap is split over the two sides of each cell, so neighbouring cells are a full gap
		// apart. An odd gap gives the extra pixel to the right or bottom; for example, hgap 5
		// gives 2 on the left and 3 on the right. The outer edges get half a gap.
		insets = new Insets(vgap / 2, hgap / 2, vgap - vgap / 2, hgap - hgap / 2);
	}

	public void add(Component c, int row, int col)
	{
		add(c, row, 1, col, 1, GridBagConstraints.WEST);
	}

	public void add(Component c, int row, int col, int anchor)
	{
		add(c, row, 1, col, 1, anchor);
	}

	public void add(Component c, int row, int rowSpan, int col, int colSpan)
	{
		add(c, row, rowSpan, col, colSpan, GridBagConstraints.WEST);
	}

	/**
	 * Sets how the component fills its cell (GridBagConstraints NONE, BOTH,
	 * HORIZONTAL, VERTICAL).
	 */
	public void setResizePolicy(Component c, int fill)
	{
		// getConstraints returns a copy, so a change takes effect only when set back.
		GridBagConstraints gbc = layout.getConstraints(c);
		gbc.fill = fill;
		layout.setConstraints(c, gbc);
	}

	/**
	 * Sets the share of the extra space the component's cell takes.
	 */
	public void setStretchFactor(Component c, double weightx, double weighty)
	{
		GridBagConstraints gbc = layout.getConstraints(c);
		gbc.weightx = weightx;
		gbc.weighty = weighty;
		layout.setConstraints(c, gbc);
	}

	/**
	 * Sets where the component sits in its cell (GridBagConstraints anchor).
	 */
	public void setAlignment(Component c, int anchor)
	{
		GridBagConstraints gbc = layout.getConstraints(c);
		gbc.anchor = anchor;
		layout.setConstraints(c, gbc);
	}

	/** Gives the row at least the height. */
	public void addRowSpacing(int row, int height)
	{
		// This is a minimum; a taller component still makes the row taller.
		layout.rowHeights = set(layout.rowHeights, row, height);
	}

	/** Gives the column at least the width. */
	public void addColumnSpacing(int col, int width)
	{
		layout.columnWidths = set(layout.columnWidths, col, width);
	}

	/** Lets the row take the extra height. */
	public void addRowExpansion(int row)
	{
		// Every expanded row has weight 1, so the extra height is shared equally among them.
		layout.rowWeights = set(layout.rowWeights, row, 1.0);
	}

	/** Lets the column take the extra width. */
	public void addColumnExpansion(int col)
	{
		layout.columnWeights = set(layout.columnWeights, col, 1.0);
	}

	/** Puts a fixed space of the size in the cell. */
	public void addSpacing(int row, int col, int width, int height)
	{
		add(Box.createRigidArea(new Dimension(width, height)), row, 1, col, 1, GridBagConstraints.CENTER);
	}

	/** Puts an empty filler in the cell that takes the given share of the extra space. */
	public void addExpansion(int row, int col, double weightx, double weighty)
	{
		// The glue fills its whole cell, and its weights decide its share of the extra space.
		Component glue = Box.createGlue();
		add(glue, row, 1, col, 1, GridBagConstraints.CENTER);
		setResizePolicy(glue, GridBagConstraints.BOTH);
		setStretchFactor(glue, weightx, weighty);
	}

	private void add(Component c, int row, int rowSpan, int col, int colSpan, int anchor)
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = row;
		gbc.gridheight = rowSpan;
		gbc.gridx = col;
		gbc.gridwidth = colSpan;
		gbc.anchor = anchor;
		// Each component gets its own copy of the insets.
		gbc.insets = (Insets) insets.clone();
		add(c, gbc);
	}

	private static int[] set(int[] values, int index, int value)
	{
		// The array grows to hold the index and keeps the earlier entries. New entries are 0,
		// meaning no minimum size or weight; for example, null with index 2 and value 7 gives {0,
		// 0, 7}.
		int[] v = new int[Math.max(index + 1, (values != null) ? values.length : 0)];
		if (values != null)
			System.arraycopy(values, 0, v, 0, values.length);
		v[index] = value;
		return v;
	}

	private static double[] set(double[] values, int index, double value)
	{
		double[] v = new double[Math.max(index + 1, (values != null) ? values.length : 0)];
		if (values != null)
			System.arraycopy(values, 0, v, 0, values.length);
		v[index] = value;
		return v;
	}
}
