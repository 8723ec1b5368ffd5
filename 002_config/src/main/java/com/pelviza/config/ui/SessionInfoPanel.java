/*
 * Lays out headings and label and value pairs in two independent halves of a grid, and each half
 * keeps its own next-row counter in row. Grid columns 0 to 3 hold the left half and 6 to 9 the
 * right. Columns 2, 5 and 8 are set aside as gaps.
 */
package com.pelviza.config.ui;

import com.pelviza.config.util.ConfigResource;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Class that represents a panel that displays the information of a specific
 * session for a device.
 *  
 */
class SessionInfoPanel extends GridPanel
{
	// Variables.
	private int row[];

	public SessionInfoPanel() {
		super(0, 0);
		
		initialize();
		setupLayout();
	}
	
	protected void addHeading(String string, int column)
	{
		JLabel label = new JLabel(ConfigResource.getUiRbString(string));
		label.setOpaque(true);
		label.setBackground(new Color(197, 214, 252));
		label.setForeground(Color.BLACK);
		label.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		// A heading uses two rows of its half: the heading itself and a 10-pixel gap below it.
		super.add(label, row[column]++, 1, (column == 0 ? 0 : 6), 5);
		super.setResizePolicy(label, 2);
		super.setStretchFactor(label, 1.0, 0.0);
		super.addRowSpacing(row[column]++, 10);
	}	
	
	/**
	 * Uses two rows of its half and returns the empty value label for the caller to fill. For
	 * example, after setupLayout and one heading, row[0] is 3, so the pair goes on row 3 and
	 * row[0] ends at 5.
	 */
	protected JLabel addLabel(String string, int column)
	{
		JLabel label = new JLabel(ConfigResource.getUiRbString(string));
		label.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
		super.add(label, row[column], 1, (column == 0 ? 0 : 6), 2);
		JLabel value = new JLabel("");
		super.add(value, row[column], (column == 0 ? 3 : 9));
		row[column]++;
		super.addRowSpacing(row[column]++, 10);
		return value;
	}
	
	protected void addSpacing(int pixels, int column)
	{
		super.addRowSpacing(row[column]++, pixels);
	}
	
	protected void addExpansion()
	{
		// Uses the larger counter so that the stretch row sits below both halves.
		super.addRowExpansion(Math.max(row[0], row[1]));
	}
	
	private void setupLayout() {
		super.addColumnSpacing(2, 10);
		super.addColumnSpacing(5, 25);
		super.addColumnSpacing(8, 10);
		// Both counters start at 1, so grid row 0 stays unused.
		row[0]++;
		row[1]++;
	}
	
	private void initialize() {
		row = new int[2];
		row[0] = 0;
		row[1] = 0;
	}
	
}
