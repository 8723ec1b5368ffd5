package com.pelviza.config.ui;

import com.pelviza.config.core.ActionCommandEventFactory;
import com.pelviza.config.core.Connectware;
import com.pelviza.config.core.Device;
import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.DeviceType;
import com.pelviza.config.core.ValidationError;
import com.pelviza.config.core.ValidationHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Class used to add devices into a ConnectWare web management server.
 * 
 */
public class DeviceDialog extends CommonDialog
{
	/**
	 * Tab indices follow the order tabs are added in setupLayout: simple first, advanced second.
	 * Reordering the addTab calls requires swapping these values.
	 */
	private static final int SIMPLE_VIEW_INDEX = 0;
	private static final int ADVANCED_VIEW_INDEX = 1;

	/**************************************************************************
	 * Members
	 **************************************************************************/

	// Variables for the dialog panel.
	private JTabbedPane tabPane;

	// Variables for the message.
	private JLabel messageLabel;

	// Variables for the 'simple' tab panel.
	private JTextField simpleDeviceID;
	private JComboBox simpleDeviceType;
	private JTextField simpleDeviceHost;
	private JRadioButton simpleDeviceRestricted;
	private JRadioButton simpleDeviceUnrestricted;

	// Variables for the 'advanced' tab panel.
	private JTextField advancedDeviceID;
	/**
	 * Holds the count text for the next range. Its document caps the value at 0xFFFF, matching the
	 * range check in doAddDevice.
	 */
	private JTextField advancedDeviceCount;
	/**
	 * Each row shown here corresponds by position to the entry at the same index in deviceIDList.
	 * Both must be added to and removed from together.
	 */
	private JList advancedDeviceList;
	private JComboBox advancedDeviceType;
	private JRadioButton advancedDeviceRestricted;
	private JRadioButton advancedDeviceUnrestricted;

	// Variables.
	private ArrayList deviceIDList;

	/**
	 * DeviceDialog constructor. Alias class that simplifies the creation of
	 * the CommonDialog class by using a specified dialog key.
	 * 
	 * @param frame The parent frame.
	 */
	public DeviceDialog(Frame frame)
	{
		// initialize must run before setupLayout so that deviceIDList exists before any button
		// action can reach it.
		super(frame, "DeviceDialog");
		initialize();
		setupLayout();
	}

	/**
	 * Accepts and validates the dialog panel so that the appropriate devices
	 * can be added to the web management server.
	 */
	public void doCreate()
	{
		// Validation may also change which item the type combo box has selected, so it must run
		// before the selected type is read below.
		if (!doValidate())
			return;

		DeviceList deviceList = new DeviceList();
		DeviceType deviceType;
		int tabIndex = tabPane.getSelectedIndex();
		if (tabIndex == SIMPLE_VIEW_INDEX)
		{
			// Get the device ID information.
			String deviceID = simpleDeviceID.getText();
			String hostname = simpleDeviceHost.getText();
			boolean restricted = simpleDeviceRestricted.isSelected();

			// Grab the device type.
			deviceType = null;
			// A selected index of -1 means nothing is selected, which leaves the type null for the
			// new device.
			if (simpleDeviceType.getSelectedIndex() != -1)
				deviceType = (DeviceType)simpleDeviceType.getSelectedItem();

			// Add single device.
			Device device = new Device(deviceID, deviceType);
			// Restriction is passed as an int flag: 1 means restricted, 0 means unrestricted.
			device.setRestriction(restricted ? Device.RESTRICTED : Device.UNRESTRICTED);
			device.setHostname(hostname);
			deviceList.add(device);
		}
		else if (tabIndex == ADVANCED_VIEW_INDEX)
		{
			boolean restricted = advancedDeviceRestricted.isSelected();

			// Grab the device type.
			deviceType = null;
			if (advancedDeviceType.getSelectedIndex() != -1)
				deviceType = (DeviceType)advancedDeviceType.getSelectedItem();

			// Add each device range in the list.
			DeviceListInfo dev;
			DeviceList list;
			// Each stored entry expands into a run of devices starting at its ID. For example, an
			// ID with count 3 yields three devices. The IDs are uppercased before expansion,
			// although the list shows them as typed.
			for (int i=0; i < deviceIDList.size(); i++) {
				dev = (DeviceListInfo)deviceIDList.get(i);
				list = DeviceList.createRange(dev.getDeviceID().toUpperCase(),
					deviceType, dev.getCount(), restricted ? Device.RESTRICTED : Device.UNRESTRICTED);
				// Ranges are appended in list order, and duplicates or overlapping ranges are not
				// filtered here.
				deviceList.addAll(list);
			}
		}

		// Submit the request to add DeviceList.
		if (!addDevices(deviceList))
			return;

		// Close the dialog.
		accept();
	}

