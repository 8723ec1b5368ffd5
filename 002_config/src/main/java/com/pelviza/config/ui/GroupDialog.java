/*
 * Collects a group's name, description and parent, and either creates a new static group or saves
 * the description of an existing one, depending on whether a group was passed in. The constructor
 * stores the group and parent before setupLayout reads them, so the mode and the fields shown are
 * fixed once the dialog is built. doCreate and doSave both run doValidate first. Each then hands
 * its change to an ActionCommandWindow as named events and calls accept only when run reports
 * success; otherwise the dialog stays open with the input kept.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.ActionCommandEventFactory;
import com.pelviza.config.core.Connectware;
import com.pelviza.config.core.Group;
import com.pelviza.config.core.GroupList;
import com.pelviza.config.core.StaticGroup;
import com.pelviza.config.core.ValidationError;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Dialog for user input of group properties.
 */
public class GroupDialog extends CommonDialog
{

	private Group		 group;
	private Group		 parent;
	private JTextField	  groupName;
	private JTextField	  groupDescription;
	private GroupTree	   groupParent;


	public GroupDialog ( Frame owner )
	{
		this(owner, null, null);
	}
	
	public GroupDialog ( Frame owner, Group parentGroup )
	{
		this(owner, null, parentGroup);
	}
	
	public GroupDialog ( Frame owner, Group group, Group parentGroup )
	{
		// A null group means create mode; the same null test picks the title, fields, buttons and
		// validation throughout.
		super(owner, (group == null ? "GroupCreateDialog" : "GroupUpdateDialog"));
		initialize();
		setGroup(group);
		setParentGroup(parentGroup);
		setupLayout();
	}

	public void setGroup ( Group group )
	{
		this.group = group;
	}
	
	public void setParentGroup ( Group parentGroup )
	{
		this.parent = parentGroup;
	}

