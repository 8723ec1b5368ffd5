/*
 * Shows one tab per added device in a split pane above a message area, with a status panel and a
 * progress bar at the bottom. Each new tab holds a loading placeholder. Selecting the tab, or its
 * reconnect action, starts a background thread that refreshes the device's state and setting
 * trees. On success, that thread swaps a configuration panel into the tab on the UI thread. Tab
 * positions and deviceList positions must stay aligned, because each maps to the other by index.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.Device;
import com.pelviza.config.core.DeviceChangeListener;
import com.pelviza.config.core.DeviceChangeListenerImpl;
import com.pelviza.config.core.DeviceCommandException;
import com.pelviza.config.core.DeviceRegistryChangeEvent;
import com.pelviza.config.util.Busy;
import com.pelviza.config.util.ConfigSettings;
import com.pelviza.config.util.StatusDisplay;
import com.pelviza.config.util.SystemLog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WorkspacePanel extends CustomPanel implements StatusDisplay {

	/**
	 * Devices in the order they were added; entry i is meant to belong to tab i of tabPane, which
	 * the tab listener and loadDeviceByID rely on.
	 */
	ArrayList deviceList;	
	StatusPanel statusPanel = null;
	JProgressBar progressBar = null;
	private MessageArea messageArea;
	JTabbedPane tabPane;
	DeviceChangeListener registryChangeListener;

	public WorkspacePanel() throws Exception {
		super("Workspace");
		deviceList = new ArrayList();
		
		setLayout(new BorderLayout());
		// The settings color is applied only when there is no background image and no background
		// color with nonzero alpha.
		if(backgroundImage != null || (backgroundColor != null && backgroundColor.getAlpha() != 0))
			;
		else
			setBackground(ConfigSettings.getColor("WindowSettings","BackgroundColor"));
		
		tabPane = new JTabbedPane(JTabbedPane.BOTTOM);
		// Alpha 0 makes the tab pane's background fully transparent.
		tabPane.setBackground(new Color(0, 0, 0, 0));
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, tabPane, getMessageAreaPanel());
		splitPane.setOpaque(false);
		// A location of -1 places the divider from the children's preferred sizes, and resize
		// weight 1.0 gives all extra height to the tabs above.
		splitPane.setDividerLocation(-1);
		splitPane.setResizeWeight(1.0);
		splitPane.setDividerSize(3);
		
		add(splitPane, BorderLayout.CENTER);
		add(getStatusPanel(), BorderLayout.SOUTH);

		setOpaque(true);
		setBackground(Color.white);
		getStatusPanel().addTrayComponent(getProgressBar());

		// Attached to every device in addDevice; its registry change handler does nothing.
		registryChangeListener = new DeviceChangeListenerImpl() {
			public void deviceRegistryChanged(DeviceRegistryChangeEvent evt) {}
		};

		ChangeListener tabChangeListener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// With no devices there is no entry to map the selected tab to.
				if (deviceList.size() == 0)
					return;

				int index = tabPane.getSelectedIndex();

				if (index >= 0) {
					Busy.begin("Loading...");

					// tabs that already show a loaded device need no reload
					if(!(tabPane.getComponentAt(index) instanceof ConfigAppPanel)) {
						// Assumes the tab index equals the list index; selecting the third tab
						// loads deviceList.get(2).
						Device device = (Device)deviceList.get(index);
						loadDevice(device);
					}
					Busy.end();
				}
			}
		};

		tabPane.addChangeListener(tabChangeListener);

		Busy.registerGUIComponent(this);
	}

	public void addDevice(Device device) {
		deviceList.add(device);
		device.addListener(registryChangeListener);
		try {
			// The reconnect action is bound to loadDeviceByID with this device's ID, so the
			// placeholder can retry after a failed load.
			ConfigAction act = new ConfigAction("Reconnect", this, "loadDeviceByID", device.getDeviceID());
			ConfigLoadingPanel panel = new ConfigLoadingPanel(device.getDeviceID(), act);
			panel.setStatus("Initializing Device...Waiting");
			tabPane.add(device.getDeviceID().toUpperCase(), panel);
		} catch(Exception e){
			SystemLog.debug("Unable to create ConfigLoadingPanel", e);
		}
	}

	public void loadDeviceByID(String deviceId) {
		Busy.begin("Loading...");
		int i = 0;
		Device device = null;
		// Linear search by ID; if no device matches, i ends equal to the list size and nothing is
		// loaded.
		for (i = 0; i < deviceList.size(); i++) {
			device = (Device)deviceList.get(i);
			if (device.getDeviceID().equals(deviceId))
				break;
		}
		if (i < deviceList.size() && device != null) {
			Component component = tabPane.getComponentAt(i);
			// A placeholder still in the tab means the trees need loading in the background; any
			// other component is replaced directly.
			if(component instanceof ConfigLoadingPanel) {
				ConfigLoadingPanel panel = (ConfigLoadingPanel)component;
				new ConfigLoadingThread(this, device, panel).start();
			} else {
				finishLoadingDevice(device);
			}
		}
		Busy.end();
		
	}
	
	protected void loadDevice(Device device) {
		loadDeviceByID(device.getDeviceID());
	}

	protected void finishLoadingDevice(Device device) {
		Busy.begin("Loading...");
		int i = 0;
		// Matches by object identity, not by ID or equals.
		for (i = 0; i < deviceList.size(); i++)
			if (deviceList.get(i) == device)
				break;
		if (i < deviceList.size())
			tabPane.setComponentAt(i, new ConfigAppPanel(device, false));
		Busy.end();
	}

    /**
     * Created once; the log is refreshed, filtered to information severity and above, then
     * cleared.
     */
    private MessageArea getMessageAreaPanel() throws Exception {
        if (messageArea == null) {
            messageArea = new MessageArea();
            messageArea.doRefreshLogAction();
            messageArea.doSetMinimumSeverityInformationFilterAction();
            messageArea.doClearLogAction();
        }
        return messageArea;
    }

	public StatusPanel getStatusPanel() throws Exception {
		if (statusPanel == null) 
			statusPanel = new StatusPanel();
		return statusPanel;
	}

	public JProgressBar getProgressBar() {
		if (progressBar == null) {
			progressBar = new JProgressBar ();
			progressBar.setValue(0);
		}
		return progressBar;
	}

	public void updateStatus(boolean busy, String text) {
		// statusPanel is created in the constructor via getStatusPanel, so it exists here.
		statusPanel.setStatusText(text);

		JProgressBar progressBar = getProgressBar();
		
		if (busy) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			progressBar.setIndeterminate(true);
			// paintImmediately repaints at once instead of queuing a repaint, so the change shows
			// even while the UI thread is busy.
			progressBar.paintImmediately(progressBar.getVisibleRect());
		} else {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			progressBar.setValue(0);
			progressBar.setIndeterminate(false);
			progressBar.paintImmediately(progressBar.getVisibleRect());
		}
	}

	public String getStatusText() {
		return statusPanel.getStatusText();
	}

	/**
	 * Refreshes a device off the UI thread while reporting progress on its placeholder panel.
	 */
	private static class ConfigLoadingThread extends Thread {
		public ConfigLoadingThread(WorkspacePanel inWorkspace, Device inDevice, ConfigLoadingPanel inLoadingPanel) {
			workspace = inWorkspace;
			device = inDevice;
			panel = inLoadingPanel;
		}

		public void run() {
			// If either refresh throws DeviceCommandException, the placeholder shows the failure
			// and finishLoading(false) runs, so the tab keeps its placeholder and can be retried.
			try {
				panel.startLoading();
				panel.setStatus("Initializing device...Updating device information...");
				device.refreshStateTree();
				panel.setStatus("Initializing device...Updating device settings...");
				device.refreshSettingTree();
				panel.setStatus("Initializing device...Done");
				panel.finishLoading(true);
				// Runs only after both refreshes succeed, on the UI thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						workspace.finishLoadingDevice(device);
					}
				});
			} catch (DeviceCommandException e) {
				panel.setStatus("Initializing device...Device not connected or unavailable");
				SystemLog.log("DeviceNotAvailable", new Serializable[] {device.getDeviceID()}, e);
				panel.finishLoading(false);
			}
		}

		private final WorkspacePanel workspace;
		private Device device;
		private ConfigLoadingPanel panel;
	}
}
