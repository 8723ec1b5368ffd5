/*
 * Runs a redirect on a device list or a group. The user enters a hostname, and doRedirect
 * validates it before sending anything. It then wraps the hostname in an address, queues one
 * redirect event on the dialog's action command and runs it in an ActionCommandWindow. The dialog
 * closes through accept only when that run succeeds.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.ActionCommandEventFactory;
import com.pelviza.config.core.ActionCommandImpl;
import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.Group;
import com.pelviza.config.core.ValidationError;
import com.pelviza.config.core.ValidationHelper;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class RedirectDialog extends ActionDialog {

	/** Widgets */
	private JTextField serverField;
	
	/**
	 * initialize runs before setupLayout, which creates serverField. doRedirect and doValidate
	 * both read that field, so layout must finish before either button can fire.
	 */
	public RedirectDialog(Frame window, DeviceList devices) {
		super(window, "RedirectDialog", devices);
		initialize();
		setupLayout();
	}
	
	public RedirectDialog(Frame window, Group group) {
		super(window, "RedirectDialog", group);
		initialize();
		setupLayout();
	}
	
	public void doRedirect() {
		// An invalid hostname returns here, so nothing is sent and the dialog stays open.
		if (!doValidate())
			return;
		
		// Get addresses in correct formats
		String addr = "en://" + serverField.getText();
		
		// Create and start the redirect command
		ActionCommandImpl cmd = (ActionCommandImpl) getActionCommand();
		ActionCommandWindow cmdWin = new ActionCommandWindow("RedirectDialog", cmd, this);
		cmdWin.addEvent("RedirectActionMsg", ActionCommandEventFactory.createRedirectEvent(addr));
		// A false result from run leaves the dialog open; accept is reached only after a
		// successful run.
		if (!cmdWin.run(true))
			return;
			
		accept();
	}
	
	protected boolean doValidate() {
		ArrayList errorList = new ArrayList();
		
		if (!ValidationHelper.isValidHostname(serverField.getText()))
			errorList.add(new ValidationError("RedirectServerValidationError"));
		
		// Any error shows every collected error under one message, puts focus back in the hostname
		// field and returns false.
		if (!errorList.isEmpty()) {
			showErrors(getResource("RedirectDialogErrorMsg"), errorList);
			serverField.requestFocus();
			return false;
		}
		
		return true;
	}
	
	
	protected void setupLayout() {
		GridPanel configPanel = new GridPanel(0, 10);
		
		// Add a description
		JLabel descLbl = new JLabel(getResource("RedirectDescription"));
		configPanel.add(descLbl, 0, 1, 0, 2);
		configPanel.setStretchFactor(descLbl, 1.0, 0.0);
		configPanel.setResizePolicy(descLbl, 1);
		configPanel.addRowSpacing(1, 10);
		
		// Address
		configPanel.add(new JLabel("Redirect To:"), 2, 0);
		serverField = new JTextField();
		serverField.setDocument(new NetworkHostnameDocument(64));
		configPanel.add(serverField, 2, 1);
		configPanel.setStretchFactor(serverField, 1.0, 0.0);
		configPanel.setResizePolicy(serverField, 2);
		configPanel.addRowExpansion(3);
				
		// Add the configuration panel
		getActionPane().setLayout(new BorderLayout());
		getActionPane().add(configPanel, BorderLayout.CENTER);
		
		try {
			// Add buttons
			getButtonPane().add(new JButton(new ConfigAction("Redirect", this, "doRedirect")));
			getButtonPane().add(new JButton(new ConfigAction("Cancel", this, "cancel")));
		}
		catch (Exception e) { }
	}
	
	protected void initialize() {
		
	}
}
