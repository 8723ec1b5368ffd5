package com.pelviza.config.ui;

import com.pelviza.config.core.ActionCommandEventFactory;
import com.pelviza.config.core.ActionCommandImpl;
import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.Group;
import com.pelviza.config.core.ValidationError;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * This class displays information dialog requesting user to select a firmware file
 * to update device or group of devices.
 */
public class UpdateFirmwareDialog extends ActionDialog {

	/**
	 * Field that holds information about the file of firmware to update the device.
	 */
	private JTextField firmwareField;
	
	/**
	 * Public constructor with a set of parameters to create an instance of this dialog.
	 * 
	 * @param owner the parent frame.
	 * @param devices the list of devices to update firmware.
	 */
	public UpdateFirmwareDialog (Frame owner, DeviceList devices) {
		super(owner, "UpdateFirmware", devices);
		// initialize() runs before setupLayout(), so an override cannot reach firmwareField, which
		// is still null at that point.
		initialize();
		setupLayout();
	}
	
	/**
	 * Public constructor with a set of parameters to create an instance of this dialog.
	 * 
	 * @param owner the parent frame.
	 * @param group the group of devices to update firmware.
	 */
	public UpdateFirmwareDialog (Frame owner, Group group) {
		super(owner, "UpdateFirmware", group);
		initialize();
		setupLayout();
	}
	
	/**
	 * Initializes any aspect of the {@code UpdateFirmwareDialog} ui.  
	 * Subclasses may override this method to initialize their own ui.
	 */
	protected void initialize() {}
	
	
	/**
	 * A cancelled chooser leaves the current path in the field unchanged.
	 */
	public void doOpenFirmware() {
		JFileChooser chooser = new JFileChooser();
		int value = chooser.showOpenDialog(this);
		if(value == JFileChooser.APPROVE_OPTION) {
			File firmwareFile = chooser.getSelectedFile();
			firmwareField.setText(firmwareFile.getAbsolutePath());
		}
	}
	
	/* (non-Javadoc)
	 * @see com.pelviza.config.ui.ActionDialog#doValidate()
	 */
	protected boolean doValidate() {
		ArrayList<ValidationError> errors = new ArrayList<ValidationError>();
		// Any failure while checking the path is reported as one validation error, the same error
		// a missing file gets.
		try {
			File firmwareFile = new File(firmwareField.getText());
			// An empty field resolves to a relative path that normally does not exist, so it fails
			// here.
			if(!firmwareFile.exists()) throw new FileNotFoundException();
		} catch(Exception e) {
			errors.add(new ValidationError("UpdateFirmwareFileValidationError"));
		}
		if(!errors.isEmpty()) {
			showErrors(getResource("UpdateFirmwareErrorMsg"), errors);
			// Focus returns to the path field so the user can correct it right after the error
			// list closes.
			firmwareField.requestFocus();
			return false;
		}
		return true;
	}
	
	public void doUpdateFirmware () {
		if (!doValidate())
			return;
		ActionCommandImpl cmd = (ActionCommandImpl)getActionCommand();
		ActionCommandWindow window = new ActionCommandWindow("UpdateFirmware", cmd, this);
		window.addEvent("UpdateFirmwareActionMsg", 
				ActionCommandEventFactory.createUpdateFirmwareEvent(firmwareField.getText()));
		// The dialog stays open when the command window reports failure, so the user can retry or
		// cancel.
		if(!window.run(true)) return;
		// accept() is reached only after validation and a successful run.
		accept();
	}
	
	/**
	 * Prepare the layout of the panel.
	 */
	protected void setupLayout() {
		GridPanel actionPanel = new GridPanel(0, 10);
		
		JLabel firmwareDescriptionLabel = new JLabel(getResource("UpdateFirmwareDescription"));
		actionPanel.add(firmwareDescriptionLabel, 0, 1, 0, 3);
		actionPanel.setStretchFactor(firmwareDescriptionLabel,1.0,0.0);
		actionPanel.setResizePolicy(firmwareDescriptionLabel,1);
		actionPanel.addRowSpacing(1, 10);

		actionPanel.add(
				new JLabel(getResource("FirmwareLabel")),2,0);
		
		// firmwareField is created here, so doOpenFirmware, doValidate and doUpdateFirmware need
		// setupLayout to have run first.
		firmwareField = new JTextField();
		actionPanel.add(firmwareField,2,1);
		actionPanel.setStretchFactor(firmwareField,1.0,0.0);
		actionPanel.setResizePolicy(firmwareField,2);

		// If the browse action cannot be built, the button is left out and the path can still be
		// typed.
		try {
			actionPanel.add(new JButton(new ConfigAction("FileOpen", this, "doOpenFirmware")), 2, 2);
		} catch(Exception e) {}
		
		// add vertical expansion
		actionPanel.addRowExpansion(3);
		
		// add into the main layout
		getActionPane().setLayout(new BorderLayout());
		getActionPane().add(actionPanel);

		// add buttons		
		try {
			getButtonPane().add(new JButton(new ConfigAction("UpdateFirmware",this,"doUpdateFirmware")));
			getButtonPane().add(new JButton(new ConfigAction("Cancel",this,"cancel")));
		} catch (Exception e) {}
	}
}
