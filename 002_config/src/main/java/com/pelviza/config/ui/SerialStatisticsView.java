/*
 * Shows read-only signal states and error and traffic counters for one serial port, read from the
 * "serial_stats" group of the target's state tree at the current view index. When the device
 * reports more than one serial port, a port combo box is added, and choosing an entry passes the
 * 1-based port number to setViewIndex. refreshViewContent builds the labels, refreshViewData
 * fetches one KvpField per label, and refreshViewControls first brings the port list up to date
 * and then copies each field's text into its label. portCount and portSelected are shared by
 * refreshPortCount and the port listener to keep the combo box and the chosen port in step.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.KvpField;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class SerialStatisticsView extends RciConfigView {

	// Private variables
	private GridContentPanel content;
	/**
	 * Both grids are rebuilt on every refreshViewContent; signalsContent has five columns and
	 * countersContent two.
	 */
	private GridContentPanel signalsContent;
	private GridContentPanel countersContent;
	private ActionListener portSelectionListener;
	/**
	 * Number of entries last loaded into port_UIC; resetting it to 0 makes the next
	 * refreshPortCount reload the list.
	 */
	private int portCount = 0;
	/**
	 * 1-based number of the chosen port; 0 means no port has been chosen yet.
	 */
	private int portSelected = 0;

    /** Serial statistics kvpFields */
    private KvpField	overrunErrKvpField;
    /**
     * A field is null when the state tree lacks it, which disables its label in refreshViewField.
     */
    private KvpField	overflowErrKvpField;
    private KvpField	frameErrKvpField;
    private KvpField	parityErrKvpField;

    private KvpField	rxKvpField;
    private KvpField	txKvpField;

    private KvpField	dtrKvpField;
    private KvpField	rtsKvpField;
    private KvpField	ctsKvpField;
    private KvpField	dsrKvpField;
    private KvpField	dcdKvpField;

    private KvpField    rtsToggleKvpField;

    /**
     * Created only when the device reports more than one serial port; refreshPortCount skips it
     * while it is null.
     */
    private JComboBox	port_UIC ;

    /** UI Components */
    private JLabel		overrunErr_UIC;
    private JLabel		overflowErr_UIC;
    private JLabel		frameErr_UIC;
    private JLabel		parityErr_UIC;

    private JLabel		rx_UIC;
    private JLabel		tx_UIC;

    private JLabel		dtr_UIC;
    private JLabel		rts_UIC;
    private JLabel		cts_UIC;
    private JLabel		dsr_UIC;
    private JLabel		dcd_UIC;

    private JLabel      rtsToggle_UIC;


	/* ****************************************************************************
	 * SerialStatisticsView Constructor
	 * **************************************************************************** */
	public SerialStatisticsView() throws Exception {
		super(true);
		setIncludeStateFields(true);
		setupLayout();
	}



	// *************************************************************************
	//							Public Methods
	// *************************************************************************

	/* ****************************************************************************
	 * ConfigView.getName()
	 * **************************************************************************** */
	public String getName() {
		return "SerialStatisticsView";
	}


	/* ****************************************************************************
	 * ConfigView.getViewContent()
	 * **************************************************************************** */
	public Component getViewContent() {
		return content;
	}


	// *************************************************************************
	//							Protected Methods
	// *************************************************************************

	/* ****************************************************************************
     * ConfigView::refreshViewContent()
	 * **************************************************************************** */
	protected void refreshViewContent() {
		// Clearing first stops repeated refreshes from stacking panels; with no target the panel
		// stays empty.
		content.removeAll();

		if (getTarget() == null)
			return;

		// Add a port selector when the device has more than one serial port
		if (getTarget().getDeviceRegistry().getSerialPortCount() > 1)
		{
			// The combo box starts with the single entry "1"; refreshPortCount replaces it with
			// the real list.
			String [] initialPortNumbers = new String[1];
			initialPortNumbers[0] = "1";
			GridContentPanel gcpPort = new GridContentPanel(1);
			port_UIC = gcpPort.addJComboBox("PortNumber", "", initialPortNumbers, portSelectionListener);
			// Clear the stored count so refreshPortCount fills this new selector.
			portCount = 0;
	       	content.addSubPanel(gcpPort);
			content.addBlankLine();
		}

		// Start with some configuration controls
		content.addHeadingBar("SerialSignalsHeading");

		//create a grid for signals
		signalsContent = new GridContentPanel(5);


		// The five signals share one row, one per column of signalsContent.
		dtr_UIC = signalsContent.addJLabel("DTR", null, 25, 0, false);
        rts_UIC = signalsContent.addJLabel("RTS", null, 25, 1, false);
        cts_UIC = signalsContent.addJLabel("CTS", null, 25, 2, false);
        dsr_UIC = signalsContent.addJLabel("DSR", null, 25, 3, false);
        dcd_UIC = signalsContent.addJLabel("DCD", null, 25, 4, true);

        // rtsToggle_UIC exists only under this registry flag, so refreshViewControls checks the
        // same flag before updating it.
        if (getTarget().getDeviceRegistry().isRTSToggleEnabled())
            rtsToggle_UIC = signalsContent.addJLabel("RtsToggle", null, 25);

		content.addSubPanel(signalsContent);


		content.addHeadingBar("SerialStatisticsHeading");

		// create a grid to display statistics for this serial port
	    countersContent = new GridContentPanel(2);
	    // Counters are laid out in pairs across the two columns: TX with RX, overrun with
	    // overflow, frame with parity.
	    tx_UIC = countersContent.addJLabel("TX", null, 100, 0, false);
		rx_UIC = countersContent.addJLabel("RX", null, 100, 1, true);

		overrunErr_UIC = countersContent.addJLabel("OverrunErr", null, 100, 0, false);
		overflowErr_UIC = countersContent.addJLabel("OverflowErr", null, 100, 1, true);

		frameErr_UIC = countersContent.addJLabel("FrameErr", null, 100, 0, false);
		parityErr_UIC = countersContent.addJLabel("ParityErr", null, 100, 1, true);
		content.addSubPanel(countersContent);


		//add vertical glue to the content panel so everything floats up
		content.addVGlue();
	}


	/* ****************************************************************************
     * ConfigView::refreshViewData()
	 * **************************************************************************** */
	protected void refreshViewData() {
		viewSettingTree.clear();
		// viewNumber selects which serial port's "serial_stats" entries are read.
		int viewNumber = getViewIndex();

		/* Save the KvpFields */
		overrunErrKvpField				= viewStateTree.mergeFrom(getTarget().getInternalStateTree(), "serial_stats", viewNumber, "overrun_err", 1);
		overflowErrKvpField				= viewStateTree.mergeFrom(getTarget().getInternalStateTree(), "serial_stats", viewNumber, "overflow_err", 1);
		frameErrKvpField				= viewStateTree.mergeFrom(getTarget().getInternalStateTree(), "serial_stats", viewNumber, "frame_err", 1);
		parityErrKvpField				= viewStateTree.mergeFrom(getTarget().getInternalStateTree(), "serial_stats", viewNumber, "parity_err", 1);

		rxKvpField						= viewStateTree.mergeFrom(getTarget().getInternalStateTree(), "serial_stats", viewNumber, "rx", 1);
		txKvpField						= viewStateTree.mergeFrom(getTarget().getInternalStateTree(), "serial_stats", viewNumber, "tx", 1);

        dtrKvpField                     = viewStateTree.mergeFrom(getTarget().getInternalStateTree(), "serial_stats", viewNumber, "dtr", 1);
        rtsKvpField                     = viewStateTree.mergeFrom(getTarget().getInternalStateTree(), "serial_stats", viewNumber, "rts", 1);
        ctsKvpField                     = viewStateTree.mergeFrom(getTarget().getInternalStateTree(), "serial_stats", viewNumber, "cts", 1);
        dsrKvpField                     = viewStateTree.mergeFrom(getTarget().getInternalStateTree(), "serial_stats", viewNumber, "dsr", 1);
        dcdKvpField                     = viewStateTree.mergeFrom(getTarget().getInternalStateTree(), "serial_stats", viewNumber, "dcd", 1);

        rtsToggleKvpField				= viewStateTree.mergeFrom(getTarget().getInternalStateTree(), "serial_stats", viewNumber, "rts_toggle", 1);
	}

	/* ****************************************************************************
     * ConfigView::refreshViewControls()
	 * **************************************************************************** */
	protected void refreshViewControls() {
		// The port list is synced with the target before any label is filled.
		refreshPortCount();

		refreshViewField(overrunErr_UIC, overrunErrKvpField);
		refreshViewField(overflowErr_UIC, overflowErrKvpField);
		refreshViewField(frameErr_UIC, frameErrKvpField);
		refreshViewField(parityErr_UIC, parityErrKvpField);

		refreshViewField(rx_UIC, rxKvpField);
		refreshViewField(tx_UIC, txKvpField);

		refreshViewField(dtr_UIC, dtrKvpField);
        refreshViewField(rts_UIC, rtsKvpField);
        refreshViewField(cts_UIC, ctsKvpField);
        refreshViewField(dsr_UIC, dsrKvpField);
        refreshViewField(dcd_UIC, dcdKvpField);

        // Without this check the call would reach a label that was never created.
        if (getTarget().getDeviceRegistry().isRTSToggleEnabled())
            refreshViewField(rtsToggle_UIC, rtsToggleKvpField);
	}

	/* ****************************************************************************
     * SerialStatisticsView::refreshViewField()
	 * **************************************************************************** */
	protected void refreshViewField(JLabel comp, KvpField field_data) {
		// A missing field disables the label and leaves its old text; a present field always
		// replaces the text, so a single target with an empty value shows an empty label.
		comp.setEnabled(null != field_data);
		if (null != field_data) {
			/* Multi-select targets show "varies" for an empty value */
			if (isMultipleTarget() && field_data.getStringValue().length() == 0) {
				comp.setText("varies");
			}
			else {
				comp.setText(field_data.getStringValue());
			}
		}
	}

	/* ****************************************************************************
     * SerialStatisticsView::refreshPortCount()
	 * **************************************************************************** */
	protected void refreshPortCount() {
		// With no target the count is 0, so the list is emptied.
		int newPortCount = (null != getTarget() ? getTarget().getSerialPortCount() : 0);

		// Update our port count if it has changed
		if (newPortCount != portCount) {
			portCount = newPortCount;

			// The listener is detached while items are removed and added, because those calls
			// change the selection and would otherwise trigger it mid-rebuild.
			if (null != port_UIC) {
				port_UIC.removeActionListener(portSelectionListener);
				port_UIC.removeAllItems();
				for (int i=0; i<portCount; i++)
					port_UIC.addItem("" + (i+1));
				port_UIC.addActionListener(portSelectionListener);
			}

			// Example: portSelected 4 with a new count of 2 gives port 2, index 1; portSelected 0
			// with a count of 3 gives port 1, index 0.
			int updatedPort = this.portSelected;

			// if the view is set beyond existing ports, then set to the last port
			if (updatedPort  > portCount)
				updatedPort = newPortCount;

			// if neither of those cases were set, but we have a port count, set to port 1
			if (updatedPort == 0 && newPortCount > 0)
				updatedPort = 1;

			if (port_UIC != null)
			{
				// The listener is attached again by now, so this selection can reach it and update
				// portSelected; with no ports updatedPort stays 0 and index -1 clears the
				// selection.
				port_UIC.setSelectedIndex(updatedPort - 1);
			}
		}
	}


	// *************************************************************************
	//							Private Methods
	// *************************************************************************


	/* ****************************************************************************
	 * SerialStatisticsView.setupLayout()
	 * **************************************************************************** */
	private void setupLayout() {
		// Create the grid panel to hold the data
		content = new GridContentPanel(getName(), 1);

        // Combo indexes are 0-based and ports 1-based; setViewIndex is called only when the number
        // differs from portSelected, so reselecting the same port does nothing.
        this.portSelectionListener = new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
                int updatedPort = port_UIC.getSelectedIndex() + 1;
				if (updatedPort != portSelected)
				{
					portSelected = updatedPort;
					setViewIndex(portSelected);
				}
            }
        };
	}

}
