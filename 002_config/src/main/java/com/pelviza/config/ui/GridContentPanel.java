/*
 * Lays components out in a GridBagLayout where each logical column takes three grid cells: the
 * label at col*3, the control at col*3+1 and the description at col*3+2. A row counter gives the
 * grid row. Full-width lines advance it at once; column fields advance it only when marked last in
 * the row, so all fields added before that share one row. Heading bars are remembered so that font
 * and colour changes reach them. The client property tag is applied to each component as it is
 * placed.
 */
package com.pelviza.config.ui;

import com.pelviza.config.util.ConfigResource;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * A form for the views, built line by line: text lines, heading bars, and
 * fields with a label, a control and a description. The labels and
 * descriptions are UI resource keys (null for none). A line holds one field,
 * or, with the column forms, a field in each of the columns until the one
 * marked last in the row. Controls added after setClientProperty(key, value)
 * carry that client property.
 */
public class GridContentPanel extends JPanel
{
	/**
	 * Number of logical columns, at least 1. Full-width lines span columns*3 grid cells.
	 */
	private int columns;
	/**
	 * Grid row that the next component goes into. It only moves forward, in addLine, addVGlue and
	 * endRow.
	 */
	private int row;
	private GridBagLayout layout;
	private ArrayList headings = new ArrayList();
	private Font headingFont;
	private Color headingForeground = Color.white;
	private Color headingBackground = new Color(0, 0, 128);
	private String clientKey;
	private Object clientValue;

	public GridContentPanel(int columns)
	{
		this(null, columns);
	}

	public GridContentPanel(String name, int columns)
	{
		setName(name);
		// A zero or negative count becomes 1, so a line always spans at least three cells.
		this.columns = Math.max(columns, 1);
		layout = new GridBagLayout();
		setLayout(layout);
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}

	public void setHeadingFont(Font font)
	{
		headingFont = font;
		// Restyles headings already added; headings added later read headingFont in addHeadingBar.
		// The two colour setters below work the same way.
		for (int i = 0; i < headings.size(); i++)
			((JLabel) headings.get(i)).setFont(font);
	}

	public void setHeadingForeground(Color color)
	{
		headingForeground = color;
		for (int i = 0; i < headings.size(); i++)
			((JLabel) headings.get(i)).setForeground(color);
	}

	public void setHeadingBackground(Color color)
	{
		headingBackground = color;
		for (int i = 0; i < headings.size(); i++)
			((JLabel) headings.get(i)).setBackground(color);
	}

	/**
	 * Enables or disables every control of this panel and its sub-panels.
	 */
	public void setContainerEnabled(boolean enabled)
	{
		setEnabled(this, enabled);
	}

	/**
	 * Tags the controls added from now on with the client property (a null value stops tagging).
	 */
	public void setClientProperty(String key, Object value)
	{
		clientKey = key;
		clientValue = value;
	}

	public void addBlankLine()
	{
		// A fixed 10-pixel gap that is not stretched.
		addLine(Box.createVerticalStrut(10), false);
	}

	public void addVGlue()
	{
		Component glue = Box.createVerticalGlue();
		GridBagConstraints gbc = line();
		// Giving this row the vertical weight puts the extra height into it, so the lines above
		// stay packed at the top.
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		add(glue, gbc);
		row++;
	}

	public void addTextLine(String key)
	{
		addLine(new JLabel(text(key)), true);
	}

	public void addHeadingBar(String key)
	{
		JLabel heading = new JLabel(text(key));
		heading.setOpaque(true);
		heading.setForeground(headingForeground);
		heading.setBackground(headingBackground);
		if (headingFont != null)
			heading.setFont(headingFont);
		heading.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
		headings.add(heading);
		addLine(heading, true);
	}

	public void addSubPanel(GridContentPanel panel)
	{
		// Indents the sub-panel 20 pixels from the left edge.
		panel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
		addLine(panel, true);
	}

	public void addAction(String key, Action action, String descKey)
	{
		addField(key, new JButton(action), descKey);
	}

	public void addColumnHeading(String key, ControlChangeAdapter listener, int col, boolean lastInRow)
	{
		// The heading takes only the label cell of its column, so it sits above that column's
		// labels.
		place(new JLabel(text(key)), col * 3, 1);
		endRow(lastInRow);
	}

	public void addField(String labelKey, Component c, String descKey)
	{
		addField(labelKey, c, descKey, 0, true);
	}

	public JCheckBox addJCheckBox(String key, ControlChangeAdapter listener)
	{
		return addJCheckBox(key, listener, 0, true);
	}

	public JCheckBox addJCheckBox(String key, ControlChangeAdapter listener, int col, boolean lastInRow)
	{
		JCheckBox box = new JCheckBox(text(key));
		if (listener != null)
			box.addActionListener(listener);
		// A check box carries its own text, so it spans all three cells of its column instead of
		// using a separate label. Radio buttons are placed the same way.
		place(box, col * 3, 3);
		endRow(lastInRow);
		return box;
	}

	public JComboBox addJComboBox(String key, String descKey, String[] items, ActionListener listener)
	{
		return addJComboBox(key, descKey, items, listener, 0, true);
	}

	public JComboBox addJComboBox(String key, String descKey, String[] items, ActionListener listener, int col, boolean lastInRow)
	{
		JComboBox box = new JComboBox(items);
		if (listener != null)
			box.addActionListener(listener);
		addField(key, box, descKey, col, lastInRow);
		return box;
	}

	/**
	 * Adds a field whose value is shown in the returned label; the width is the
	 * label's (0: as wide as its text).
	 */
	public JLabel addJLabel(String key, String descKey)
	{
		return addJLabel(key, descKey, 0, 0, true);
	}

