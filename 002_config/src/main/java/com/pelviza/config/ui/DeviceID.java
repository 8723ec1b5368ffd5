/*
 * Shows a device ID as four hexadecimal fields of eight characters, separated by hyphen labels,
 * and converts between those fields and one hyphen-joined string. Both constructors must call
 * setupLayout before any field is read or written, because setupLayout creates the field array.
 */
package com.pelviza.config.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * DeviceID entry panel
 */
public class DeviceID extends JPanel
{
	/**
	 * One field per hyphen-separated part, in order; null until setupLayout runs.
	 */
	JTextField[] deviceID;
	
	public DeviceID()
	{
		initialize();
		setupLayout();
	}
	
	public DeviceID(String deviceID)
	{
		initialize();
		setupLayout();
		setDeviceID(deviceID);
	}
	
	public String getDeviceID()
	{
		String id = "";

		// Iterate through each part of the device ID.
		for (int i=0; i < 4; i++) {
			String val = deviceID[i].getText();
			// Any part not exactly eight characters makes the whole ID null, so partial entries
			// never come back as an ID.
			if (val.length() != 8)
				return null;
			if (i > 0)
				id += "-";
			id += val;
		}

		return id;
	}
	
	public void setDeviceID(String id)
	{
		// The limit of four leaves any extra hyphens in the last part, whose length then fails the
		// check.
		String[] idParts = id.split("-", 4);
		
		for (int i=0; i < idParts.length; i++) {
			// A bad part aborts before any field changes; fewer than four good parts fill only the
			// leading fields.
			if (idParts[i] == null || idParts[i].length() != 8)
				return;
		}

		for (int i=0; i < idParts.length; i++)
			deviceID[i].setText(idParts[i]);
	}

	public void requestFocus()
	{
		deviceID[0].requestFocus();
	}
	
	protected void setupLayout()
	{
		// Constraints.
		JLabel label = null;
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		
		// Set the layout.
		setLayout(gridbag);
		
		deviceID = new JTextField[4];
		for (int i=0; i < 4; i++) {
			deviceID[i] = new JTextField();
			deviceID[i].setColumns(8);
			deviceID[i].setDocument(new HexDocument(8));
			c.insets = new Insets(0,0,0,0);
			c.gridx = i * 2; // Add extra space to account for hyphens.
			c.gridy = 0;
			c.weightx = 1;
			c.weighty = 0;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.WEST; 
			gridbag.setConstraints(deviceID[i], c);
			add(deviceID[i]);
			
			// Only the three gaps between the four fields get a hyphen label, in the odd columns.
			if (i < 3) {
				label = new JLabel(" - ");
				c.insets = new Insets(0,2,0,2);
				c.gridx = i * 2 + 1;
				c.gridy = 0;
				c.weightx = 0;
				c.weighty = 0;
				c.gridwidth = 1;
				c.gridheight = 1;
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.CENTER;
				gridbag.setConstraints(label, c);
				add(label);
			}
		}
	}
	
	/**
	 * Initialized the class members.
	 */
	protected void initialize()
	{
	}
}