	/**
	 * Adds a new device ID entry to the device list in the advanced view of
	 * the dialog panel.
	 */
	public void doAddDevice()
	{
		// Validate the device entry.
		ArrayList errors = new ArrayList();

		String deviceID = advancedDeviceID.getText();
		if (!ValidationHelper.isValidDeviceID(deviceID))
			errors.add(new ValidationError("DeviceIDValidationError"));

		String deviceCount = advancedDeviceCount.getText();
		// Counts from 0 to 65535 pass this check. A count of 0 is accepted and stored as entered.
		if (!ValidationHelper.isValidRange(deviceCount, 0L, 0xFFFFL))
			errors.add(new ValidationError("DeviceCountValidationError"));

		// If there are any errors, show them and return.
		if (!errors.isEmpty()) {
			showErrors(getResource("DeviceDialogErrorHeading"), errors);
			// Focus goes to the ID field even when only the count is invalid.
			advancedDeviceID.requestFocus();
			return;
		}

		// Get the device count.
		int count = 1;
		try {
			count = new Integer(deviceCount).intValue();
		} catch (Exception e) {}

		// Update the device list.
		((DefaultListModel)advancedDeviceList.getModel()).addElement(deviceID + " (" + count + ")");
		// Appended after the model row so both lists keep the same length and order.
		deviceIDList.add(new DeviceListInfo(deviceID, count));
	}

	/**
	 * Removes the selected device IDs from the device list in the advanced
	 * view of the dialog panel.
	 */
	public void doRemoveDevice()
	{
		// Grab the selected entries.
		int[] entries = advancedDeviceList.getSelectedIndices();

		// If no selection, return.
		if (entries == null || entries.length == 0)
			return;

		// Clear the selected entries, last first so the earlier indices stay valid.
		DefaultListModel model = (DefaultListModel)advancedDeviceList.getModel();
		// Indices are removed from last to first so that each removal leaves the lower indices
		// still pointing at the same rows in both the model and deviceIDList. This relies on
		// getSelectedIndices returning ascending order.
		for (int i=entries.length - 1; i >= 0; i--) {
			model.remove(entries[i]);
			deviceIDList.remove(entries[i]);
		}
	}

	/**
	 * Removes all of the device IDs from the device list in the advanced view
	 * of the dialog panel.
	 */
	public void doClearDevices()
	{
		((DefaultListModel)advancedDeviceList.getModel()).removeAllElements();
		// Cleared together with the model to keep the two lists aligned.
		deviceIDList.clear();
	}

	/**
	 * @see CommonDialog#setPreferredSize()
	 */
	protected void setPreferredSize()
	{
		// Hide the message.
		messageLabel.setVisible(false);
		
		// Determine the length for a device ID.
		FontMetrics metrics = null;
		if (simpleDeviceID.getFont() != null)
        	metrics = simpleDeviceID.getFontMetrics(simpleDeviceID.getFont());
        
        // Determine the size of a device ID.
        if (metrics != null) {
        	// The widest glyph among the characters a device ID field accepts is used for the
        	// width.
        	char[] hex = new char[] {
        		'a', 'b', 'c', 'd', 'e', 'f',
        		'A', 'B', 'C', 'D', 'E', 'F',
        		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-'
        	};
			int width = 0;
			for (int i=0; i < hex.length; i++) {
				width = Math.max(width, metrics.charWidth(hex[i]));
			}
			int height = (int)simpleDeviceID.getPreferredSize().getHeight();
			// 35 characters matches the field's column count and the 35-character limit of
			// DeviceIDDocument, which allows four 8-digit parts plus three hyphens. For example, a
			// widest glyph of 7 px gives a field 245 px wide.
			width = (width * 35);
			simpleDeviceID.setPreferredSize(new Dimension(width, height));
			advancedDeviceID.setPreferredSize(new Dimension(width, height));
        }

		// Size the window.
		super.setPreferredSize();

		// Show the message.
		messageLabel.setVisible(true);

		// Show the panel.
		validate();
	}

