package com.pelviza.config.ui;

import com.pelviza.config.util.ConfigResource;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * This class represents a panel capable of displaying section headings and
 * individual links in a navigation area.  Certain section titles are capable
 * of expanding and collapsing the groups of links that they are associated
 * with.  If a section title is stand-alone, it is not expandable and can be
 * considered a link.
 */
class SectionNavigationPanel extends NavigationPanel implements ActionListener {
	
	/** Instance Data */
	private int row;
	/**
	 * Holds only expandable sections, those made without an action; links always go to the last
	 * entry.
	 */
	private ArrayList sectionList; 
	
	/**
	 * Creates a new SectionNavigationPanel
	 */
	public SectionNavigationPanel() {
		initialize();
	}
	
	/**
	 * Adds a new heading to the navigation panel.  A heading is a title that
	 * does not execute any sort of action.
	 */
	protected void addHeading() {}
	
	/**
	 * Adds a new section to the navigation panel.  Additional links can be 
	 * added to this section until the section is changed. A section is a 
	 * subcategory of links.
	 */
	protected void addSection(String text, Action action) {
		// A section with no action gets this panel as its listener so a click on the title toggles
		// it; with an action the click runs that action instead.
		JButton button = null;
		SectionInfo section = null;
		
		// Create the section button 
		if (action == null) {
			button = new JButton(text);
			button.addActionListener(this);

		} else {
			button = new JButton(action);
		}
			
		// Set properties associated with navigation sections
		button.setIcon(null);
		button.setFocusPainted(false);
		button.setBorderPainted(false);
		button.setForeground(Color.white);
		button.setBackground(new Color(0x0, 0x0, 0x80));
		button.setHorizontalAlignment(SwingConstants.LEFT);
		button.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
		button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
		// Change the font
		Font buttonFont = button.getFont();
		button.setFont(new Font(buttonFont.getFamily(), Font.BOLD, 16));
		
		// Only add the additional collapse button if an action is not present
		if (action == null) {
			// Collapse button should go to the right of the title
			add(button, row, 0);
			setResizePolicy(button, 1);
			setStretchFactor(button, 1.0, 0.0);
			
			// Add the collapse button to the navigation panel
			JButton collapseBtn = new JButton(
					ConfigResource.getImageRbIcon("SectionCollapsedLogo"));
			collapseBtn.setFocusPainted(false);
			collapseBtn.addActionListener(this);
			collapseBtn.setBorderPainted(false);
			collapseBtn.setBackground(new Color(0x0, 0x0, 0x80));
			collapseBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			add(collapseBtn, row, 1);
			setResizePolicy(collapseBtn, 1);
			setAlignment(collapseBtn, GridBagConstraints.CENTER);
			
			// Increment row
			row++;
			
			// Add the separator line after the section title
			JSeparator separator = new JSeparator();
			separator.setBackground(Color.WHITE);
			add(separator, row, 1, 0, 2);
			setResizePolicy(separator, 2);
			
			// Increment row
			row++;
			
			// Add the links list container
			Box links = Box.createVerticalBox();
			links.setBorder(BorderFactory.createEmptyBorder(3, 10, 15, 5));
			add(links, row, 1, 0, 2);
			setResizePolicy(links, 2);
			
			// Increment row
			row++;
						
			// Add the section/button mapping
			int index = sectionList.size();
			section = new SectionInfo(button, collapseBtn, links);
			sectionList.add(index, section);
			
		} else {
			// Title should occupy the entire width
			add(button, row, 1, 0, 2);
			setResizePolicy(button, 2);
			setStretchFactor(button, 1.0, 0.0);
			
			// Increment row
			row++;
			
			// Add the separator line after the section title
			JSeparator separator = new JSeparator();
			separator.setBackground(Color.WHITE);
			add(separator, row, 1, 0, 2);
			setResizePolicy(separator, 2);
			
			// Increment row
			row++;
		}
	}
	
	/**
	 * Adds a new link to the navigation panel.  A link is an individual
	 * item that will cause a related configuration dialog to display.  
	 * The link will display under the last section that was added.
	 */
	protected void addLink(Action action) {
		// Bail out if no sections are available
		if (sectionList.size() == 0)
			return;
		
		// Create the link button 
		JButton linkBtn = new JButton(action);
		linkBtn.setIcon(null);
		linkBtn.setBorderPainted(false);
		linkBtn.setForeground(Color.BLUE);
		linkBtn.setContentAreaFilled(false);
		linkBtn.setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));
		linkBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	
		// Add the link to the last section
		SectionInfo sectionInfo = (SectionInfo) sectionList.get(sectionList.size() - 1);
		sectionInfo.links.add(linkBtn);
	}
	
	/**
	 * Adds extra spacing between sections in the navigation panel.  Must
	 * be called after a section link has been added.
	 */
	protected void addSpacing(int height) {
		// Column 0 gets fixed height while column 1 expands, and row moves on so the next section
		// starts below the gap.
		super.addSpacing(row, 0, 1, height);
		super.addExpansion(row, 1, 1.0, height);
		row++;
	}
	
	/**
	 * Adds a row expansion at the last row to the navigation panel.
	 */
	protected void addExpansion() {
		super.addExpansion(row, 0, 0.0, 1.0);
		super.addExpansion(row, 1, 0.0, 1.0);
		row++;
	}
	
	/**
	 * Invoked when an action occurs.
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Find the section that was clicked
		for (int i = 0; i < sectionList.size(); i++) {
			SectionInfo sectionInfo = (SectionInfo) sectionList.get(i);
			if (sectionInfo.button == e.getSource() || sectionInfo.title == e.getSource()) {
				// Change the icon on the button
				sectionInfo.expanded = !sectionInfo.expanded;
				sectionInfo.button.setIcon(ConfigResource.getImageRbIcon(
						sectionInfo.expanded ? "SectionCollapsedLogo" : "SectionExpandedLogo"));
				
				// Change the visibility of the links
				sectionInfo.links.setVisible(sectionInfo.expanded);
			}
		}
	}
	
	/**
	 * Initializes the navigation panel.
	 */
	protected void initialize() {
		// Initialize instance data
		row = 0;
		sectionList = new ArrayList();
	}
	
	/**
	 * This class contains attributes that describe a navigation section.
	 */
	private class SectionInfo {
		public JButton title;
		public JButton button;
		public Container links;
		public boolean expanded;
		
		public SectionInfo(JButton title, JButton button, Container links) {
			this.links = links;
			this.title = title;
			this.button = button;
			// Sections start expanded, matching a visible link box.
			this.expanded = true;
		}
	}
}
