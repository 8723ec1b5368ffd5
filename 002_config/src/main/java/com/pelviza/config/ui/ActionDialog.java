package com.pelviza.config.ui;

import com.pelviza.config.core.ActionCommand;
import com.pelviza.config.core.Device;
import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.Group;
import com.pelviza.config.util.ConfigResource;
import com.pelviza.config.util.ConfigSettings;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;

/**
 * Confirmation dialog listing the devices or group an action will be applied to.
 */
public class ActionDialog extends CommonDialog {
	
	private Group group;
	private DeviceList deviceList;
	private DeviceListPanel devicePanel;
	
	/**
	 * Initializes an action dialog for the specified title and device.
	 * 
	 * @param parent	- The parent dialog.
	 * @param title		- The title for this dialog's window frame.
	 * @param device	- The device the action will be applied to.
	 */
	public ActionDialog(Dialog parent, String title, Device device) {
		super(parent, title);
		initialize();
		DeviceList devList = new DeviceList();
		devList.add(device);
		// setDeviceList runs before setupLayout, so devicePanel is still null here and only the
		// sub-heading is set; setupLayout then builds the panel from this list.
		setDeviceList(devList);
		setupLayout();
	}
	
	/**
	 * Initializes an action dialog for the specified title and device.
	 * 
	 * @param parent	- The parent frame.
	 * @param title		- The title for this dialog's window frame.
	 * @param device	- The device the action will be applied to.
	 */
	public ActionDialog(Frame parent, String title, Device device) {
		super(parent, title);
		initialize();
		DeviceList devList = new DeviceList();
		devList.add(device);
		setDeviceList(devList);
		setupLayout();
	}
	
	/**
	 * Initializes an action dialog for the specified title and device list.
	 * 
	 * @param parent	- The parent dialog.
	 * @param title		- The title for this dialog's window frame.
	 * @param deviceList- The device list the action will be applied to.
	 */
	public ActionDialog(Dialog parent, String title, DeviceList deviceList) {
		super(parent, title);
		initialize();
		setDeviceList(deviceList);
		setupLayout();
	}
	
	/**
	 * Initializes an action dialog for the specified title and device list.
	 * 
	 * @param parent	- The parent frame.
	 * @param title		- The title for this dialog's window frame.
	 * @param deviceList- The device list the action will be applied to.
	 */
	public ActionDialog(Frame parent, String title, DeviceList deviceList) {
		super(parent, title);
		initialize();
		setDeviceList(deviceList);
		setupLayout();
	}
	
	/**
	 * Initializes an action dialog for the specified title and group.
	 * 
	 * @param parent	- The parent dialog.
	 * @param title		- The title for this dialog's window frame.
	 * @param group		- The group the action will be applied to.
	 */
	public ActionDialog(Dialog parent, String title, Group group) {
		super(parent, title);
		initialize();
		// Also sets the device list from the group, so a group-based dialog fills both fields.
		setGroup(group);
		setupLayout();
	}
	
	/**
	 * Initializes an action dialog for the specified title and group.
	 * 
	 * @param parent	- The parent frame.
	 * @param title		- The title for this dialog's window frame.
	 * @param group		- The group the action will be applied to.
	 */
	public ActionDialog(Frame parent, String title, Group group) {
		super(parent, title);
		initialize();
		setGroup(group);
		setupLayout();
	}
	
	/**
	 * Returns the device list.
	 */
	public DeviceList getDeviceList() {
		return deviceList;
	}
	
	/**
	 * Sets a new list with the specified devices.
	 * 
	 * @param deviceList - The device list the action will be applied to.
	 */
	public void setDeviceList(DeviceList deviceList) {
		this.deviceList = deviceList;
		// The panel exists only after setupLayout, so calls from the constructors skip this.
		if (devicePanel != null)
			devicePanel.setDeviceList(deviceList);
		
		String msg = getSubHeading();
		// The sub-heading text is filled with two arguments: a group phrase, empty when there is
		// no group, and a device phrase.
		String grpName = (group != null ? "the "+group.getName()+" group with" : "");
		// One device (or none) reads "device"; more read the count, e.g. 5 gives "5 devices".
		String devName = (deviceList.size() > 1 ? deviceList.size()+" devices" : "device");
		super.getSubHeadingLabel().setText(ConfigResource.getUiRbString(msg, new Object[]{grpName, devName}));
	}
	
	/**
	 * Returns the group for the current action.
	 */
	public Group getGroup() {
		return this.group;
	}
	
	/**
	 * Sets the group for the current action.
	 * 
	 * @param group - The group the action will be applied to.
	 */
	public void setGroup(Group group) {
		this.group = group;
		// A null group throws here, because its device list is read without a check.
		setDeviceList(group.getDeviceList());
	}
	
	/**
	 * Returns the action command based on the type of target
	 * for this dialog.
	 */
	public ActionCommand getActionCommand() {
		// A group takes precedence over its own device list, since both are set when a group is
		// given.
		if (group != null) return group;
		if (deviceList != null) return deviceList;
		return null;
	}
	
	/**
	 * Computes the required size for the window based on the current
	 * layout of its internal components.
	 */
	protected void setPreferredSize() {
		super.setPreferredSize();
		// Widens to the device panel plus 75 and adds 30 to the packed height; devicePanel must
		// already exist.
		this.setSize((int)devicePanel.getPreferredSize().getWidth()+75,
				(int)this.getSize().getHeight()+30);
	}
	
	/* (non-Javadoc)
	 * @see com.pelviza.config.ui.CommonDialog#loadProfile(java.lang.String)
	 */
	protected void loadProfile(String profilePath) {
		super.loadProfile(profilePath);
		
		String deviceViewRef = "ActionDialog";
        Color devicePanelBg = ConfigSettings.getColor(profilePath,
                "DevicePanelBackground",
                deviceViewRef,
                "DevicePanelBackground");
        Color devicePanelFg = ConfigSettings.getColor(profilePath,
                "DevicePanelForeground",
                deviceViewRef,
                "DevicePanelForeground");
        // Colors missing from the profile leave the defaults set in setupLayout.
        if (devicePanelFg != null)
            devicePanel.setForeground(devicePanelFg);
        if (devicePanelBg != null)
            devicePanel.setBackground(devicePanelBg);
	}

	/* (non-Javadoc)
	 * @see com.pelviza.config.ui.CommonDialog#saveProfile(java.lang.String)
	 */
	protected void saveProfile(String profilePath) {
		super.saveProfile(profilePath);
	}
    
    private void setupLayout() {
		Container cont = getInformationPane();
		
		devicePanel = new DeviceListPanel(deviceList);
		devicePanel.setForeground(Color.BLACK);
		devicePanel.setBackground(Color.WHITE);
		// Shows at most three rows, fewer when the list is shorter; the panel scrolls for longer
		// lists.
		devicePanel.setVisibleDeviceCount(Math.min(deviceList.size(), 3));
		
		cont.add(devicePanel);
    }
    
    protected void initialize() {
    	group = null;
    	deviceList = null;
    	devicePanel = null;
    }
}
