package com.pelviza.config.ui;

import com.pelviza.config.core.KvpField;
import com.pelviza.config.core.KvpNode;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.JLabel;

/**
 * ConfigView used to display state properties of devices with
 * access via an cellular network.
 */
public class MobileStatisticsView extends RciConfigView {

	GridContentPanel content;

	JLabel regStatus_UIC;
	Box signalStrength_UIC;
	JLabel signalRssi_UIC;
	JLabel cellularID_UIC;
	JLabel location_UIC;
	JLabel serviceID_UIC;
	JLabel networkID_UIC;
	JLabel pilotBase_UIC;
	JLabel lastDropCall_UIC;
	JLabel ipAddress_UIC;
	JLabel rxData_UIC;
	JLabel txData_UIC;
	JLabel modemResets_UIC;
	JLabel inactivityTicksRx_UIC;
	JLabel inactivityTicksTx_UIC;
	JLabel modemImsi_UIC;
	JLabel modemPhoneNo_UIC;
	JLabel modemManufacturer_UIC;
	JLabel modemModelNo_UIC;
	JLabel modemSerialNo_UIC;
	JLabel modemRevision_UIC;

	/**
	 * ConfigView used to display state properties of
	 * devices with access via an cellular network.
	 * 
	 * @throws Exception If there was an error creating this view.
	 */
	public MobileStatisticsView() throws Exception {
		// State fields must be included, because this view only shows device state and has no
		// editable data.
		super(false);

		setIncludeStateFields(true);

		setupLayout();
	}

	/**
	 * @see ConfigView#getName()
	 */
	public String getName() {
		return "MobileStatisticsView"; //$NON-NLS-1$
	}

	/**
	 * @see ConfigView#getViewContent()
	 */
	public Component getViewContent() {
		return content;
	}

	/**
	 * @see ConfigView#refreshViewContent()
	 */
	protected void refreshViewContent() {
		// Rebuilding the rows on every refresh means the provider-specific rows follow the current
		// target. refreshViewControls then fills in the labels created here, so it depends on this
		// having run for the same provider.
		content.removeAll(); // remove existing content

		if (getTarget() == null)
			return;

		content.addHeadingBar("MobileStatsConnectHeading"); //$NON-NLS-1$ 

		// Registration
		regStatus_UIC = content.addJLabel("MobileStatsRegStatus", null); //$NON-NLS-1$

		// Do different stuff depending on provider
		if (getTarget().getDeviceRegistry().isMobileCingularEnabled()) {
			cellularID_UIC = content.addJLabel("MobileStatsCellID", null); //$NON-NLS-1$ 
			location_UIC = content.addJLabel("MobileStatsLocation", null); //$NON-NLS-1$ 
		} else if (getTarget().getDeviceRegistry().isMobileSprintEnabled()) {
			serviceID_UIC = content.addJLabel("MobileStatsServiceID", null); //$NON-NLS-1$
			networkID_UIC = content.addJLabel("MobileStatsNetworkID", null); //$NON-NLS-1$
			pilotBase_UIC = content.addJLabel("MobileStatsPilotBase", null); //$NON-NLS-1$
			lastDropCall_UIC = content.addJLabel("MobileStatsLastDropCall", null); //$NON-NLS-1$
		}

		// Signal strength
		content.addBlankLine();
		signalRssi_UIC = new JLabel();
		signalStrength_UIC = Box.createHorizontalBox();
		signalRssi_UIC.setAlignmentY(JLabel.BOTTOM_ALIGNMENT);
		signalRssi_UIC.setVerticalAlignment(JLabel.BOTTOM);
		signalStrength_UIC.setAlignmentY(JLabel.BOTTOM_ALIGNMENT);
		content.addField("MobileStatsRssi", signalStrength_UIC, null); //$NON-NLS-1$

		// Connection statistics
		content.addHeadingBar("MobileStatsStatsHeading"); //$NON-NLS-1$ 
		ipAddress_UIC = content.addJLabel("MobileStatsIpAddress", null); //$NON-NLS-1$ 
		rxData_UIC = content.addJLabel("MobileStatsRxData", "MobileStatsRxDataDesc"); //$NON-NLS-1$ 
		txData_UIC = content.addJLabel("MobileStatsTxData", "MobileStatsTxDataDesc"); //$NON-NLS-1$ 
		modemResets_UIC = content.addJLabel("MobileStatsModemResets", null); //$NON-NLS-1$
		inactivityTicksRx_UIC = content.addJLabel(
				"MobileStatsInactivity", "MobileStatsInactivityRxDesc"); //$NON-NLS-1$ 
		// The empty key gives this Tx row no caption of its own, so it reads as a second line
		// under the Rx inactivity row.
		inactivityTicksTx_UIC = content.addJLabel("", //$NON-NLS-1$
				"MobileStatsInactivityTxDesc"); //$NON-NLS-1$ 

		// Mobile modem info
		content.addHeadingBar("MobileStatsInfoHeading"); //$NON-NLS-1$ 

		// For Cingular, display the IMSI of the SIM card.
		if (getTarget().getDeviceRegistry().isMobileCingularEnabled())
			modemImsi_UIC = content.addJLabel("MobileStatsModemIMSI", null); //$NON-NLS-1$ 

		// For Sprint, display the phone number.
		else if (getTarget().getDeviceRegistry().isMobileSprintEnabled())
			modemPhoneNo_UIC = content.addJLabel(
					"MobileStatsModemPhoneNo", null); //$NON-NLS-1$ 
		modemManufacturer_UIC = content
				.addJLabel("MobileStatsModemManuf", null); //$NON-NLS-1$ 
		modemModelNo_UIC = content.addJLabel("MobileStatsModemModelNo", null); //$NON-NLS-1$ 
		modemSerialNo_UIC = content.addJLabel(
				"MobileStatsModemSerialNo", null); //$NON-NLS-1$ 
		modemRevision_UIC = content.addJLabel("MobileStatsModemRevision", null); //$NON-NLS-1$ 

		// Add glue at bottom to push everything to the top
		content.addVGlue();
	}

