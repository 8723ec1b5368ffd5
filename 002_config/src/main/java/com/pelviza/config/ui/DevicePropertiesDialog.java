package com.pelviza.config.ui;

import com.pelviza.config.core.ActionCommandEventFactory;
import com.pelviza.config.core.Connectware;
import com.pelviza.config.core.Device;
import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.DeviceType;
import com.pelviza.config.core.ValidationError;
import com.pelviza.config.core.ValidationHelper;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * <p>The <code>DevicePropertiesDialog</code> class displays a dialog for editing
 * device properties.</p>
 *
 */
public class DevicePropertiesDialog extends ActionDialog implements ActionListener
{
	/* The ID for the device used by the dialog. */
	private DeviceID deviceID;

	/* UI components for editing device type information. */
	private JTextField deviceHost;
	private JComboBox deviceType;

	private JCheckBox deviceTypeState;

	/* Restriction components. */
	private JRadioButton deviceRestricted;
	private JRadioButton deviceUnrestricted;

	private JCheckBox deviceRestrictionState;

	/*--------------------------------------------------------------------------
	  DevicePropertiesDialog
	--------------------------------------------------------------------------*/
	/**
	 * Creates a dialog for modifying the specified device properties.
	 *
	 * @param owner		the parent window for this dialog
	 * @param devList	the devices that will have their properties changed
	 */
	public DevicePropertiesDialog(Frame owner, DeviceList devList)
	{
		super(owner, "DevicePropsDialog", devList);

		initialize();
		setupLayout();
	}

	/*--------------------------------------------------------------------------
	  doSave
	--------------------------------------------------------------------------*/
	/**
	 * Called when the Save action for this dialog is performed.
	 */
	public void doSave()
	{
		// Validate.
		if (!doValidate())
			return;

		// Type may be null to indicate device type is not changing.
		boolean changeType = deviceTypeState == null || deviceTypeState.isSelected();
		// Host is only editable in the single-device layout, so a non-null field means the host
		// should change.
		boolean changeHost = deviceHost != null;
		boolean changeRestriction = deviceRestrictionState == null || deviceRestrictionState.isSelected();

		DeviceType newType = null;
		String newHost = null;
		int newRestricted = 0;

		if (changeType)
		{
			// Index -1 means the editor holds text not in the list, so a new type is created and
			// registered before use.
			if (deviceType.getSelectedIndex() == -1)
			{
				newType = new DeviceType((String)deviceType.getEditor().getItem());

				Connectware cw = Connectware.getConnectware();

				cw.getDeviceTypeManager().addDeviceType(newType);
			}
			else
				newType = (DeviceType)deviceType.getSelectedItem();
		}

		if (changeHost)
			newHost = deviceHost.getText();

		// 1 = restricted, 0 = unrestricted.
		if (changeRestriction)
			newRestricted = deviceRestricted.isSelected() ? Device.RESTRICTED : Device.UNRESTRICTED;

		// Loop through each device updating the necessary properties.
		DeviceList list = getDeviceList();

		// All devices get the same new values; only the fields whose state is checked are changed.
		for (int i = 0; i < list.size(); i++)
		{
			Device dev = list.get(i);

			if (changeType)
				dev.setDeviceType(newType);

			if (changeHost)
				dev.setHostname(newHost);

			if (changeRestriction)
				dev.setRestriction(newRestricted);
		}

		// Save the updated devices.
		if (!saveDevices(list))
			return;

		// Close the dialog.
		accept();
	}

	/*--------------------------------------------------------------------------
	  actionPerformed
	--------------------------------------------------------------------------*/
	/**
	 * Invoked when an action occurs for the device type combo box or a
	 * restriction button. Enables the state associated with that component.
	 *
	 * @param e	the action event that occurred
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object c = e.getSource();	// combo box or radio button

		// Device type combo box.
		if (c == deviceType)
			deviceTypeState.setSelected(true);
		else if (c == deviceRestricted || c == deviceUnrestricted)
			deviceRestrictionState.setSelected(true);
	}

	/*--------------------------------------------------------------------------
	  doValidate
	--------------------------------------------------------------------------*/
	/**
	 * Validates the information contained in the dialog's components. Highlights
	 * and displays messages for the errors that exist.
	 *
	 * @return	true if no error were found, false otherwise.
	 */
	protected boolean doValidate()
	{
		ArrayList errors = new ArrayList();

		// Validate the device type if device type is changing.
		if (deviceTypeState == null || deviceTypeState.isSelected())
		{
			String newType = null;

			// Typed text matching an existing type, ignoring case and surrounding spaces, selects
			// that entry so doSave reuses it instead of creating a duplicate.
			if (deviceType.getSelectedIndex() == -1)
			{
				newType = (String)deviceType.getEditor().getItem();

				// Attempt to find in list if not already there. A precaution.
				for (int i = 0; i < deviceType.getItemCount(); i++)
				{
					if (newType.trim().equalsIgnoreCase(deviceType.getItemAt(i).toString()))
					{
						deviceType.setSelectedIndex(i);
						break;
					}
				}
			}
			else
				newType = ((DeviceType)deviceType.getSelectedItem()).getDeviceType();

			if (newType == null || newType.length() == 0)
				errors.add(new ValidationError("DeviceTypeValidationError"));
		}

		// Validate host name if changing.
		if (deviceHost != null)
		{
			String host = deviceHost.getText();

			// An empty host name passes; only non-empty text is checked.
			if (host.length() > 0 && !ValidationHelper.isValidHostname(host))
				errors.add(new ValidationError("DeviceHostValidationError"));
		}

		// Validate restricted state.
		if ((deviceRestrictionState == null || deviceRestrictionState.isSelected()) &&
			!deviceRestricted.isSelected() && !deviceUnrestricted.isSelected())
			errors.add(new ValidationError("DeviceRestrictionValidationError"));

		// Display errors, if any, otherwise return true.
		if (!errors.isEmpty())
		{
			showErrors(getResource("DevicePropsDialogErrorHeading"), errors);

			// Force them to fix errors.
			deviceType.requestFocus();

			return false;
		}

		return true;
	}

