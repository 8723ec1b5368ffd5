package com.pelviza.config.ui;

import com.pelviza.config.core.Device;
import com.pelviza.config.core.DeviceList;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A component that is used to display a list of devices.
 * 
 */
class DeviceListComponent extends JPanel
{
	/**
	 * The border width is margin*2 on the sides and margin - spacing/2 on the top and bottom,
	 * because each row also adds spacing/2 above and below itself. With the defaults of 5 and 4,
	 * that gives 3 px top and bottom and 10 px on the sides.
	 */
	private int margin;
	private int spacing;
	private DeviceList deviceList;
	
	/**
	 * DeviceListComponent constructor.
	 * 
	 * @param deviceList The device list.
	 */
	public DeviceListComponent(DeviceList deviceList)
	{
		initialize();
		setDeviceList(deviceList);
	}
	
	/**
	 * Returns the device list.
	 * 
	 * @return The device list.
	 */
	public DeviceList getDeviceList()
	{
		return deviceList;
	}
	
	/**
	 * Sets the device list.
	 * 
	 * @param deviceList The device list.
	 */
	public void setDeviceList(DeviceList deviceList)
	{
		this.deviceList = deviceList;
		// Every setter rebuilds all rows from scratch. The list must be non-null, since
		// setupLayout calls size on it.
		setupLayout();
		validate();
	}

	/**
	 * Returns the margin size. The margin is the white space
	 * around the edges of the panel.
	 * 
	 * @return The margin size.
	 */
	public int getMargin()
	{
		return margin;
	}
	
	/**
	 * Sets the margin size. The margin is the white space
	 * around the edges of the panel.
	 * 
	 * @param margin The margin size.
	 */
	public void setMargin(int margin)
	{
		this.margin = margin;
		setupLayout();
		validate();
	}
	
	/**
	 * Returns the spacing size. The spacing is the white space
	 * between each group of controls.
	 * 
	 * @return The spacing size.
	 */
	public int getSpacing()
	{
		return spacing;
	}
	
	/**
	 * Sets the spacing size. The spacing is the white space
	 * between each group of controls.
	 * 
	 * @param spacing The spacing size.
	 */
	public void setSpacing(int spacing)
	{
		this.spacing = spacing;
		setupLayout();
		validate();
	}

	/**
	 * Sets up the layout of the panel with all
	 * of the settings as previously described.
	 */
	protected void setupLayout()
	{
		removeAll();
		// A margin smaller than spacing/2 would make the top and bottom insets negative.
		setBorder(BorderFactory.createEmptyBorder(margin - spacing/2, margin*2, margin - spacing/2, margin*2));

		// Components for each device row.
		JLabel deviceIDLabel;
		JLabel deviceTypeLabel;
		Component deviceListGlue;
		Device device;

		// Constraints.
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		
		// Set the layout.
		setLayout(gridbag);
		
		c.insets = new Insets(spacing/2, 0, spacing/2, 0);
		c.anchor = GridBagConstraints.NORTHWEST;
		for (int t=0; t < deviceList.size(); t++)
		{
			device = deviceList.get(t);
			// Only the last row takes vertical weight, so the extra height falls below the list
			// and the rows stay packed at the top.
			double vw = (t == deviceList.size() - 1) ? 5.0 : 0;

			deviceIDLabel = new JLabel(device.getDeviceID());
			c.gridx = 0;
			c.gridy = t;
			c.weightx = 0;
			c.weighty = vw;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.fill = GridBagConstraints.NONE;
			gridbag.setConstraints(deviceIDLabel, c);
			add(deviceIDLabel);

			deviceListGlue = Box.createHorizontalStrut(10);
			c.gridx = 1;
			c.gridy = t;
			c.weightx = 0;
			c.weighty = vw;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.fill = GridBagConstraints.NONE;
			gridbag.setConstraints(deviceListGlue, c);
			add(deviceListGlue);

			// Every device needs a non-null type, or this line throws.
			deviceTypeLabel = new JLabel(device.getDeviceType().getDeviceType());
			c.gridx = 2;
			c.gridy = t;
			// The type column takes the spare width, leaving the ID column at its natural size.
			c.weightx = 5.0;
			c.weighty = vw;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			gridbag.setConstraints(deviceTypeLabel, c);
			add(deviceTypeLabel);
		}
	}

	/**
	 * Initialized the class members.
	 */
	protected void initialize()
	{
		// Spacing defaults.
		margin = 5;
		spacing = 4;
		
		// The device list.
		deviceList = null;
	}
}
