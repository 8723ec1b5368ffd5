/*
 * Asks the user to confirm removing one group and, on confirmation, sends a single remove event
 * through an ActionCommandWindow, closing the dialog only if that run succeeds.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.ActionCommandEventFactory;
import com.pelviza.config.core.Group;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Dialog for confirming the removal of a group.
 */
public class GroupRemoveDialog extends CommonDialog
{

	private Group		 group;


	public GroupRemoveDialog ( Frame owner, Group group )
	{
		super(owner, "GroupRemoveDialog");
		initialize();
		setGroup(group);
		setupLayout();
	}
	
	public void setGroup ( Group group )
	{
		this.group = group;
	}

	public void doRemove ()
	{
		if (!doValidate())
			return;
		
		ActionCommandWindow ac = new ActionCommandWindow("RemoveGroup", null, this);
		ac.addEvent("RemoveGroupActionMsg", ActionCommandEventFactory.createRemoveGroupEvent(group));
		// On failure the dialog stays open.
		if (!ac.run(true)) 
			return;
		accept();
	}
	
	
	protected boolean doValidate () 
	{
		// There is nothing to check before removal, so the remove action always goes on to the
		// command window.
		return true;
	}
	
	
	protected void setPreferredSize ()
	{
		// Fixes the window at 375 by 210.
		setSize(new Dimension(375, 210));
	}
	
	
	protected void setupLayout ()
	{
		int row = 0;
		
		GridPanel pane = new GridPanel(0, 10);
		
		JLabel label = new JLabel(getResource("GroupRemoveDialogDesc"));
		pane.add(label, row++, 0);
		pane.setStretchFactor(label, 1.0, 0.0);
		pane.setResizePolicy(label, 1);
		pane.addRowExpansion(row++);

		getActionPane().setLayout(new BorderLayout());
		getActionPane().add(pane, BorderLayout.CENTER);
		
		try
		{
			// The handler is named by string, so renaming doRemove would break this button without
			// a compile error.
			JButton saveButton = new JButton(new ConfigAction("RemoveGroup", this, "doRemove"));
			getButtonPane().add(saveButton);

			JButton cancelButton = new JButton(new ConfigAction("Cancel", this, "cancel"));
			getButtonPane().add(cancelButton);

			// Cancel is the default button, so pressing Enter dismisses the dialog instead of
			// removing the group.
			getRootPane().setDefaultButton(cancelButton);
		}
		catch ( Exception e )
		{
		}
	}

	protected void initialize ()
	{
		group = null;
	}
}