	/**
	 * @see CommonDialog#doValidate()
	 */
	protected boolean doValidate()
	{
		ArrayList errors = new ArrayList();
		Component component = null;
		int tabIndex = tabPane.getSelectedIndex();
		if (tabIndex == SIMPLE_VIEW_INDEX) {
			// Validate Device ID.
			if (!ValidationHelper.isValidDeviceID(simpleDeviceID.getText()))
				errors.add(new ValidationError("DeviceIDValidationError"));

			// Validate Device Type.
			String type;
			// With the combo box non-editable, the editor item is only a fallback. A match here
			// selects the listed type so that doCreate can read it as a DeviceType.
			if (simpleDeviceType.getSelectedIndex() == -1) {
				// This cast assumes the editor holds a String.
				type = (String)simpleDeviceType.getEditor().getItem();
				// If the device type is not in the list, find it.
				for (int i=0; i < simpleDeviceType.getItemCount(); i++) {
					if (type.trim().equalsIgnoreCase(simpleDeviceType.getItemAt(i).toString())) {
						simpleDeviceType.setSelectedIndex(i);
						// Device type found in list.
						break;
					}
				}
			}
			else {
				// getDeviceType on a listed item supplies the name used for the empty-name check
				// below.
				type = ((DeviceType)simpleDeviceType.getSelectedItem()).getDeviceType();
			}
			if (type == null || type.length() == 0)
				errors.add(new ValidationError("DeviceTypeValidationError"));

			// Validate Device Host.
			String host = simpleDeviceHost.getText();
			// The host is optional, so only non-empty text is checked.
			if (host.length() > 0 && !ValidationHelper.isValidHostname(host))
				errors.add(new ValidationError("DeviceHostValidationError"));

			// Validate Device Restriction.
			if (!simpleDeviceRestricted.isSelected() && !simpleDeviceUnrestricted.isSelected())
				errors.add(new ValidationError("DeviceRestrictionValidationError"));

			// Set the focused component to show the error.
			component = simpleDeviceID;
		}
		else if (tabIndex == ADVANCED_VIEW_INDEX) {
			// Validate Device Range(s).
			if (deviceIDList.size() == 0)
				errors.add(new ValidationError("DeviceListValidationError"));

			// Validate Device Type.
			String type;
			// The same type lookup as the simple tab, applied to the advanced combo box.
			if (advancedDeviceType.getSelectedIndex() == -1) {
				type = (String)advancedDeviceType.getEditor().getItem();
				// If the device type is not in the list, find it.
				for (int i=0; i < advancedDeviceType.getItemCount(); i++) {
					if (type.trim().equalsIgnoreCase(advancedDeviceType.getItemAt(i).toString())) {
						advancedDeviceType.setSelectedIndex(i);
						// Device type found in list.
						break;
					}
				}
			}
			else {
				type = ((DeviceType)advancedDeviceType.getSelectedItem()).getDeviceType();
			}
			if (type == null || type.length() == 0)
				errors.add(new ValidationError("DeviceTypeValidationError"));

			// Validate Device Restriction.
			if (!advancedDeviceRestricted.isSelected() && !advancedDeviceUnrestricted.isSelected())
				errors.add(new ValidationError("DeviceRestrictionValidationError"));

			// Set the focused component to show the error.
			component = advancedDeviceID;
		}
		else {
			// A tab index that is neither known view fails validation without showing any message.
			return false;
		}

		// If there are any errors, show them and return.
		if (!errors.isEmpty()) {
			showErrors(getResource("DeviceDialogErrorHeading"), errors);
			if (component != null)
				component.requestFocus();
			return false;
		}

		// Validated successfully!
		return true;
	}
	
	/**
	 * Adds the specified devices into ConnectWare.
	 * 
	 * @param deviceList The devices to add.
	 * 
	 * @return True if successful, false otherwise.
	 */
	protected boolean addDevices(DeviceList deviceList)
	{
		// Add device event.
		ActionCommandWindow w = new ActionCommandWindow("CreateDevice", null, this);
		w.addEvent("CreateDeviceActionMsg",
			ActionCommandEventFactory.createAddDeviceEvent(deviceList));
		// Returns the outcome of running the add-device event. On false, doCreate leaves the
		// dialog open.
		return w.run(true);
	}
	
