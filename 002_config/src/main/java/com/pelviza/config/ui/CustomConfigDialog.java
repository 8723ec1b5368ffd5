package com.pelviza.config.ui;

import com.pelviza.config.core.KvpNode;
import com.pelviza.config.util.ConfigResource;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * Lets the user choose the setting groups of a setting tree: showDialog() puts
 * the names of the checked groups in the selected list and of the others in
 * the excluded list (both are emptied first; unchanged on Cancel). The groups
 * checked before are those in the selected list, or all when it is empty.
 */
public class CustomConfigDialog
{
	private Component owner;
	private KvpNode settingTree;
	private ArrayList selected;
	private ArrayList excluded;

	public CustomConfigDialog(Component owner, KvpNode settingTree, ArrayList selected, ArrayList excluded)
	{
		this.owner = owner;
		this.settingTree = settingTree;
		this.selected = selected;
		this.excluded = excluded;
	}

	/**
	 * @return true when the user accepted the choice
	 */
	public boolean showDialog()
	{
		// A name appears once, in first-seen order, even when several groups share it, since the
		// lists hold names, not groups.
		LinkedHashSet names = new LinkedHashSet();
		ArrayList groups = new ArrayList();
		settingTree.getChildren(groups);
		for (int i = 0; i < groups.size(); i++)
			names.add(((KvpNode) groups.get(i)).getName());

		Box box = Box.createVerticalBox();
		ArrayList boxes = new ArrayList();
		for (Iterator it = names.iterator(); it.hasNext(); ) {
			String name = (String) it.next();
			// A box is checked when nothing was chosen before or its name was chosen. A selected
			// name with no group in this tree gets no box, so it is dropped on OK.
			JCheckBox check = new JCheckBox(name, selected.isEmpty() || selected.contains(name));
			boxes.add(check);
			box.add(check);
		}
		JScrollPane pane = new JScrollPane(box);
		pane.setPreferredSize(new Dimension(250, 300));

		int option = JOptionPane.showConfirmDialog(owner, pane, ConfigResource.getUiRbString("CustomConfigDialogTitle"),
		                                           JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		// Cancel or closing the dialog leaves both lists as they were.
		if (option != JOptionPane.OK_OPTION)
			return false;

		// The lists belong to the caller and are changed in place.
		selected.clear();
		excluded.clear();
		for (int i = 0; i < boxes.size(); i++) {
			JCheckBox check = (JCheckBox) boxes.get(i);
			(check.isSelected() ? selected : excluded).add(check.getText());
		}
		return true;
	}
}
