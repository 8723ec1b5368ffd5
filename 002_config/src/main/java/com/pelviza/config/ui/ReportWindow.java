/*
 * A report window that can open on one device, a device list or a group, with each constructor
 * passing its target to BaseWindow under the key ReportWindow. showHomeView picks the home view by
 * its fully qualified class name, so renaming or moving HomeView means changing that string.
 */
package com.pelviza.config.ui;

import com.pelviza.config.core.Device;
import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.Group;

import java.awt.Frame;

class ReportWindow extends BaseWindow {
	
	public ReportWindow(Frame owner, Device device) {
		super(owner, "ReportWindow", device);
	}
	
	public ReportWindow(Frame owner, DeviceList devices) {
		super(owner, "ReportWindow", devices);
	}
	
	public ReportWindow(Frame owner, Group group) {
		super(owner, "ReportWindow", group);
	}
	
	public void showHomeView() {
		showView("com.pelviza.config.ui.HomeView");
	}
}
