/*
 * Runs a restore on a device list or a group. The dialog shows a description with Restore and
 * Cancel buttons. doRestore queues one restore event on the dialog's action command, runs it in an
 * ActionCommandWindow, and closes the dialog through accept only when the run succeeds.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.ActionCommandEventFactory;
import com.pelviza.config.core.ActionCommandImpl;
import com.pelviza.config.core.DeviceCommandException;
import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.Group;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JLabel;

public class RestoreDialog extends ActionDialog {
	
	public RestoreDialog(Frame window, DeviceList devices) {
		super(window, "RestoreDialog", devices);
		initialize();
		setupLayout();
	}
	
	public RestoreDialog(Frame window, Group group) {
		super(window, "RestoreDialog", group);
		initialize();
		setupLayout();
	}
	
	/**
	 * There is no user input to check, so the command starts at once without a validation step.
	 */
	public void doRestore() throws DeviceCommandException {
		
		// Create and start the restore command
		ActionCommandImpl cmd = (ActionCommandImpl) getActionCommand();
		ActionCommandWindow cmdWin = new ActionCommandWindow("RestoreDialog", cmd, this);
		cmdWin.addEvent("RestoreActionMsg", ActionCommandEventFactory.createRestoreEvent());
		// On a false result the dialog stays open, and the user can press Restore again or cancel.
		if (!cmdWin.run(true))
			return;
			
		accept();
	}
	
	protected void setupLayout() {
		GridPanel configPanel = new GridPanel(0, 10);
	
		// Add a description
		JLabel descLbl = new JLabel(getResource("RestoreDescription"));
		configPanel.add(descLbl, 0, 0);
		configPanel.setStretchFactor(descLbl, 1.0, 0.0);
		configPanel.setResizePolicy(descLbl, 1);
		configPanel.addRowExpansion(1);
		
		// Add the configuration panel
		getActionPane().setLayout(new BorderLayout());
		getActionPane().add(configPanel, BorderLayout.CENTER);
		
		try {
			// Add buttons
			getButtonPane().add(new JButton(new ConfigAction("Restore", this, "doRestore")));
			getButtonPane().add(new JButton(new ConfigAction("Cancel", this, "cancel")));
		}
		catch (Exception e) { }
	}
	
	protected void initialize() {
		
	}
}
