package com.pelviza.config.ui;

import com.pelviza.config.core.Connectware;
import com.pelviza.config.core.DeviceList;
import com.pelviza.config.util.ConfigResource;

class ManagementThread extends Thread {
	
	private int timeout = 60;
	private int singleTimeout = 0;
	private boolean state = false;
	private boolean refreshPending = false;
	private StatusPanel statusPanel = null;
	
	
	public ManagementThread(StatusPanel statusPanel) {
		super();
		this.setPriority(Thread.MIN_PRIORITY);
		this.statusPanel = statusPanel;
	}

	/**
	 * Returns whether periodic refresh is enabled.
	 */
	public boolean isRefreshEnabled() {
		return this.state;
	}
	
	/**
	 * The interrupt cuts short the current sleep so the new state takes effect at once.
	 */
	public void setState(boolean state) {
		this.state = state;
		this.interrupt();
	}
	
	public int getTimeout() {
		return this.timeout;
	}
	
	public void setTimeout(int seconds) {
		this.timeout = seconds;
	}
	
	/**
	 * Forces one refresh pass even while disabled; the interrupt ends the current sleep.
	 */
	public void refresh() {
		this.refreshPending = true;
		this.interrupt();
	}
	
	public void refresh(int milliseconds) {
		this.refreshPending = true;
		this.singleTimeout = milliseconds;
		this.interrupt();
	}
	
	public void run() {
		while (true) {
			// The host is read before the try so both status messages can name it; this call
			// itself is outside the try, so a failure here ends the thread.
			String host = Connectware.getConnectware().getConnection().getUrl().getHost();
			
			// Only perform a refresh if the state is enabled or we are forced to perform one
			// (i.e. after a refresh has been requested by an action).
			// Otherwise idle for 65535 milliseconds; an interrupt wakes the thread earlier.
			if (!state && !refreshPending) {
				try { sleep(65535L); } catch (Exception e) {}
				continue;
			}
			
			// A delay requested through refresh(int) runs once, before the refresh, and is then
			// cleared.
			if (singleTimeout > 0) {
				// Sleep until the requested timeout expires.
				try { sleep(singleTimeout); } catch (Exception e) {}
				
				// Reset the single interval timeout.
				singleTimeout = 0;
			}
			
			try {
				// Instruct to refresh the device types.
				statusPanel.setStatusText(ConfigResource.getUiRbString("RefreshDeviceMsg"));
				Connectware.getConnectware().getDeviceTypeManager().refresh();
				Thread.currentThread();
				Thread.yield();
				
				// Instruct to refresh the devices.
				statusPanel.setStatusText(ConfigResource.getUiRbString("RefreshDeviceMsg"));
				Connectware.getConnectware().getDeviceManager().refresh(false);
				Thread.currentThread();
				Thread.yield();
				
				// Instruct to refresh the groups.
				statusPanel.setStatusText(ConfigResource.getUiRbString("RefreshGroupMsg"));
				Connectware.getConnectware().getGroupManager().refresh();
				Thread.currentThread();
				Thread.yield();
				
				// Instruct to refresh the devices' properties.
				statusPanel.setStatusText(ConfigResource.getUiRbString("RefreshDevicePropMsg"));
				// Refresh 25 devices at a time.
				DeviceList curList = new DeviceList();
				DeviceList allDevices = Connectware.getConnectware().getDeviceManager().getDeviceList();
				// Devices are sent in batches of 25; 60 devices give batches of 25, 25 and 10.
				for (int i=0; i<allDevices.size(); i++) {
					curList.add(allDevices.get(i));
					if (curList.size() == 25) {
						Connectware.getConnectware().getDeviceManager().refreshDevice(curList);
						Thread.currentThread();
						Thread.yield();
						curList.clear();
					}
				}
				// Sends the remainder, which is empty when the count is a multiple of 25,
				// including when there are no devices.
				Connectware.getConnectware().getDeviceManager().refreshDevice(curList);
				Thread.currentThread();
				Thread.yield();
				
				// Show the connection state in the status panel.
				statusPanel.setStatusText("Server Status: " + "Connected (" + host + ")");
			} catch (Exception e) {
				statusPanel.setStatusText("Server Status: " + "Disconnected (" + host + ")");
			}
			
			// Once the update is done we can remove pending refresh state.
			refreshPending = false;
				
			// A timeout of 0 or less loops straight into the next pass without sleeping while the
			// state is enabled.
			if (timeout > 0) {
				// Sleep the given number of seconds.
		 		try { sleep(timeout * 1000); } catch (Exception e) {}
			}
		}
	}
}