	/*--------------------------------------------------------------------------
	  saveDevices
	--------------------------------------------------------------------------*/
	/**
	 * Saves the properties for the specified device list.
	 *
	 * @param list the devices to save.
	 *
	 * @return	true if successful, otherwise false is returns and error
	 *			is displayed.
	 */
	protected boolean saveDevices(DeviceList list)
	{
		ActionCommandWindow acw = new ActionCommandWindow("SaveDevice", null, this);

		acw.addEvent("SaveDeviceActionMsg", ActionCommandEventFactory.createSaveDeviceEvent(list));
		acw.addEvent("RefreshDevicePropMsg", ActionCommandEventFactory.createRefreshDevicePropEvent(list));

		return acw.run(true);
	}

	/*--------------------------------------------------------------------------
	  setupLayout
	--------------------------------------------------------------------------*/
	/**
	 * Configures this dialog's layout.
	 *
	 */
	protected void setupLayout()
	{
		// Setup dialog layout...
		GridPanel layout = new GridPanel(0, 10);

		// One device shows its own values; several devices show state checkboxes so only chosen
		// fields change.
		if (super.getDeviceList().size() == 1)
			setupSingleLayout(layout);
		else
			setupMultipleLayout(layout);

		// Setup buttons.
		getActionPane().setLayout(new BorderLayout());
		getActionPane().add(layout, BorderLayout.CENTER);

		try
		{
			// Save and cancel buttons.
			JButton saveBtn = new JButton(new ConfigAction("SaveDevice", this, "doSave"));
			getButtonPane().add(saveBtn);

			JButton cancelBtn = new JButton(new ConfigAction("Cancel", this, "cancel"));
			getButtonPane().add(cancelBtn);

			// Set Save button as default action.
			getRootPane().setDefaultButton(saveBtn);
		}
		catch (Exception e) {}

		// Select initial focus.
		deviceType.requestFocus();
	}

	/*--------------------------------------------------------------------------
	  setupSingleLayout
	--------------------------------------------------------------------------*/
	protected void setupSingleLayout(GridPanel layout)
	{
		int row = 0;

		// Get the device.
		Device dev = super.getDeviceList().get(0);

		// Create a description label.
		JLabel description = new JLabel(getResource("DeviceDescription"));

		layout.add(description, row++, 1, 0, 2);
		layout.setStretchFactor(description, 1.0, 0.0);
		layout.setResizePolicy(description, 1);

		layout.addRowSpacing(row++, 10);

		row++;

		// Add device type label and combo box.
		JLabel deviceTypeLabel = new JLabel(getResource("DeviceType"));

		layout.add(deviceTypeLabel, row, 0);

		ArrayList types = Connectware.getConnectware().getDeviceTypeManager().getDeviceTypeList();

		deviceType = new JComboBox(new Vector(types));

		deviceType.setEditable(false);

		// Select the current type...
		int selIdx;

		for (selIdx = 0 ; selIdx < deviceType.getItemCount(); selIdx++)
		{
			String type = deviceType.getItemAt(selIdx).toString();

			// If no list entry matches the device's type, nothing is selected.
			if (type.equalsIgnoreCase(dev.getDeviceType().getDeviceType()))
				break;
		}

		if (selIdx < deviceType.getItemCount())
			deviceType.setSelectedIndex(selIdx);

		layout.add(deviceType, row, 1);
		layout.setResizePolicy(deviceType, 2);

		layout.setStretchFactor(deviceType, 1.0, 0.0);

		row++;

		// Add host label and text field with an input validator.
		JLabel hostNameLabel = new JLabel(getResource("DeviceHost"));

		layout.add(hostNameLabel, row, 0);

		deviceHost = new JTextField();
		deviceHost.setDocument(new NetworkHostnameDocument(64));
		deviceHost.setText(dev.getHostname());

		layout.add(deviceHost, row, 1);
		layout.setResizePolicy(deviceHost, 2);

		layout.setStretchFactor(deviceHost, 1.0, 0.0);

		row++;

		layout.addRowSpacing(row++, 5);

		// Add restriction field...
		JLabel reservationLabel = new JLabel(getResource("DeviceRestriction"));

		layout.add(reservationLabel, row, 0);

		JPanel restricted = new JPanel();

		ButtonGroup bg = new ButtonGroup();

		deviceUnrestricted = new JRadioButton(getResource("DeviceUnrestricted"));
		bg.add(deviceUnrestricted);

		restricted.add(deviceUnrestricted);

		deviceRestricted = new JRadioButton(getResource("DeviceRestricted"));
		bg.add(deviceRestricted);

		restricted.add(deviceRestricted);

		// Pick default setting according to device setting (1 = restricted, 0 = unrestricted).
		if (dev.getRestriction() == Device.RESTRICTED ||
			dev.getRestriction() == Device.UNRESTRICTED)
		{
			deviceRestricted.setSelected(dev.getRestriction() == Device.RESTRICTED);
			deviceUnrestricted.setSelected(dev.getRestriction() == Device.UNRESTRICTED);
		}

		layout.add(restricted, row, 1);

		// Push everything up.
		layout.addRowExpansion(++row);
	}

