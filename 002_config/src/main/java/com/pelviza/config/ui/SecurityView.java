package com.pelviza.config.ui;

import com.pelviza.config.core.KvpField;
import com.pelviza.config.core.KvpNode;
import com.pelviza.config.core.ValidationError;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class SecurityView extends RciConfigView {
	
	/** Widgets */
	private ControlChangeAdapter fieldListener;
	private GridContentPanel content, securityContent, sshContent;
	
	/** Instance data */
	private String newPassword = "";
	private KvpField passwordModeKvpField;
	private KvpField userNameKvpField;
	private KvpNode passwordKvpField;
	private KvpField publicKeyKvpField;
	
	private JCheckBox passwordMode_UIC;
	private JTextField userName_UIC;
	private JPasswordField password_UIC;
	private JPasswordField verifyPassword_UIC;
	private JCheckBox sshMode_UIC;
	private JTextArea publicKey_UIC;
	
	
	public SecurityView() throws Exception {
		super(true);
		setIncludeSettingsFields(true);
		setupLayout();
	}

	public String getName() {
		return "SecurityView";
	}
	
	public Component getViewContent() {
		return content;
	}
	
	
	/**
	 * In multi-target mode a field is checked only when changed, since unchanged fields may hold
	 * mixed values. User name and password must be 1 to 15 characters, the public key 1 to 512.
	 */
	public void validateChanges(Collection errorList) {
		String userName = userName_UIC.getText().trim();
		String password, verifyPassword;

		// Check the user name
		if ((isSingleTarget() || (isMultipleTarget() && userNameKvpField.hasChanged())) && 
		   (userName.length() == 0 || userName.length() > 15))
			errorList.add(new ValidationError("SecurityUserLengthError"));

		// Check the password fields
		if (passwordMode_UIC.isSelected()) {
			password = String.valueOf(password_UIC.getPassword());
			verifyPassword = String.valueOf(verifyPassword_UIC.getPassword());
		
			if (isSingleTarget() || (isMultipleTarget() && passwordKvpField.hasChanged())) {
				// Make sure the password length is correct
				if (password.length() == 0 || password.length() > 15)
					errorList.add(new ValidationError("SecurityPasswordLengthError"));
	
				// Make sure the password and verify password values are the same
				else if (!password.equals(verifyPassword))
					errorList.add(new ValidationError("SecurityPasswordMismatchError"));
			}
		
			// Save the new password
			newPassword = password;
		}

		// Enable public key based access if supported by the device.
		if (getTarget().getDeviceRegistry().isSSHEnabled() && sshMode_UIC.isSelected()) {
			String publicKey = publicKey_UIC.getText().trim();

			// Make sure the public key is not invalid.
			if ((isSingleTarget() || (isMultipleTarget() && publicKeyKvpField.hasChanged())) && 
					(publicKey.length() == 0 || publicKey.length() > 512))
				errorList.add(new ValidationError("SecurityPublicKeyLengthError"));
		}
	}
	
	/**
	 * Rebuilds all widgets; with no target the panel stays empty and the widget fields keep older
	 * values.
	 */
	protected void refreshViewContent() {
		content.removeAll();
		
		if (getTarget() == null)
			return;
		
		content.addTextLine("SecurityDesc");
		userName_UIC = content.addJTextField("SecurityUserNameLbl", null, 150, fieldListener);
		content.addBlankLine();
		passwordMode_UIC = content.addJCheckBox("SecurityPasswordMode", fieldListener);
		securityContent = new GridContentPanel(1);
		password_UIC = securityContent.addJPasswordField("SecurityPasswordLbl", null, 150, fieldListener);
		verifyPassword_UIC = securityContent.addJPasswordField("SecurityVerifyPasswordLbl", null, 150, fieldListener);
		content.addSubPanel(securityContent);
		content.addBlankLine();
		
		// Show ssh keys only if the device supports it.
		if (getTarget().getDeviceRegistry().isSSHEnabled()) {
			sshMode_UIC = content.addJCheckBox("SecuritySSHMode", fieldListener);
			sshContent = new GridContentPanel(1);
			publicKey_UIC = sshContent.addJTextArea(null, null, 250, fieldListener);
			content.addSubPanel(sshContent);
			content.addBlankLine();
		}
		
		content.addVGlue();
	}
	
	protected void refreshViewData() {
		viewSettingTree.clear();
		// User name
		userNameKvpField = viewSettingTree.mergeFrom(
				getTarget().getInternalSettingTree(), "simple_password", "username");
	
		// Password mode
		passwordModeKvpField = viewSettingTree.mergeFrom(
				getTarget().getInternalSettingTree(), "simple_password", "password_mode");
		
		// Public key
		publicKeyKvpField = viewSettingTree.mergeFrom(
				getTarget().getInternalSettingTree(), "simple_password", "public_key");
		
		KvpNode group = viewSettingTree.getGroup("simple_password");
		if (group != null) {
			// Always add an empty password field; its value is not retrieved.
			passwordKvpField = new KvpNode("password");
			group.addChild(passwordKvpField);
		}
	}
	
	protected void refreshViewControls() {
		// With no password_mode setting the whole panel is disabled and nothing else is refreshed.
		if (passwordModeKvpField == null) {
			content.setContainerEnabled(false);
			return;
		}
		
		content.setContainerEnabled(true);
		
		// Enable/disable and refresh the user name
		userName_UIC.setEnabled(userNameKvpField != null);
		if (userNameKvpField != null)
			userName_UIC.setText(userNameKvpField.getStringValue());
		
		// Enable/disable and refresh the password mode
		passwordMode_UIC.setEnabled(passwordModeKvpField != null);
		if (passwordModeKvpField != null) {
			// For multiple selection, if password_mode doesn't have the same value 
			// in all targets password_mode's value will be empty and the checkbox 
			// will be selected
			if (isMultipleTarget() && passwordModeKvpField.getStringValue().length() == 0)
				passwordMode_UIC.setSelected(true);
			else
				passwordMode_UIC.setSelected(!passwordModeKvpField.getStringValue().equalsIgnoreCase("always_accept"));
		}
			
		// Enable/disable and refresh the password fields
		password_UIC.setEnabled(passwordKvpField != null);
		verifyPassword_UIC.setEnabled(passwordKvpField != null);
		
		// Refresh the values of the password fields
		if (passwordKvpField != null) {
			password_UIC.setText("");
			verifyPassword_UIC.setText("");
		}
			
		// Make sure the panel is disabled if the password mode is not enabled
		if (!passwordMode_UIC.isSelected())
			securityContent.setContainerEnabled(false);

		if (getTarget().getDeviceRegistry().isSSHEnabled()) {
			// Enable/disable the checkbox. If it does not have value then disable it.
			sshMode_UIC.setEnabled(publicKeyKvpField != null);

			if (publicKeyKvpField != null) {
				// A stored public key means SSH mode is on; an empty key means off.
				sshMode_UIC.setSelected(publicKeyKvpField.getStringValue().length() > 0);
			}

			publicKey_UIC.setEnabled(publicKeyKvpField != null);

			if (publicKeyKvpField != null) {
				publicKey_UIC.setText(publicKeyKvpField.getStringValue());
			}

			if (!sshMode_UIC.isSelected())
				sshContent.setContainerEnabled(false);
		}
	}
	


	
	private void setupLayout() {
		// Main panel
		content = new GridContentPanel(getName(), 1);
		
		fieldListener = new ControlChangeAdapter() {
			public void changePerformed(Object source, ActionEvent actionEvent, FocusEvent focusEvent) {
				if (source == userName_UIC) {
					userNameKvpField.setStringValue(userName_UIC.getText());
					
				} else if (source == passwordMode_UIC) {
					boolean passwordMode = passwordMode_UIC.isSelected();
					// "test_password" turns password checking on and "always_accept" turns it off.
					passwordModeKvpField.setStringValue(passwordMode ? "test_password" : "always_accept");
					securityContent.setContainerEnabled(passwordMode);
					
					// Clear the password fields if password mode is disabled
					if (!passwordMode) {
						if (passwordKvpField != null)
							passwordKvpField.setStringValue("");
						
						password_UIC.setText("");
						verifyPassword_UIC.setText("");
					}

				// Password changed
				} else if (source == password_UIC) {
					// Only the first field goes into the setting; the verify field is compared
					// during validation.
					passwordKvpField.setStringValue(String.valueOf(password_UIC.getPassword()));

				} else if (source == sshMode_UIC) {
					boolean sshMode = sshMode_UIC.isSelected();
					sshContent.setContainerEnabled(sshMode);

					// Clear the public key if ssh mode is disabled
					if (!sshMode) {
						if (publicKeyKvpField != null)
							publicKeyKvpField.setStringValue("");

						publicKey_UIC.setText("");
					}
				} else if (source == publicKey_UIC) {
					publicKeyKvpField.setStringValue(publicKey_UIC.getText());
					
				}
			}
		};
	}
}
