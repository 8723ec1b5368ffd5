/*
 * Groups four serial sub-views under a heading that holds a port number combo box, which chooses
 * the serial port they all work on. Picking an entry stores the 1-based port in portSelected and
 * passes it to setViewIndex. refreshView first decides which sub-views are shown, then syncs the
 * port list with the target's serial port count, and only then lets the base class refresh. While
 * the view is active, a device change listener reruns refreshView whenever the device registry
 * changes.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.DeviceChangeListener;
import com.pelviza.config.core.DeviceChangeListenerImpl;
import com.pelviza.config.core.DeviceRegistry;
import com.pelviza.config.core.DeviceRegistryChangeEvent;
import com.pelviza.config.util.ConfigResource;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SerialView extends AggregateConfigView {

	/* Constants */
	private final int SERIAL_BASIC_VIEW  			= 0;
	private final int SERIAL_PORT_SERVICES_VIEW		= 1;
	private final int SERIAL_NETWORK_SERVICES_VIEW	= 2;
	private final int SERIAL_ADVANCED_VIEW			= 3;

	/* PortNumber selector */
	private int portCount = 0;
	private int portSelected = 0;
	private JPanel headingPanel;
	private JComboBox portSelector;
	private ActionListener portSelectionListener;

	private DeviceChangeListener deviceChangeListener;


	/* ****************************************************************************
	 * SerialView Constructor
	 * **************************************************************************** */
	public SerialView() throws Exception {
		super(true);
		addView(new SerialBasicView());
		addView(new SerialPortServicesView());
		addView(new SerialNetworkServicesView());
		addView(new SerialAdvancedView());
		// setupLayout creates portSelector and its listener, which getViewHeading and
		// refreshPortCount use without null checks.
		setupLayout();
	}



	// *************************************************************************
	//							Public Methods
	// *************************************************************************

	/* ****************************************************************************
	 * SerialView.getName()
	 * **************************************************************************** */
	public String getName() {
		return "SerialView";
	}


	/* ****************************************************************************
	 * SerialView.getViewHeading()
	 * **************************************************************************** */
	public Component getViewHeading() {
		// The heading is built on first call and cached, so later calls return the same panel.
		if (null == headingPanel) {
			headingPanel = new JPanel();
			headingPanel.setOpaque(true);
			headingPanel.setForeground(Color.white);
			headingPanel.setBackground(new Color(0, 0, 128));
			headingPanel.setLayout(new BoxLayout(headingPanel, BoxLayout.X_AXIS));


			JLabel portNumLabel = new JLabel(ConfigResource.getUiRbString("PortNumber"));
			portNumLabel.setForeground(Color.WHITE);
			headingPanel.add(portNumLabel);
			headingPanel.add(Box.createHorizontalStrut(10));

			portSelector.addActionListener(portSelectionListener);
			portSelector.setMaximumSize(new Dimension(100, 20));

			headingPanel.add(portSelector);
		}

		return headingPanel;
	}

	/* ****************************************************************************
	 * SerialView.activate()
	 * **************************************************************************** */
	public void activate() {
		super.activate();

		// The device listener is registered only while this view is active.
		addListeners(deviceChangeListener);
	}

	/* ****************************************************************************
	 * SerialView.deactivate()
	 * **************************************************************************** */
	public boolean deactivate() {
		// When the base class refuses to deactivate, the listener stays registered and false is
		// passed on.
		if (!super.deactivate()) {
			return false;
		}

		removeListeners(deviceChangeListener);
		return true;
	}


	/* ****************************************************************************
	 * SerialView.refreshView()
	 * **************************************************************************** */
	public void refreshView() {
		// Order matters: the shown sub-views and the port selection are settled before
		// super.refreshView refreshes them.
		refreshViewList();

		refreshPortCount();

		super.refreshView();
	}

	/* ****************************************************************************
	 * SerialView.refreshViewList()
	 * **************************************************************************** */
	protected void refreshViewList() {
		// Hide all configuration views
		hideAllViews();

		showView(getView(SERIAL_BASIC_VIEW));

		// Show the port services view only when a feature that uses it is enabled
		DeviceRegistry devReg = getTarget().getDeviceRegistry();
		// The port services view appears if any one of these three features is enabled; the other
		// three views always appear.
		if (devReg.isAutoConnectEnabled() || devReg.isUDPSerialEnabled() ||
			devReg.isSerialTermEnabled()) {
			showView(getView(SERIAL_PORT_SERVICES_VIEW));
		}

		showView(getView(SERIAL_NETWORK_SERVICES_VIEW));

		showView(getView(SERIAL_ADVANCED_VIEW));
	}


	/* ****************************************************************************
	 * SerialView::refreshPortCount()
	 * **************************************************************************** */
	protected void refreshPortCount() {
		int newPortCount = (null != getTarget() ? getTarget().getSerialPortCount() : 0);

		// Update our port count if it has changed
		if (newPortCount != portCount) {
			portCount = newPortCount;

			// Re-populate the list of port numbers
			portSelector.removeActionListener(portSelectionListener);
			// The listener was detached just above so the selection changes from removeAllItems
			// and addItem do not reach it; it is attached again before the final selection.
			portSelector.removeAllItems();
			for (int i=0; i<portCount; i++) {
				portSelector.addItem("" + (i+1));
			}
			portSelector.addActionListener(portSelectionListener);

			// Example: portSelected 3 with a new count of 2 becomes port 2, index 1; with a count
			// of 0 it becomes 0, and index -1 clears the selection.
			int updatedPort = this.portSelected;

			// if the view is set beyond existing ports, then set to the last port
			if (updatedPort  > portCount)
				updatedPort = newPortCount;

			// if neither of those cases were set, but we have a port count, set to port 1
			if (updatedPort == 0 && newPortCount > 0)
				updatedPort = 1;

			portSelector.setSelectedIndex(updatedPort - 1);
		}
	}



	// *************************************************************************
	//							Protected Methods
	// *************************************************************************

	/* ****************************************************************************
	 * SerialView.setupLayout()
	 * **************************************************************************** */
	protected void setupLayout() {
		/* Create the port selection controls */
		deviceChangeListener = new DeviceChangeListenerImpl() {
			// A registry change can alter both the enabled features and the port count, so the
			// whole refreshView runs.
			public void deviceRegistryChanged(DeviceRegistryChangeEvent event) {
                refreshView();
			}
		};

		portSelector = new JComboBox();
		this.portSelectionListener = new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
                // Converts the 0-based index to a port number and calls setViewIndex only when the
                // port actually changes.
                int updatedPort = portSelector.getSelectedIndex() + 1;
				if (updatedPort != portSelected) {
					portSelected = updatedPort;
					setViewIndex(portSelected);
				}
            }
        };
	}
}
