/*
 * Shows a read-only summary of one device session in a dialog. The constructor builds a
 * SessionInfoPanel of headed label and value pairs and keeps each value label in a field.
 * refreshContent then copies named session fields into those labels. Sections alternate between
 * the panel's left and right halves, which stack independently. A Close button bound to the
 * dialog's "cancel" action goes in the button pane.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.Device;
import com.pelviza.config.core.DeviceSession;

import java.awt.BorderLayout;
import java.awt.Dialog;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Class that represents a dialog that displays the information of a specific
 * session for a device.
 *  
 */
public class SessionInfoDialog extends ActionDialog
{
	// Variables.
	private DeviceSession session;
	
	/**
	 * Each value label below is the blank right-hand label returned by SessionInfoPanel.addLabel.
	 * It is created in setupLayout and given its text in refreshContent.
	 */
	private JLabel sessionID;
	private JLabel deviceID;
	
	private JLabel protocolName;
	private JLabel protocolVersion;
	
	private JLabel deviceAddress;
	private JLabel networkAddress;
	private JLabel networkType;
	
	private JLabel connectMethod;
	private JLabel connectLayer;
	private JLabel connectLayerVersion;

	private JLabel connectDate;
	private JLabel disconnectDate;
	private JLabel connectDuration;
	
	private JLabel receiveTimeout;
	private JLabel transmitTimeout;
	private JLabel receiveWaitCount;
	
	private JLabel bytesReceived;
	private JLabel bytesTransmitted;

	private JLabel connectSpeed;
	private JLabel connectRate;
	
	/**
	 * Create a Dialog that displays the information of the specified session.
	 * 
	 * @param owner the parent object.
	 * @param device the device that holds the session.
	 * @param session the session to display the information of.
	 * 
	 * @see DeviceSession
	 */
	public SessionInfoDialog(Dialog owner, Device device, DeviceSession session) {
		super(owner, "SessionInfoDialog", device);
		
		// initialize sets session to null, so it has to run before the argument is stored; called
		// afterwards it would wipe the session.
		initialize();

		// Set the session.
		this.session = session;

		// Setup the layout.
		setupLayout();
		
		// Load the session settings.
		refreshContent();
	}
	
	/**
	 * The value labels must already exist, which the constructor ensures by calling setupLayout
	 * first; otherwise every setText here would hit a null field.
	 */
	protected void refreshContent() {
		// With no session, the value labels keep the empty text that addLabel gave them.
		if (session == null)
			return;
		// Set the default settings.
		sessionID.setText(session.getId());
		// Shows the first device's ID with its first 18 characters replaced by "*-*-". For
		// example, a 22-character ID keeps only its last 4 characters. An ID shorter than 18
		// characters makes substring throw.
		deviceID.setText("*-*-"+getDeviceList().get(0).getDeviceID().substring(18));
		// Each remaining label shows one session field, looked up by key, in the same order as the
		// panel's sections.
		protocolName.setText(session.getField("prot_name"));
		protocolVersion.setText(session.getField("prot_vers"));
		deviceAddress.setText(session.getField("source"));
		networkAddress.setText(session.getField("net_addr"));
		networkType.setText(session.getField("net_type"));
		connectMethod.setText(session.getField("method"));
		connectLayer.setText(session.getField("conn_name"));
		connectLayerVersion.setText(session.getField("conn_vers"));
		connectDate.setText(session.getField("datetime_connect"));
		disconnectDate.setText(session.getField("datetime_disconnect"));
		connectDuration.setText(session.getField("duration"));
		receiveTimeout.setText(session.getField("conn_rx"));
		transmitTimeout.setText(session.getField("conn_tx"));
		receiveWaitCount.setText(session.getField("conn_wait"));
		bytesReceived.setText(session.getField("upload_bytes"));
		bytesTransmitted.setText(session.getField("download_bytes"));
		connectSpeed.setText(session.getField("speed_bps"));
		connectRate.setText(session.getField("rate_bps"));
	}
	
	protected void setupLayout() {
		// Create the main panel.
		SessionInfoPanel panel = new SessionInfoPanel();
		// The int argument picks the panel half, 0 for left and 1 for right. The eight headings
		// alternate, so each half gets four sections, and each label must use the same half as its
		// heading.
		panel.addHeading("SessionInfoDialogSessionTitle", 0);
		sessionID = panel.addLabel("SessionInfoDialogSessionID", 0);
		deviceID = panel.addLabel("SessionInfoDialogDeviceID", 0);
		panel.addSpacing(10, 0);
		panel.addHeading("SessionInfoDialogProtocolTitle", 1);
		protocolName = panel.addLabel("SessionInfoDialogProtocolName", 1);
		protocolVersion = panel.addLabel("SessionInfoDialogProtocolVersion", 1);
		panel.addSpacing(10, 1);
		panel.addHeading("SessionInfoDialogNetworkTitle", 0);
		deviceAddress = panel.addLabel("SessionInfoDialogDeviceAddrress", 0);
		networkAddress = panel.addLabel("SessionInfoDialogNetworkAddress", 0);
		networkType = panel.addLabel("SessionInfoDialogNetworkType", 0);
		panel.addSpacing(10, 0);
		panel.addHeading("SessionInfoDialogConnectionTitle", 1);
		connectMethod = panel.addLabel("SessionInfoDialogConnectionMethod", 1);
		connectLayer = panel.addLabel("SessionInfoDialogConnectionLayer", 1);
		connectLayerVersion = panel.addLabel("SessionInfoDialogConnectionLayerV", 1);
		panel.addSpacing(10, 1);
		panel.addHeading("SessionInfoDialogDetailsTitle", 0);
		connectDate = panel.addLabel("SessionInfoDialogConnectDate", 0);
		disconnectDate = panel.addLabel("SessionInfoDialogDisconnectDate", 0);
		connectDuration = panel.addLabel("SessionInfoDialogDuration", 0);
		panel.addSpacing(10, 0);
		panel.addHeading("SessionInfoDialogSettingsTitle", 1);
		receiveTimeout = panel.addLabel("SessionInfoDialogReceiveTimeout", 1);
		transmitTimeout = panel.addLabel("SessionInfoDialogTransmitTimeout", 1);
		receiveWaitCount = panel.addLabel("SessionInfoDialogReceiveWaitCount", 1);
		panel.addSpacing(10, 1);
		panel.addHeading("SessionInfoDialogStatisticsTitle", 0);
		bytesReceived = panel.addLabel("SessionInfoDialogBytesReceived", 0);
		bytesTransmitted = panel.addLabel("SessionInfoDialogBytesTransmitted", 0);
		panel.addSpacing(10, 0);
		panel.addHeading("SessionInfoDialogSpeedTitle", 1);
		connectSpeed = panel.addLabel("SessionInfoDialogConnectSpeed", 1);
		connectRate = panel.addLabel("SessionInfoDialogConnectRate", 1);
		panel.addSpacing(10, 1);
		// Added after all sections so that the stretch row lands below whichever half ended lower.
		panel.addExpansion();

		// Build the layout.
		getActionPane().setLayout(new BorderLayout());
		getActionPane().add(panel, BorderLayout.CENTER);
		
		// Buttons.
		try {
			// If building the Close action throws, the exception is dropped and the dialog opens
			// without that button.
			getButtonPane().add(new JButton(new ConfigAction("Close", this, "cancel")));
		} catch (Exception e) {}
	}
	
	/**
	 * Called from the constructor before the session argument is assigned.
	 */
	protected void initialize() {
		session = null;
	}

}