	/*--------------------------------------------------------------------------
	  setupMultipleLayout
	--------------------------------------------------------------------------*/
	protected void setupMultipleLayout(GridPanel layout)
	{
		int row = 0;

		// Get a list of the devices in question.
		DeviceList devices = super.getDeviceList();

		// Create a description label.
		JLabel description = new JLabel(getResource("DeviceMultiDescription"));

		layout.add(description, row++, 1, 0, 2);
		layout.setStretchFactor(description, 1.0, 0.0);
		layout.setResizePolicy(description, 1);

		layout.addRowSpacing(row++, 10);

		deviceTypeState = new JCheckBox(getResource("DeviceType"));
		layout.add(deviceTypeState, row, 0);

		ArrayList types = Connectware.getConnectware().getDeviceTypeManager().getDeviceTypeList();

		deviceType = new JComboBox(new Vector(types));
		deviceType.setEditable(false);

		// Add a listener when the user selects a type.
		deviceType.addActionListener(this);

		// Determine if all of the selected devices are of the same type. If so, select
		// this type. Otherwise leave this at a null value.
		DeviceType type = null;
		int selIdx = -1;

		// Types are compared by reference, so equal but distinct type objects count as mixed.
		for (int i = 0; i < devices.size(); i++)
		{
			Device dev = devices.get(i);

			if (type == null)
				type = dev.getDeviceType();
			else if (type != dev.getDeviceType())
			{
				type = null;

				break;
			}
		}

		if (type != null)
		{
			for (selIdx = 0 ; selIdx < deviceType.getItemCount(); selIdx++)
			{
				String strType = deviceType.getItemAt(selIdx).toString();

				if (strType.equalsIgnoreCase(type.getDeviceType()))
					break;
			}
		}

		// selIdx is still -1 for mixed types, and equals the item count when no entry matched;
		// both leave nothing selected.
		if (selIdx >= 0 && selIdx < deviceType.getItemCount())
			deviceType.setSelectedIndex(selIdx);

		layout.add(deviceType, row++, 1);
		layout.setResizePolicy(deviceType, 2);

		layout.setStretchFactor(deviceType, 1.0, 0.0);

		layout.addRowSpacing(row++, 5);

		// Add restriction field...
		deviceRestrictionState = new JCheckBox(getResource("DeviceRestriction"));
		layout.add(deviceRestrictionState, row, 0);

		JPanel restricted = new JPanel();

		ButtonGroup bg = new ButtonGroup();

		deviceUnrestricted = new JRadioButton(getResource("DeviceUnrestricted"));
		// Picking a button ticks the restriction checkbox through actionPerformed so the change is
		// applied.
		deviceUnrestricted.addActionListener(this);
		bg.add(deviceUnrestricted);

		restricted.add(deviceUnrestricted);

		deviceRestricted = new JRadioButton(getResource("DeviceRestricted"));
		deviceRestricted.addActionListener(this);
		bg.add(deviceRestricted);

		restricted.add(deviceRestricted);

		// Pick default setting according to device setting (-1 = intermixed).
		int restrictedState = -1;

		// If any device differs from the first, -1 leaves both buttons unselected.
		for (int i = 0; i < devices.size(); i++)
		{
			Device dev = devices.get(i);

			if (i == 0)
				restrictedState = dev.getRestriction();
			else
			{
				if (restrictedState != dev.getRestriction())
				{
					// We have intermixed settings, use default selection.
					restrictedState = -1;

					break;
				}
			}
		}

		if (restrictedState == Device.RESTRICTED || restrictedState == Device.UNRESTRICTED)
		{
			deviceRestricted.setSelected(restrictedState == Device.RESTRICTED);
			deviceUnrestricted.setSelected(restrictedState == Device.UNRESTRICTED);
		}

		layout.add(restricted, row++, 1);

		// Push everything up.
		layout.addRowExpansion(row++);
	}

	/*--------------------------------------------------------------------------
	  initialize
	--------------------------------------------------------------------------*/
	/**
	 * Performs any other internal initialization necessary.
	 *
	 */
	protected void initialize()
	{
	}
}
