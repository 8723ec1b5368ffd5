package com.pelviza.config.ui;

import com.pelviza.config.core.ActionCommandEventFactory;
import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.Group;
import com.pelviza.config.core.ValidationError;
import com.pelviza.config.util.ConfigResource;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class DeviceRemoveDialog extends ActionDialog
{

	private Group removeGroup;

	private JRadioButton removeFromGroup;

	private JRadioButton removeFromServer;

	public DeviceRemoveDialog(Frame owner, DeviceList selectedDevices)
	{
		this(owner, selectedDevices, null);
	}

	public DeviceRemoveDialog(Frame owner, DeviceList selectedDevices,
		Group curGroup)
	{
		// The group is stored only after the superclass constructor and initialize run, but before
		// setupLayout, which reads it.
		super(owner, "DeviceRemoveDialog", selectedDevices);

		initialize();

		// save the group
		this.removeGroup = curGroup;

		setupLayout();
	}

	public void doRemove()
	{
		// Validate.
		if (!doValidate())
		{
			return;
		}

		ActionCommandWindow acw = new ActionCommandWindow("RemoveDevice", null, this);

		DeviceList selectedDev = this.getDeviceList();

		// add the corresponding group to the message
		if(removeGroup != null && removeGroup.isStaticGroup())
		{
			if(removeFromGroup.isSelected())
				acw.addEvent("RemoveGroupDeviceActionMsg",
						ActionCommandEventFactory.createRemoveGroupDeviceEvent(removeGroup, selectedDev));
			else
				acw.addEvent("RemoveDeviceActionMsg",
						ActionCommandEventFactory.createRemoveDeviceEvent(selectedDev));
		}
		else
		{
			acw.addEvent("RemoveDeviceActionMsg",
					ActionCommandEventFactory.createRemoveDeviceEvent(selectedDev));
		}

		// was canceled or did not complete.
		if (!acw.run(true))
		{
			// Cancelled or failed removals keep the dialog open.
			return;
		}

		accept();
	}

	protected boolean doValidate()
	{
		ArrayList errors = new ArrayList();

		// need to select one of the options
		if(removeGroup != null && removeGroup.isStaticGroup())
		{
			// Group removal starts selected, so this only fails if the selection was cleared.
			if (!removeFromGroup.isSelected() && !removeFromServer.isSelected())
				errors.add(new ValidationError("DeviceRemoveTypeValidationError"));
		}

		// Display errors, if any, otherwise return true.
		if (!errors.isEmpty())
		{
			showErrors(getResource("DeviceRemoveDialogErrorHeading"), errors);

			// Force them to fix errors.
			return false;
		}

		return true;
	}

	/**
	 * Configures this dialog's layout.
	 */
	protected void setupLayout()
	{

		// Setup dialog layout...
		GridPanel layout = new GridPanel(0, 10);
		int row = 0;

		// textual description about the remove devices action
		String remDevDesc = null;
		if(removeGroup != null && removeGroup.isStaticGroup())
			remDevDesc = "RemoveDeviceGroupDesc";
		else
			remDevDesc = "RemoveDeviceServerDesc";

		// label for selection of remove from server or group
		JLabel removeDevDesc = new JLabel(getResource(remDevDesc));

		layout.add(removeDevDesc, row++, 0);
		layout.setStretchFactor(removeDevDesc, 1.0, 0.0);
		layout.setResizePolicy(removeDevDesc, 1);

		// Add padding.
		layout.addRowSpacing(row++, 10);

		// need to display options according to the group if exists
		if(removeGroup != null && removeGroup.isStaticGroup())
		{
			// remove device from group
			ButtonGroup grp = new ButtonGroup();
			// The group name is filled into the label text so the user sees which group is
			// affected.
			String uiRbString = ConfigResource.getUiRbString("RemoveDeviceFromGroupLabel",
				new Object[] { removeGroup.getName() });

			removeFromGroup = new JRadioButton(uiRbString, true);
			grp.add(removeFromGroup);
			layout.add(removeFromGroup, row++, 0);
			layout.setStretchFactor(removeFromGroup, 1.0, 0.0);
			layout.setResizePolicy(removeFromGroup, 2);

			// Add padding.
			layout.addRowSpacing(row++, 3);

			// remove from server
			removeFromServer = new JRadioButton(getResource("RemoveDeviceFromServerLabel"));
			grp.add(removeFromServer);

			layout.add(removeFromServer, row++, 0);
			layout.setStretchFactor(removeFromServer, 1.0, 0.0);
			layout.setResizePolicy(removeFromServer, 2);
		}

		// Push everything up.
		layout.addRowExpansion(row++);

		// Setup buttons.
		getActionPane().setLayout(new BorderLayout());
		getActionPane().add(layout, BorderLayout.CENTER);

		try
		{
			// Remove and cancel buttons.
			JButton saveBtn =
				new JButton(new ConfigAction("RemoveDevice", this, "doRemove"));
			getButtonPane().add(saveBtn);

			JButton cancelBtn = new JButton(new ConfigAction("Cancel", this, "cancel"));
			getButtonPane().add(cancelBtn);

			// Set Cancel button as default action.
			getRootPane().setDefaultButton(cancelBtn);
		}
		catch (Exception e)
		{
		}

	}

	protected void initialize()
	{
	}

}