	public JLabel addJLabel(String key, String descKey, int width)
	{
		return addJLabel(key, descKey, width, 0, true);
	}

	public JLabel addJLabel(String key, String descKey, int width, int col, boolean lastInRow)
	{
		// When a width is given, the height is measured while the label holds a space, so the
		// empty label still has the height of a text line.
		JLabel value = new JLabel(" ");
		if (width > 0)
			value.setPreferredSize(new Dimension(width, value.getPreferredSize().height));
		value.setText("");
		addField(key, value, descKey, col, lastInRow);
		return value;
	}

	public JPasswordField addJPasswordField(String key, String descKey, int width, ControlChangeAdapter listener)
	{
		return addJPasswordField(key, descKey, width, listener, 0, true);
	}

	public JPasswordField addJPasswordField(String key, String descKey, int width, ControlChangeAdapter listener, int col, boolean lastInRow)
	{
		JPasswordField field = new JPasswordField();
		addTextField(key, descKey, width, listener, field, col, lastInRow);
		return field;
	}

	public JRadioButton addJRadioButton(String key, ControlChangeAdapter listener)
	{
		return addJRadioButton(key, listener, null, 0, true);
	}

	public JRadioButton addJRadioButton(String key, ControlChangeAdapter listener, ButtonGroup group, int col, boolean lastInRow)
	{
		JRadioButton button = new JRadioButton(text(key));
		if (listener != null)
			button.addActionListener(listener);
		if (group != null)
			group.add(button);
		place(button, col * 3, 3);
		endRow(lastInRow);
		return button;
	}

	public JTextArea addJTextArea(String key, String descKey, int width, ControlChangeAdapter listener)
	{
		// Five rows, wrapping lines. Changes reach the listener only when the area loses focus,
		// and the width applies to the scroll pane.
		JTextArea area = new JTextArea(5, 0);
		area.setLineWrap(true);
		if (listener != null)
			area.addFocusListener(listener);
		JScrollPane pane = new JScrollPane(area);
		pane.setPreferredSize(new Dimension(width, pane.getPreferredSize().height));
		addField(key, pane, descKey, 0, true);
		return area;
	}

	public JTextField addJTextField(String key, String descKey, int width, ControlChangeAdapter listener)
	{
		return addJTextField(key, descKey, width, listener, 0, true);
	}

	public JTextField addJTextField(String key, String descKey, int width, ControlChangeAdapter listener, int col, boolean lastInRow)
	{
		JTextField field = new JTextField();
		addTextField(key, descKey, width, listener, field, col, lastInRow);
		return field;
	}

	private void addTextField(String key, String descKey, int width, ControlChangeAdapter listener, JTextComponent field,
	                          int col, boolean lastInRow)
	{
		field.setPreferredSize(new Dimension(width, field.getPreferredSize().height));
		// The minimum size is set to the preferred size so the layout does not shrink the field
		// when the panel is narrower than it wants.
		field.setMinimumSize(field.getPreferredSize());
		if (listener != null) {
			// The focus listener reports typed text when the field loses focus. The action
			// listener also reports Enter; JPasswordField is a JTextField, so it gets both.
			field.addFocusListener(listener);
			if (field instanceof JTextField)
				((JTextField) field).addActionListener(listener);
		}
		addField(key, field, descKey, col, lastInRow);
	}

	private void addField(String labelKey, Component c, String descKey, int col, boolean lastInRow)
	{
		// A null label key leaves the label cell empty; a null descKey does the same for the
		// description cell.
		if (labelKey != null)
			place(new JLabel(text(labelKey)), col * 3, 1);
		place(c, col * 3 + 1, 1);
		if (descKey != null)
			place(new JLabel(text(descKey)), col * 3 + 2, 1);
		endRow(lastInRow);
	}

	private String text(String key)
	{
		// A null or empty key gives empty text without a resource lookup.
		return (key == null || key.length() == 0) ? "" : ConfigResource.getUiRbString(key);
	}

	private GridBagConstraints line()
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = row;
		// For example, with 2 columns a line spans 6 cells from grid column 0.
		gbc.gridwidth = columns * 3;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 2, 2, 2);
		return gbc;
	}

	private void addLine(Component c, boolean fill)
	{
		GridBagConstraints gbc = line();
		if (fill) {
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1.0;
		}
		tag(c);
		add(c, gbc);
		row++;
	}

	private void place(Component c, int gridx, int gridwidth)
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = gridx;
		gbc.gridy = row;
		gbc.gridwidth = gridwidth;
		gbc.anchor = GridBagConstraints.WEST;
		// The right inset of 8 separates neighbouring cells horizontally.
		gbc.insets = new Insets(2, 2, 2, 8);
		tag(c);
		add(c, gbc);
	}

	private void endRow(boolean lastInRow)
	{
		// For example, a field at column 0 with lastInRow false, followed by one at column 1 with
		// lastInRow true, puts both on row r (controls in grid columns 1 and 4), and the next line
		// goes to row r+1.
		if (lastInRow)
			row++;
	}

	private void tag(Component c)
	{
		// Tagging needs both a key and a non-null value, and applies only to JComponents, since
		// only they hold client properties.
		if (clientKey != null && clientValue != null && c instanceof JComponent)
			((JComponent) c).putClientProperty(clientKey, clientValue);
	}

	private static void setEnabled(Container container, boolean enabled)
	{
		Component[] components = container.getComponents();
		for (int i = 0; i < components.length; i++) {
			// Each component is set, containers included, and the method then recurses into them,
			// so controls nested in sub-panels and scroll panes change too.
			components[i].setEnabled(enabled);
			if (components[i] instanceof Container)
				setEnabled((Container) components[i], enabled);
		}
	}
}