	public void doSave ()
	{
		if (!doValidate())
			return;
		
		// Only the description can be edited in update mode, so it is the only property copied
		// from the form.
		group.setDescription(groupDescription.getText());
		
		ActionCommandWindow ac = new ActionCommandWindow("SaveGroup", null, this);
		ac.addEvent("SaveGroupActionMsg", ActionCommandEventFactory.createSaveGroupEvent(group));
		ac.addEvent("RefreshGroupPropMsg", ActionCommandEventFactory.createRefreshGroupPropEvent(group));
		if (!ac.run(true)) 
			return;
		accept();
	}

	
	public void doCreate ()
	{
		if (!doValidate())
			return;
		
		// The new group goes under the node selected in the parent tree, which doValidate has
		// already required to be the root or a static group.
		Group pgroup = groupParent.getSelectedGroup();
		StaticGroup ngroup = new StaticGroup(groupName.getText(), groupDescription.getText());
		
		ActionCommandWindow ac = new ActionCommandWindow("CreateGroup", null, this);
		ac.addEvent("CreateGroupActionMsg", ActionCommandEventFactory.createAddGroupEvent(pgroup, ngroup));
		if (!ac.run(true))
			return;
		accept();
	}
	
	
	protected boolean doValidate () 
	{
		ArrayList errors = new ArrayList(); 
		// Checks apply only in create mode; in update mode the list stays empty and the method
		// returns true.
		if (group == null)
		{
			String name = groupName.getText();

			if (name.length() == 0)
				errors.add(new ValidationError("GroupNameValidationError"));
		
			Group pgroup = groupParent.getSelectedGroup();
			// Only the root or a static group may take a child, and having nothing selected also
			// counts as invalid.
			if ((pgroup == null) || (!pgroup.isStaticGroup() && !pgroup.isRootGroup()))
				errors.add(new ValidationError("GroupParentValidationError"));

			// The duplicate search runs only when no earlier error was found, which also
			// guarantees pgroup is non-null and static or root before the cast below.
			if (errors.isEmpty() && ((group == null) || (pgroup != parent) || (!name.equalsIgnoreCase(group.getName()))))
			{
				GroupList glist = null;
				if ((pgroup == null) || pgroup.isRootGroup())
					glist = Connectware.getConnectware().getGroupManager().getGroupList();
				else
					glist = ((StaticGroup)pgroup).getChildren();
				
				for (int i = 0; i < glist.size(); i++)
				{
					// The match is exact and checks only direct siblings: with a sibling named
					// Lab, the name Lab is rejected but lab is accepted.
					if (name.equals(((Group)glist.get(i)).getName()))
					{
						errors.add(new ValidationError("GroupNameUniquenessError"));
						break;
					}
				}
			}
		}
		
		if (!errors.isEmpty())
		{
			String title = getResource((group == null ? "GroupCreateDialogErrorHeading" : "GroupUpdateDialogErrorHeading"));
			
			showErrors(title, errors);
			if (group == null)
				groupName.requestFocus();
			else
				groupDescription.requestFocus();
			return false;
		}
		else
			return true;
	}
	
	
	protected void setupLayout ()
	{
		GridPanel pane = new GridPanel(0, 10);
		
		if (group == null)
		{
			pane.add(new JLabel(getResource("GroupName")), 0, 0);
			groupName = new JTextField();
			// GroupNameDocument filters each insertion, so only permitted characters reach the
			// name field.
			groupName.setDocument(new GroupNameDocument());
			pane.add(groupName, 0, 1);
			pane.setStretchFactor(groupName, 1.0, 0.0);
			pane.setResizePolicy(groupName, 2);
		}
		else
		{
			pane.add(new JLabel(getResource("GroupName")), 0, 0);
			JLabel label = new JLabel(group.getName());
			pane.add(label, 0, 1);
			pane.setStretchFactor(label, 1.0, 0.0);
			pane.setResizePolicy(label, 2);
		}

		pane.add(new JLabel(getResource("GroupDescription")), 1, 0);
		groupDescription = new JTextField();
		groupDescription.setDocument(new CommonDocument(64));
		if (group != null)
			groupDescription.setText(group.getDescription());
		pane.add(groupDescription, 1, 1);
		pane.setStretchFactor(groupDescription, 1.0, 0.0);
		pane.setResizePolicy(groupDescription, 2);
		
		if (group == null)
		{
			pane.add(new JLabel(getResource((group == null ? "GroupParentCreate" : "GroupParentMove"))), 2, 0, 18);
			groupParent = new GroupTree(Connectware.getConnectware().getGroupManager().getGroupList());
			groupParent.setVisibleRowCount(5);
			groupParent.setRootVisible(true);
			// Each visibility setter rebuilds the tree; with the all-devices node and dynamic
			// groups hidden, only the root and static groups can be picked.
			groupParent.setAllDevicesVisible(false);
			groupParent.setDynamicGroupsVisible(false);
			if (group != null)
				groupParent.setIgnoreGroup(group);
			// Row 0 is the visible root, so if parent is null or not in the tree, setSelectedGroup
			// changes nothing and the new group defaults to the top level.
			groupParent.setSelectionRow(0);
			groupParent.setSelectedGroup(parent);
			JScrollPane sPane = new JScrollPane(groupParent);
			pane.add(sPane, 2, 1);
			pane.setStretchFactor(sPane, 1.0, 1.0);
			pane.setResizePolicy(sPane, 1);
		}
		else
		{
			pane.addRowExpansion(2);
		}

		getActionPane().setLayout(new BorderLayout());
		getActionPane().add(pane, BorderLayout.CENTER);

		if (group == null)
			groupName.requestFocus();
		else
			groupDescription.requestFocus();
		
		try
		{
			JButton saveButton = null;
			// ConfigAction gets the handler method as a string, so renaming doCreate, doSave or
			// cancel would break these buttons without a compile error.
			if (group == null)
				saveButton = new JButton(new ConfigAction("CreateGroup", this, "doCreate"));
			else
				saveButton = new JButton(new ConfigAction("SaveGroup", this, "doSave"));
			getButtonPane().add(saveButton);

			JButton cancelButton = new JButton(new ConfigAction("Cancel", this, "cancel"));
			getButtonPane().add(cancelButton);

			getRootPane().setDefaultButton(saveButton);
		}
		catch ( Exception e )
		{
		}
	}

	protected void initialize ()
	{
		group = null;
		parent = null;
	}
}
