package com.pelviza.config.core;

/**
 * Implements the ActionCommand interface for use with a list of devices.
 *
 */
public class DeviceListCommand extends ActionCommandImpl
{
    private DeviceList deviceList;

    /**
     * Constructor.
     */
    public DeviceListCommand() {
        initialize();
    }

    /**
     * Returns the device list for this command.
     */
    public DeviceList getDeviceList() {
        return deviceList;
    }

    /**
     * Sets the device list for this command.
     */
    public void setDeviceList(DeviceList deviceList) {
        this.deviceList = deviceList;
    }

    /**
     * Not supported for device lists; always throws a DeviceCommandException.
     */
    public KvpNode queryConnection() throws DeviceCommandException
    {
        // No RCI command exists yet, so the wrapped exception carries a null command and only this
        // message.
        Exception ex = new Exception("Unsupported RCI command");
        throw new DeviceCommandException(null, ex);
    }

    /**
     * Not supported for device lists; always throws a DeviceCommandException.
     */
    public KvpNode queryConnectionReport() throws DeviceCommandException
    {
        Exception ex = new Exception("Unsupported RCI command");
        throw new DeviceCommandException(null, ex);
    }

    /**
     * Not supported for device lists; always throws a DeviceCommandException.
     */
    public KvpNode querySessions() throws DeviceCommandException
    {
        Exception ex = new Exception("Unsupported RCI command");
        throw new DeviceCommandException(null, ex);
    }

    /**
     * Not supported for device lists; always throws a DeviceCommandException.
     */
    public KvpNode querySessionInfo(DeviceSession session) throws DeviceCommandException
    {
        Exception ex = new Exception("Unsupported RCI command");
        throw new DeviceCommandException(null, ex);
    }

    /**
     * Not supported for device lists; always throws a DeviceCommandException.
     */
    public KvpNode querySessionLogs(DeviceSession session) throws DeviceCommandException
    {
        Exception ex = new Exception("Unsupported RCI command");
        throw new DeviceCommandException(null, ex);
    }

    /**
     * Returns the DeviceList for this command.
     */
    protected Object getTarget() {
        return getDeviceList();
    }

    /**
     * Fires a DeviceSettingsChangeEvent for each device in the command's device list.
     */
    protected void fireDeviceSettingsChanged() {
        DeviceManager deviceManager = Connectware.getConnectware().getDeviceManager();
        // Without a device manager nothing is fired; the device list is not read at all.
        if (deviceManager == null) return;

        // A null device list throws here, since the loop reads its size.
        DeviceList deviceList = getDeviceList();
        // One separate event per device, not one event for the whole list.
        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.get(i);
            DeviceSettingsChangeEvent event = new DeviceSettingsChangeEvent(device);
            deviceManager.fireDeviceChanged(event);
        }
    }

    /**
     * Fires a DeviceStateChangeEvent for each device in the command's device list.
     */
    protected void fireDeviceStateChanged() {
        DeviceManager deviceManager = Connectware.getConnectware().getDeviceManager();
        if (deviceManager == null) return;

        DeviceList deviceList = getDeviceList();
        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.get(i);
            DeviceStateChangeEvent event = new DeviceStateChangeEvent(device);
            deviceManager.fireDeviceChanged(event);
        }
    }

    /**
     * Fires a DeviceRegistryChangeEvent for each device in the command's device list.
     */
    protected void fireDeviceRegistryChanged() {
        DeviceManager deviceManager = Connectware.getConnectware().getDeviceManager();
        if (deviceManager == null) return;
        DeviceList deviceList = getDeviceList();
        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.get(i);
            DeviceRegistryChangeEvent event = new DeviceRegistryChangeEvent(device);
            deviceManager.fireDeviceChanged(event);
        }
    }

    /**
     * Initialize attributes.
     */
    protected void initialize() {
        deviceList = null;
    }
}
