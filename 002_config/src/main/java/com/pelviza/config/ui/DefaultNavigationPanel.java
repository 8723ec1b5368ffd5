package com.pelviza.config.ui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * A simple NavigationPanel that implements the title and section feature of 
 * the NavigationPanel class. You may subclass this if you want to add custom 
 * decorations, such change the UI behavior such as expandable sections.
 *
 */
class DefaultNavigationPanel extends NavigationPanel {

	private int row;
	private JLabel titleLabel;
	private ArrayList sectionList;

	/**
	 * Constructor - the default constructor is called for DefaultNavigationPanel.
	 */
	public DefaultNavigationPanel() {

		initialize();
	}

	public void setHeadingFont(Font font) {

		titleLabel.setFont(font);
	}
	
	public void setHeadingBackground(Color color) {

		titleLabel.setBackground(color);
	}

	public void setHeadingForeground(Color color) {

		titleLabel.setForeground(color);
	}
	
	/**
	 * Adds the title.
	 */
	protected void addHeading() {
	
		// Must run before the setHeading methods, which dereference titleLabel and fail on null
		// otherwise.
		titleLabel = new JLabel("Navigation");	
		titleLabel.setOpaque(true);
		titleLabel.setForeground(Color.white);
		titleLabel.setBackground(new Color(0, 0, 128));
		titleLabel.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
		Font font = titleLabel.getFont();
		titleLabel.setFont(new Font(font.getFamily(), Font.BOLD, 16));
		add(titleLabel, row++, 0);
		setResizePolicy(titleLabel, GridBagConstraints.HORIZONTAL);
		setStretchFactor(titleLabel, 1.0, 0.0);  
		addSpacing(10);
	}

	/**
	 * Adds a section.
	 */
	protected void addSection(String title, final Action sectionAction) {
		
		JLabel sectionLabel = new JLabel(title);
		Font font = sectionLabel.getFont();
		sectionLabel.setFont(new Font(font.getFamily(), Font.BOLD, font.getSize()));
		if (sectionAction == null) {
			sectionLabel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createEmptyBorder(0, 7, 3, 7),
					BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK)));
			// Each add uses row++ so components stack in one column in call order. The heading,
			// label, box and spacing each take their own row.
			add(sectionLabel, row++, 0);
			setResizePolicy(sectionLabel, GridBagConstraints.HORIZONTAL);
			setStretchFactor(sectionLabel, 1.0, 0.0);
			
			Box panel = Box.createVerticalBox();
			panel.setBorder(BorderFactory.createEmptyBorder(3, 7, 15, 7));
			add(panel, row++, 0);
			setResizePolicy(panel, GridBagConstraints.HORIZONTAL);
			
			// Only sections without an action get a link box. addLink appends to the last such
			// box, so links belong to the most recent plain section.
			int idx = sectionList.size();
			sectionList.add(idx, new SectionInfo(sectionLabel, panel));
		} else {
			sectionLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 3, 5));
			add(sectionLabel, row++, 0);
			setResizePolicy(sectionLabel, GridBagConstraints.HORIZONTAL);
			setStretchFactor(sectionLabel, 1.0, 0.0);
		}
	}

	/**
	 * Adds a link to a section.
	 */
	protected void addLink(Action linkAction) {

		// Links given before any plain section exists are silently dropped.
		if (sectionList.size() == 0)
			return;
		
		JButton b = new JButton(linkAction);
		// Strips the action's icon and button chrome so the link renders as blue hand-cursor text.
		b.setIcon(null);
		b.setBorderPainted(false);
		b.setForeground(Color.BLUE);
		b.setContentAreaFilled(false);
		b.setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));
		b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		((SectionInfo)sectionList.get(sectionList.size() - 1)).links.add(b);
	}

	/**
	 * Adds vertical space.
	 */
	protected void addSpacing(int height) {
		super.addSpacing(row++, 0, 1, height);
	}

	/**
	 * Adds expansion.
	 */
	protected void addExpansion() {
		super.addExpansion(row++, 0, 0.0, 1.0);
	}

	/**
	 * Resets the row counter and the section list.
	 */
	protected void initialize() {
		// Calling this again restarts rows at 0, so components added afterwards share grid rows
		// with earlier ones unless the container is emptied first.
		row = 0;
		sectionList = new ArrayList();
	}

	/*
	 * private class used to store section panels/links.
	 */
	private class SectionInfo {
		
		public JLabel title;
		public Container links;
		public boolean expanded;
	
		/**
		 * New sections start expanded. Nothing in this class ever collapses them.
		 */
		public SectionInfo(JLabel title, Container container) {
			this.links = container;
			this.title = title;
			this.expanded = true;
		}
	}
}
