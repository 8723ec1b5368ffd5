package com.pelviza.config.ui;

import com.pelviza.config.core.Device;
import com.pelviza.config.core.DeviceList;
import com.pelviza.config.core.Group;

import java.awt.Frame;

/**
 * A configuration window. All implementation is in BaseWindow, we just declare
 * constructors here for a device, a device list, or a group.
 *
 * @see     com.pelviza.config.ui.BaseWindow
 */
class ConfigWindow extends BaseWindow
{
    /**
     * ConfigWindow constructor, opens a new config window for the specified
     * device
     *
     * @param frame  the owning frame
     * @param target the target device
     *
     * @see #ConfigWindow(Frame, DeviceList)
     * @see #ConfigWindow(Frame, Group)
     */
    public ConfigWindow(Frame frame, Device target)
    {
        // All three constructors pass the same "ConfigWindow" name. Only the target type differs,
        // so BaseWindow picks the overload that matches the target.
        super(frame, "ConfigWindow", target);
    }


    /**
     * ConfigWindow constructor, opens a new config window for the specified
     * device list
     *
     * @param frame  the owning frame
     * @param target the target device list
     *
     * @see #ConfigWindow(Frame, Device)
     * @see #ConfigWindow(Frame, Group)
     */
    public ConfigWindow(Frame frame, DeviceList target)
    {
        // Same window name as the device constructor, here with a DeviceList target.
        super(frame, "ConfigWindow", target);
    }


    /**
     * ConfigWindow constructor, opens a new config window for the specified
     * device group
     *
     * @param frame  the owning frame
     * @param target the target device group
     *
     * @see #ConfigWindow(Frame, Device)
     * @see #ConfigWindow(Frame, DeviceList)
     */
    public ConfigWindow(Frame frame, Group target)
    {
        // Same window name again, here with a Group target.
        super(frame, "ConfigWindow", target);
    }


    /**
     * Called to trigger the view navigator to navigate to the "home" or
     * starting view.
     *
     * @see #showView
     */
    public void showHomeView()
    {
        // Show the home view
        showView("com.pelviza.config.ui.HomeView");
    }
}