	/**
	 * @see ConfigView#refreshViewData()
	 */
	protected void refreshViewData() {
		// no view data
		return;
	}

	/**
	 * @see ConfigView#refreshViewControls()
	 */
	protected void refreshViewControls() {
		// The state tree is cleared first so no field merged on an earlier refresh stays in it.
		viewStateTree.clear(); // ensure it's clear

		int intval;
		KvpField field;
		KvpNode node;
		String stringvalue = ""; //$NON-NLS-1$
		boolean isRegistered = false;

		node = viewStateTree
				.mergeFrom(getTarget().getInternalStateTree(), "mobile_stats", "rstat"); //$NON-NLS-1$ 
		if (node != null)
			stringvalue = node.getAttribute("code"); //$NON-NLS-1$
		// A node that has no "code" attribute is treated the same as a missing node, so the
		// comparisons below never see null.
		if (stringvalue == null) // null check for poor XML
			stringvalue = ""; //$NON-NLS-1$
		regStatus_UIC.setEnabled(node != null);

		// Cingular and Sprint use different code tables, and both count only "1" (home) and "5"
		// (roaming) as registered. Any other code, including a missing one, shows "Not Available".
		if (getTarget().getDeviceRegistry().isMobileCingularEnabled()) {
			isRegistered = stringvalue.equals("1") //$NON-NLS-1$
					|| stringvalue.equals("5"); //$NON-NLS-1$

			if (stringvalue.equals("0")) //$NON-NLS-1$
				regStatus_UIC.setText("Not Registered"); //$NON-NLS-1$
			else if (stringvalue.equals("1")) //$NON-NLS-1$
				regStatus_UIC.setText("Registered (Home Network)"); //$NON-NLS-1$
			else if (stringvalue.equals("2")) //$NON-NLS-1$
				regStatus_UIC.setText("Search for Network..."); //$NON-NLS-1$
			else if (stringvalue.equals("3")) //$NON-NLS-1$
				regStatus_UIC.setText("Not Registered (Access Denied)"); //$NON-NLS-1$
			else if (stringvalue.equals("4")) //$NON-NLS-1$
				regStatus_UIC.setText("Not Available (Reason Unknown)"); //$NON-NLS-1$
			else if (stringvalue.equals("5")) //$NON-NLS-1$
				regStatus_UIC.setText("Registered (Roaming)"); //$NON-NLS-1$
			else
				regStatus_UIC.setText("Not Available"); //$NON-NLS-1$

		} else if (getTarget().getDeviceRegistry().isMobileSprintEnabled()) {
			isRegistered = stringvalue.equals("1") //$NON-NLS-1$
					|| stringvalue.equals("5"); //$NON-NLS-1$

			if (stringvalue.equals("1")) //$NON-NLS-1$
				regStatus_UIC.setText("Registered (Home Network)"); //$NON-NLS-1$
			else if (stringvalue.equals("5")) //$NON-NLS-1$
				regStatus_UIC.setText("Registered (Roaming)"); //$NON-NLS-1$
			else
				regStatus_UIC.setText("Not Available"); //$NON-NLS-1$
		}

		// If we have a Cingular modem
		if (getTarget().getDeviceRegistry().isMobileCingularEnabled()) {
			// Cellular ID
			try {
				// The cell ID is fetched only while registered (code 1 or 5); a non-numeric value
				// throws in parseInt and the catch shows "N/A". For example, 4660 is shown as
				// "0x1234 (4660)".
				if (!isRegistered)
					cellularID_UIC.setText("N/A"); //$NON-NLS-1$
				else {
					field = viewStateTree.mergeFrom(getTarget()
							.getInternalStateTree(), "mobile_stats", "cid"); //$NON-NLS-1$ 
					if (field != null) {
						stringvalue = field.getStringValue();
						intval = Integer.parseInt(stringvalue);
						cellularID_UIC.setText("0x" //$NON-NLS-1$
								+ Integer.toString(intval, 16).toUpperCase()
								+ " (" + stringvalue + ")"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			} catch (Exception ex) {
				cellularID_UIC.setText("N/A"); //$NON-NLS-1$
			}

			// Location
			try {
				if (!isRegistered)
					location_UIC.setText("N/A"); //$NON-NLS-1$
				else {
					// If the field is absent, the label keeps whatever text it had before.
					field = viewStateTree.mergeFrom(getTarget()
							.getInternalStateTree(), "mobile_stats", "lac"); //$NON-NLS-1$ 
					if (field != null) {
						stringvalue = field.getStringValue().toUpperCase();
						intval = Integer.parseInt(stringvalue);
						location_UIC.setText("0x" //$NON-NLS-1$
								+ Integer.toString(intval, 16).toUpperCase()
								+ " (" + stringvalue + ")"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			} catch (Exception ex) {
				location_UIC.setText("N/A"); //$NON-NLS-1$
			}
		}

		// If we have a Sprint modem
		if (getTarget().getDeviceRegistry().isMobileSprintEnabled()) {
			// Service ID
			try {
				if (!isRegistered)
					serviceID_UIC.setText("N/A"); //$NON-NLS-1$
				else {
					field = viewStateTree.mergeFrom(getTarget()
							.getInternalStateTree(), "mobile_stats", "sid"); //$NON-NLS-1$ 
					if (field != null) {
						stringvalue = field.getStringValue();
						intval = Integer.parseInt(stringvalue);
						serviceID_UIC.setText("0x" //$NON-NLS-1$
								+ Integer.toString(intval, 16).toUpperCase()
								+ " (" + stringvalue + ")"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			} catch (Exception ex) {
				serviceID_UIC.setText("N/A"); //$NON-NLS-1$
			}

			// Network ID
			try {
				if (!isRegistered)
					networkID_UIC.setText("N/A"); //$NON-NLS-1$
				else {
					field = viewStateTree.mergeFrom(getTarget()
							.getInternalStateTree(), "mobile_stats", "nid"); //$NON-NLS-1$ 
					if (field != null) {
						stringvalue = field.getStringValue().toUpperCase();
						intval = Integer.parseInt(stringvalue);
						networkID_UIC.setText("0x" //$NON-NLS-1$
								+ Integer.toString(intval, 16).toUpperCase()
								+ " (" + stringvalue + ")"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			} catch (Exception ex) {
				networkID_UIC.setText("N/A"); //$NON-NLS-1$
			}

			// Pilot base
			try {
				if (!isRegistered)
					pilotBase_UIC.setText("N/A"); //$NON-NLS-1$
				else {
					field = viewStateTree.mergeFrom(getTarget()
							.getInternalStateTree(), "mobile_stats", "pilotbase"); //$NON-NLS-1$ 
					if (field != null) {
						stringvalue = field.getStringValue().toUpperCase();
						intval = Integer.parseInt(stringvalue);
						pilotBase_UIC.setText("0x" //$NON-NLS-1$
								+ Integer.toString(intval, 16).toUpperCase()
								+ " (" + stringvalue + ")"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			} catch (Exception ex) {
				pilotBase_UIC.setText("N/A"); //$NON-NLS-1$
			}

			// Last dropped call reason
			try {
				// Unlike the fields above, the drop reason is shown whether or not the modem is
				// registered.
				field = viewStateTree.mergeFrom(getTarget()
						.getInternalStateTree(), "mobile_stats", "dropreason"); //$NON-NLS-1$ 
				if (field != null)
					lastDropCall_UIC.setText(field.getStringValue());
			} catch (Exception ex) {
				lastDropCall_UIC.setText("N/A"); //$NON-NLS-1$
			}
		}

		// The box is rebuilt on every refresh because the bar count depends on the "max" the
		// device reports, which can change between refreshes.
		this.signalStrength_UIC.removeAll();
		node = viewStateTree.mergeFrom(getTarget().getInternalStateTree(),
				"mobile_stats", "quality"); //$NON-NLS-1$ 
		stringvalue = null;
		int maxValues = -1;
		if (node != null)
			stringvalue = node.getAttribute("max"); //$NON-NLS-1$
		if (stringvalue == null) // null check for poor XML
			maxValues = -1;
		else {
			try {
				maxValues = Integer.parseInt(stringvalue);
			} catch (Exception ex) { // bad integer parse
			}
		}

		int quality = -1;
		try {
			// A null node throws here and is caught, so quality stays -1 and every bar is drawn
			// unfilled.
			quality = Integer.parseInt(node.getStringValue());
		} catch (Exception ex) { // bad integer parse or missing node
		}

		// Bars are drawn only when the device reports a positive "max"; a missing, zero or
		// unparsable max leaves -1 and shows the RSSI text alone. For example, max 5 and quality 3
		// draws five bars 10 to 50 pixels high with the first three filled.
		if (maxValues > 0) {
			for (int i = 0; i < maxValues; i++) {
				JLabel label = new JLabel(new MobileBarIcon(10, (i + 1) * 10,
						(i < quality)));
				label.setAlignmentY(JLabel.BOTTOM_ALIGNMENT);
				label.setVerticalAlignment(JLabel.BOTTOM);
				this.signalStrength_UIC.add(label);
			}
			this.signalStrength_UIC.add(Box.createHorizontalStrut(10));
		}
		// The RSSI label is re-added after removeAll, so it always sits to the right of any bars,
		// followed by glue that keeps the group left-aligned.
		this.signalStrength_UIC.add(signalRssi_UIC);
		this.signalStrength_UIC.add(Box.createHorizontalGlue());

		field = viewStateTree.mergeFrom(getTarget().getInternalStateTree(),
				"mobile_stats", "rssi"); //$NON-NLS-1$ 
		this.signalRssi_UIC.setEnabled(field != null);
		if (field != null) {

			// An unparsable value leaves 0, which falls outside every range below and is shown as
			// "Not Available (0 dBm)".
			intval = 0;
			try {
				intval = Integer.parseInt(field.getStringValue());
			} catch (Exception ex) { // bad integer parse
			}

			// Based on the value, find what to display
			String rssiLabel = null;
			// @formatter:off
			if (intval <= -101)
				rssiLabel = "Not Acceptable"; //$NON-NLS-1$

			else if (intval >= -100 && intval <= -91)
				rssiLabel = "Weak"; //$NON-NLS-1$

			else if (intval >= -90 && intval <= -81)
				rssiLabel = "Moderate"; //$NON-NLS-1$

			else if (intval >= -80 && intval <= -75)
				rssiLabel = "Good"; //$NON-NLS-1$

			else if (intval >= -74 && intval <= -1)
				rssiLabel = "Excellent"; //$NON-NLS-1$

			else
				rssiLabel = "Not Available"; //$NON-NLS-1$
			// @formatter:on
			this.signalRssi_UIC.setText(rssiLabel + " (" + intval + " dBm)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		// Find stuff in current state
		refreshViewField(ipAddress_UIC, "ppp_stats", 2, "ip_address"); //$NON-NLS-1$ //$NON-NLS-2$

		// RxData
		refreshViewField(rxData_UIC, "ppp_stats", 2, "rx_data"); //$NON-NLS-1$ //$NON-NLS-2$

		// TxData
		refreshViewField(txData_UIC, "ppp_stats", 2, "tx_data"); //$NON-NLS-1$ //$NON-NLS-2$

		// Modem resets
		refreshViewField(modemResets_UIC, "ppp_stats", 2, "modem_resets"); //$NON-NLS-1$ //$NON-NLS-2$

		// Inactivity Rx Timer
		refreshViewField(inactivityTicksRx_UIC, "ppp_stats", 2, "idle_timer_rx"); //$NON-NLS-1$ //$NON-NLS-2$

		// Inactivity Tx Timer
		refreshViewField(inactivityTicksTx_UIC, "ppp_stats", 2, "idle_timer_tx"); //$NON-NLS-1$ //$NON-NLS-2$

		// If we have a Cingular modem
		if (getTarget().getDeviceRegistry().isMobileCingularEnabled()) {
			// IMSI
			refreshViewField(modemImsi_UIC, "mobile_stats", "imsi"); //$NON-NLS-1$ //$NON-NLS-2$

			// If we have a Sprint modem
		} else if (getTarget().getDeviceRegistry().isMobileSprintEnabled()) {
			// Phone No
			refreshViewField(modemPhoneNo_UIC, "mobile_stats", "phnum"); //$NON-NLS-1$ //$NON-NLS-2$ 
		}

		refreshViewField(modemManufacturer_UIC, "mobile_stats", "manuf"); //$NON-NLS-1$ //$NON-NLS-2$
		refreshViewField(modemModelNo_UIC, "mobile_stats", "model"); //$NON-NLS-1$ //$NON-NLS-2$
		refreshViewField(modemSerialNo_UIC, "mobile_stats", "sn"); //$NON-NLS-1$ //$NON-NLS-2$
		refreshViewField(modemRevision_UIC, "mobile_stats", "rev"); //$NON-NLS-1$ //$NON-NLS-2$

	}

	// see if we have the value in state and set the UI controls appropriately
	protected void refreshViewField(JLabel label, String group, String tag) {
		// Index 1 is used for groups that have only one instance; the ppp_stats rows above use
		// index 2.
		refreshViewField(label, group, 1, tag);
	}

	// see if we have the value in state and set the UI controls appropriately
	protected void refreshViewField(JLabel label, String group, int ndx,
			String tag) {
		KvpField field = viewStateTree.mergeFrom(getTarget()
				.getInternalStateTree(), group, ndx, tag, 1);
		label.setEnabled(field != null);
		if (field != null) {
			// When several targets are shown and their values differ, the merged field is empty,
			// so it is shown as "varies" instead of blank.
			if (isMultipleTarget() && field.getStringValue().length() == 0)
				label.setText("varies"); //$NON-NLS-1$
			else
				label.setText(field.getStringValue());
		}
	}

	/**
	 * Called just once from constructor to setup the view's layout.
	 */
	private void setupLayout() {
		content = new GridContentPanel(getName(), 1);
	}
}