	/**
	 * @see CommonDialog#setupLayout()
	 */
	protected void setupLayout()
	{
		// Create 'simple' tab panel.
		GridPanel simplePanel = new GridPanel(5, 10);
		setupSimpleLayout(simplePanel);
		
		// Create 'advanced' tab panel.
		GridPanel advancedPanel = new GridPanel(5, 10);
		setupAdvancedLayout(advancedPanel);
		
		// Add the panels to the tabbed pane.
		tabPane = new JTabbedPane();
		tabPane.addTab(getResource("DeviceSimple"), simplePanel);
		tabPane.addTab(getResource("DeviceAdvanced"), advancedPanel);
		
		// Add the components to the action pane.
		getActionPane().setLayout(new BorderLayout());
		getActionPane().add(tabPane, BorderLayout.CENTER);
		
		// Add the buttons to the button pane.
		try {
			// A failure while building the button actions is swallowed, leaving the dialog without
			// those buttons.
			JButton createButton = new JButton(new ConfigAction("CreateDevice", this, "doCreate"));
			getButtonPane().add(createButton);
			// Pressing Enter triggers doCreate through this default button.
			getRootPane().setDefaultButton(createButton);
			JButton cancelButton = new JButton(new ConfigAction("Cancel", this, "cancel"));
			getButtonPane().add(cancelButton);
		}
		catch (Exception e) {}

		// Define the default tab.
		tabPane.setSelectedIndex(SIMPLE_VIEW_INDEX);
		
		// Show the cursor in the first edit cell.
		simpleDeviceID.requestFocus();
	}

	/**
	 * Sets up the layout of the simple panel.
	 * 
	 * @param panel The panel to add the components to.
	 */
	protected void setupSimpleLayout(GridPanel panel)
	{
		int gridy = 0;

		// Setup the message panel.
		
		messageLabel = new JLabel(getResource("DeviceDescription"));
		// The message spans two columns starting at column 1, in the first row.
		panel.add(messageLabel, gridy++, 1, 0, 2);
		panel.setResizePolicy(messageLabel, 1);
		panel.setStretchFactor(messageLabel, 1.0, 0.0);
		panel.addRowSpacing(gridy++, 10);
		
		// Setup the individual device panel.
		
		// Device ID.
		panel.add(new JLabel(getResource("DeviceID")), gridy, 0);
		simpleDeviceID = new JTextField();
		// 35 columns fits a full device ID of four 8-digit parts and three hyphens.
		simpleDeviceID.setColumns(35);
		simpleDeviceID.setDocument(new DeviceIDDocument());
		panel.add(simpleDeviceID, gridy++, 1);
		panel.setResizePolicy(simpleDeviceID, 2);
		panel.setStretchFactor(simpleDeviceID, 1.0, 0.0);
		
		// Device Type.
		panel.add(new JLabel(getResource("DeviceType")), gridy, 0);
		ArrayList deviceTypes = Connectware.getConnectware().getDeviceTypeManager().getDeviceTypeList();
		// The list is copied into a Vector because this combo box constructor takes a Vector. Each
		// tab gets its own copy.
		simpleDeviceType = new JComboBox(new Vector(deviceTypes));
		simpleDeviceType.setEditable(false);
		panel.add(simpleDeviceType, gridy++, 1);
		panel.setResizePolicy(simpleDeviceType, 2);
		panel.setStretchFactor(simpleDeviceType, 1.0, 0.0);
		
		// Device Host.
		panel.add(new JLabel(getResource("DeviceHost")), gridy, 0);
		simpleDeviceHost = new JTextField();
		simpleDeviceHost.setDocument(new NetworkHostnameDocument(64));
		panel.add(simpleDeviceHost, gridy++, 1);
		panel.setResizePolicy(simpleDeviceHost, 2);
		panel.setStretchFactor(simpleDeviceHost, 1.0, 0.0);
		
		// Device Restriction.
		panel.addRowSpacing(gridy++, 5);
		panel.add(new JLabel(getResource("DeviceRestriction")), gridy, 0);
		JPanel restrictionPanel = new JPanel();
		ButtonGroup group = new ButtonGroup();
		// Unrestricted starts selected, so one of the two buttons is always set unless the group
		// is changed.
		simpleDeviceUnrestricted = new JRadioButton(getResource("DeviceUnrestricted"), true);
		group.add(simpleDeviceUnrestricted);
		restrictionPanel.add(simpleDeviceUnrestricted);
		simpleDeviceRestricted = new JRadioButton(getResource("DeviceRestricted"));
		group.add(simpleDeviceRestricted);
		restrictionPanel.add(simpleDeviceRestricted);
		panel.add(restrictionPanel, gridy++, 1);
		
		// Anchor the overall panel to the upper left.
		panel.addRowExpansion(gridy++);
	}

