package com.pelviza.config.core;

/**
 * Special "All Devices" 'read-only' group containing all devices.
 */
public class AllDeviceGroup extends Group {

    public AllDeviceGroup() {
      // The group id 1 is fixed for this built-in group.
      super(Group.ALL_DEVICE_GROUP, "All Devices", "List of all available devices");
    }

    /**
     * @return list of devices 
     */
    public DeviceList getDeviceList() { return Connectware.getConnectware().getDeviceManager().getDeviceList(); }

    /**
     * Set the list of devices. Not Used by 'All Devices' group.
     * 
     * @param groupDeviceList  List of devices belonging to this group.
     */
    public void setDeviceList(DeviceList groupDeviceList) {}

    /**
     * Add a group to the 'All Devices' group. Not used by 'All Devices' group.
     * 
     * @param   group  add this group to 'All Devices' group.
     */
    public void addGroup(Group group) {}


    /**
     * Remove a group from the 'All Devices' group. Not used by 'All Devices' group.
     * 
     * @param   group  remove this group from 'All Devices' group.
     */
    public void removeGroup(Group group) {}
}