	/**
	 * Sets up the layout of the advanced panel.
	 * 
	 * @param panel The panel to add the components to.
	 */
	protected void setupAdvancedLayout(GridPanel panel)
	{
		int gridy;

		// Heading separators.
        JSeparator separator;
		
		// Setup the device ID panel.
		gridy = 0;
		separator = new JSeparator();
		panel.add(new JLabel(getResource("DeviceIDHeading")), gridy++, 1);
		panel.add(separator, gridy++, 1);
		panel.setResizePolicy(separator, 2);
		// This adds the gap in column 2, between the ID column and the count column.
		panel.addColumnSpacing(2, 10);
		
		// Setup the device count panel.
		gridy = 0;
		separator = new JSeparator();
		panel.add(new JLabel(getResource("DeviceCountHeading")), gridy++, 3);
		panel.add(separator, gridy++, 3);
		panel.setResizePolicy(separator, 2);
		
		// Setup the individual device panel.
		
		// Device ID list.
		gridy = 2;
		panel.add(new JLabel(getResource("DeviceList")), gridy, 0);
		advancedDeviceID = new JTextField();
		advancedDeviceID.setColumns(35);
		advancedDeviceID.setDocument(new DeviceIDDocument());
		panel.add(advancedDeviceID, gridy++, 1);
		panel.setResizePolicy(advancedDeviceID, 2);
		panel.setStretchFactor(advancedDeviceID, 1.0, 0.0);
		
		// Device Count.
		gridy = 2;
		// Starts at 1 so that adding a single device needs no typing.
		advancedDeviceCount = new JTextField("1");
		advancedDeviceCount.setColumns(3);
		advancedDeviceCount.setDocument(new IntegerDocument(0xFFFF));
		panel.add(advancedDeviceCount, gridy++, 3);
		panel.setResizePolicy(advancedDeviceCount, 2);
		
		// Add Device button.
		gridy = 2;
		try {
			JButton addButton = new JButton(new ConfigAction("AddDevice", this, "doAddDevice"));
			panel.add(addButton, gridy++, 4);
			panel.setResizePolicy(addButton, 2);
		}
		catch (Exception e) {}
		
		// List of device ID ranges.
		gridy = 3;
		advancedDeviceList = new JList();
		advancedDeviceList.setModel(new DefaultListModel());
		advancedDeviceList.setVisibleRowCount(5);
		JScrollPane scrollPane = new JScrollPane(advancedDeviceList);
		// The list occupies column 3 in row 3 and spans three rows, alongside the Remove and Clear
		// buttons in column 4.
		panel.add(scrollPane, gridy, 3, 1, 3);
		panel.setResizePolicy(scrollPane, 1);
		panel.setStretchFactor(scrollPane, 1.0, 1.0);
		
		// Remove Device button.
		try {
			gridy = 3;
			JButton removeButton = new JButton(new ConfigAction("RemoveDevice", this, "doRemoveDevice"));
			panel.add(removeButton, gridy++, 4);
			panel.setResizePolicy(removeButton, 2);

			// Clear Device button.
			JButton clearButton = new JButton(new ConfigAction("ClearDevice", this, "doClearDevices"));
			panel.add(clearButton, gridy++, 4);
			panel.setResizePolicy(clearButton, 2);
		}
		catch (Exception e) {}
		
		// Device Type.
		gridy = 6;
		panel.add(new JLabel(getResource("DeviceType")), gridy, 0);
		ArrayList deviceTypes = Connectware.getConnectware().getDeviceTypeManager().getDeviceTypeList();
		advancedDeviceType = new JComboBox(new Vector(deviceTypes));
		advancedDeviceType.setEditable(false);
		panel.add(advancedDeviceType, gridy++, 1, 1, 3);
		panel.setResizePolicy(advancedDeviceType, 2);
		panel.setStretchFactor(advancedDeviceType, 1.0, 0.0);
		
		// Device Restriction.
		panel.addRowSpacing(gridy++, 5);
		panel.add(new JLabel(getResource("DeviceRestriction")), gridy, 0);
		JPanel restrictionPanel = new JPanel();
		ButtonGroup group = new ButtonGroup();
		advancedDeviceUnrestricted = new JRadioButton(getResource("DeviceUnrestricted"), true);
		group.add(advancedDeviceUnrestricted);
		restrictionPanel.add(advancedDeviceUnrestricted);
		advancedDeviceRestricted = new JRadioButton(getResource("DeviceRestricted"));
		group.add(advancedDeviceRestricted);
		restrictionPanel.add(advancedDeviceRestricted);
		panel.add(restrictionPanel, gridy++, 1, 1, 3);
	}

	/**
	 * Initialized the class members.
	 */
	protected void initialize()
	{
		deviceIDList = new ArrayList();
	}
}
